package com.obletec.bplusc.bookshelf.folder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * The clear button shows only while the folder name field holds text.
 */
class NameTextWatcher implements TextWatcher
{
    final FolderNewDialog dialog;

    NameTextWatcher(FolderNewDialog dialog)
    {
        this.dialog = dialog;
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
        // INVISIBLE rather than GONE keeps the button's space in the layout; the other two
        // callbacks stay empty because only the final text counts.
        dialog.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
