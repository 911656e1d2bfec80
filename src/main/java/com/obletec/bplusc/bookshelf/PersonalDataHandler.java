package com.obletec.bplusc.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Reply of the personal data page request (what 200, obj the page bytes).
 */
class PersonalDataHandler extends Handler
{
    final LoginManager owner;

    PersonalDataHandler(LoginManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Every message is forwarded unchecked; handlePersonalData reads what and obj itself.
        owner.handlePersonalData(msg);
    }
}
