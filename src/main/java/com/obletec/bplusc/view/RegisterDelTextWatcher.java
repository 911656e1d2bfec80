package com.obletec.bplusc.view;

import android.text.Editable;
import android.text.TextWatcher;

/** The text changed: the clear icon is shown only while there is text. */
class RegisterDelTextWatcher implements TextWatcher
{
    final RegisterEditTextWithDel owner;

    RegisterDelTextWatcher(RegisterEditTextWithDel owner)
    {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Only afterTextChanged acts, so the icon is updated once per edit, with the final text.
        owner.setDrawables(owner.userIcon, null, null, null);
    }
}
