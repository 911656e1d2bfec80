package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.book.SpaceChangeListener;

/**
 * The local reader's listener on the spacing settings: each slider sets its spacing on the page.
 */
class ReaderSpaceListener implements SpaceChangeListener {

    final LocalBookReader reader;

    ReaderSpaceListener(LocalBookReader reader) {
        this.reader = reader;
    }

    /** type 0: line spacing, 1: paragraph spacing, 2: top and bottom margin, 3: side margins. */
    @Override
    public void onSpaceChanged(int type, float space) {
        switch (type) {
            case 0:
                // space goes to the reader as the slider gives it, with no range check here.
                reader.setLineSpacing(space);
                break;
            case 1:
                reader.setParagraphSpacing(space);
                break;
            case 2:
                reader.setVerticalSpacing(space);
                break;
            case 3:
                reader.setHorizontalSpacing(space);
                break;
            // Any other type is ignored, so a slider with an unknown type changes no spacing.
            default:
                break;
        }
    }
}
