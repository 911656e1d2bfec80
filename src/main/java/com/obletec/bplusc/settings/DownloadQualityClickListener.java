/*
 * Opens a single-choice dialog of the owner's download quality labels, with the current rate
 * checked. Picking a different rate stores it on the owner, shows the loading dialog and sends the
 * settings request; picking the current rate only closes the dialog.
 */
package com.obletec.bplusc.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * The listen-book download quality row: offers 32, 64 and 128 kbps and sends the chosen rate to
 * the server (SettingResultHandler shows the answer).
 */
class DownloadQualityClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    /**
     * Indexed by the dialog's item position, so downloadQualityItems must list its labels in this
     * order, from 32 to 128.
     */
    private static final int[] RATES = { 32, 64, 128 };
    final SystemSettingPage owner;

    DownloadQualityClickListener(SystemSettingPage owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        CharSequence[] items = owner.downloadQualityItems.toArray(new CharSequence[0]);
        new AlertDialog.Builder(owner).setSingleChoiceItems(items, owner.qualityToIndex(owner.downloadCodeRate), this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (RATES[which] != owner.downloadCodeRate) {
            owner.downloadCodeRate = RATES[which];
            owner.showLoadingDialog();
            owner.sendSettingRequest();
        }
    }
}
