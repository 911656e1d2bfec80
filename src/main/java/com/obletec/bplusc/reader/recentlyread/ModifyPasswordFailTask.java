package com.obletec.bplusc.reader.recentlyread;

/**
 * The password change was refused: the three password fields are emptied and the old one takes
 * the focus.
 */
class ModifyPasswordFailTask implements Runnable {
    final ModifyPasswordHandler handler;

    ModifyPasswordFailTask(ModifyPasswordHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        WlanModifyPassword owner = handler.owner;
        // Only the old field is checked, and the other two are taken as set whenever it is.
        if (owner.oldPasswordInput == null) {
            return;
        }
        owner.oldPasswordInput.setText("");
        owner.newPasswordInput.setText("");
        owner.againPasswordInput.setText("");
        owner.oldPasswordInput.requestFocus();
    }
}
