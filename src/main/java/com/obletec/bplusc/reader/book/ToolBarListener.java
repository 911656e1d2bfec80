package com.obletec.bplusc.reader.book;

/**
 * Hands the selection toolbar's buttons to the display view's menu listener.
 */
class ToolBarListener implements ShareListener {
    final ContentDisplayView view;

    ToolBarListener(ContentDisplayView view) {
        this.view = view;
    }

    @Override
    public void onShareAction(ReaderMenuAction action) {
        // Without a menu listener, the toolbar's button press is dropped.
        if (view.menuListener != null) {
            view.menuListener.onAction(action);
        }
    }
}
