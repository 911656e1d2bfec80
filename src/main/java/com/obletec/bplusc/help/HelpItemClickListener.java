package com.obletec.bplusc.help;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.norvovik.client.R;

/**
 * A help topic: shows the chosen topic's text in a dialog.
 */
class HelpItemClickListener implements AdapterView.OnItemClickListener {
    final HelpMainPage owner;

    HelpItemClickListener(HelpMainPage owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // help_topic_texts must match owner.items index for index. A shorter array throws on a
        // later topic.
        new AlertDialog.Builder(owner).setTitle((String) owner.items.get(position))
                .setMessage(owner.getResources().getStringArray(R.array.help_topic_texts)[position])
                .setPositiveButton(R.string.button_confirm, null).show();
    }
}
