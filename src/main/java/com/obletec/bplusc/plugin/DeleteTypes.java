package com.obletec.bplusc.plugin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.obletec.bplusc.plugin.model.PluginInfoData;

/**
 * Which DeleteConfirmDialog a long press opens: 1 (delete the setup file) while a download is
 * kept, 2 (uninstall) once installed, 0 when there is nothing to remove.
 */
final class DeleteTypes {
    private DeleteTypes() {
    }

    static int of(PluginInfoData data) {
        // No data or no status gives 0, and the callers then show no dialog.
        if (data == null || data.status == null) {
            return 0;
        }
        switch (data.status) {
        case CAN_INSTALL:
        case PAUSE:
        case DOWNLOADING:
        case WAITING:
            return 1;
        case CAN_USE:
        case USING:
        case CAN_UPDATE:
            return 2;
        // CAN_DOWNLOAD and INSTALLING fall here, so a long press on them opens nothing.
        default:
            return 0;
        }
    }

    static void show(FragmentActivity activity, int type) {
        DeleteConfirmDialog dialog = new DeleteConfirmDialog();
        Bundle bundle = new Bundle();
        // The type travels as the fragment argument "type", which survives the dialog being
        // recreated.
        bundle.putInt("type", type);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
    }
}
