/*
 * Shows the file error toast on the reader's context, then closes the reader through closeReader,
 * in that order.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.norvovik.client.R;

class FileErrorRunnable implements Runnable
{
    final ReaderFileLoader loader;
    
    FileErrorRunnable(ReaderFileLoader readerFileLoader) {
        this.loader = readerFileLoader;
    }
    
    @Override
    public void run()
    {
        Toast.makeText(this.loader.reader.context, R.string.meb_file_error, Toast.LENGTH_SHORT).show();
        this.loader.reader.closeReader();
    }
}
