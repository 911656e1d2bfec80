package com.obletec.bplusc.bookshelf.folder;

import android.view.View;
import android.widget.CheckBox;

import com.norvovik.client.R;

/**
 * A tap on the checkbox row toggles its checkbox.
 */
class CheckBoxClickListener implements View.OnClickListener
{
    final FolderDeleteDialog dialog;

    CheckBoxClickListener(FolderDeleteDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // The checkbox is looked up in the dialog on every click.
        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkbox);
        // A tap on the checkbox itself has already toggled it; toggling again would undo it.
        if (v != checkBox)
        {
            checkBox.setChecked(!checkBox.isChecked());
        }
    }
}
