/*
 * Closes the security question screen with a success toast on click; it sends no request and reads
 * no input.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.view.View;
import android.widget.Toast;

import com.norvovik.client.R;

class SecurityQuestionDoneListener implements View.OnClickListener {
    final MySpaceSetSecurityQuestionActivity activity;

    SecurityQuestionDoneListener(MySpaceSetSecurityQuestionActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(activity, activity.getResources().getString(R.string.set_security_question_success),
                Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
