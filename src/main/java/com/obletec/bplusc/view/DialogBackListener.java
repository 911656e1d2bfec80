package com.obletec.bplusc.view;

import com.obletec.bplusc.app.OnBackListener;
import com.obletec.bplusc.reader.book.BookReader;

/** Back on the loading dialog of the reader screens: it goes away, except over the book reader,
 * whose loading cannot be cancelled. */
class DialogBackListener implements OnBackListener
{
    final LoadingDialog owner;

    DialogBackListener(LoadingDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onBack()
    {
        // Over the BookReader, back does nothing here, so the dialog stays until it is dismissed
        // some other way.
        if (!(owner.context instanceof BookReader))
        {
            owner.dismiss2();
        }
    }
}
