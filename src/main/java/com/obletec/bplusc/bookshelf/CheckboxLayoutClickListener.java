package com.obletec.bplusc.bookshelf;

import android.view.View;

/**
 * A tap on the row toggles its "don't warn again" checkbox.
 */
class CheckboxLayoutClickListener implements View.OnClickListener
{
    final LoginManager owner;

    CheckboxLayoutClickListener(LoginManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        // Flips the checkbox, so a tap anywhere on the row acts like a tap on the box.
        owner.cannotWarningCheckBox.setChecked(!owner.cannotWarningCheckBox.isChecked());
    }
}
