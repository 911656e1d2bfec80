/*
 * Hosts the user's note list as the single page of a SuperAbstractActivity: onCreate inflates a
 * titled layout whose content frame getContentView returns. createPage makes one MySpaceNoteView,
 * registers it in pagesByKey and makes it currentPage. Pause, context-menu and result events are
 * forwarded to that view, and clear tears down both the view and the frame.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.norvovik.client.R;

import java.util.HashMap;

/**
 * 我的笔记
 * 
 */
public class NoteBookActivity extends SuperAbstractActivity {

    private MySpaceNoteView noteView;
    
    private LayoutInflater inflater;
    
    private View contentView;
    
    private FrameLayout contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and before any content is set, as a window feature must
        // precede content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        contentView = inflater.inflate(R.layout.single_title, null);
        contentFrame = (FrameLayout) contentView.findViewById(R.id.activity_content);
        contentFrame.setBackgroundColor(ColorUtil.getColor(R.color.background_color_oct));

        setContentView(contentView);
        // switchPage is given an empty map as the page key.
        switchPage(new HashMap<String, String>());
        setTitleBarText(getString(R.string.my_note));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 reloads the notes from the first page; any other code leaves the list as
        // it is.
        if (resultCode == 1) {
            noteView.reloadFirstPage();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {

        super.onResume();

    }
    
    @Override
    protected void onPause() {
        super.onPause();
        noteView.onPause();
    }
    
    @Override
    protected void onDestroy () {
        super.onDestroy();
        clear();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Null once clear has run.
        if (noteView != null) {
            noteView.onCreateContextMenu(menu, v, menuInfo);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    protected ViewGroup getContentView() {
        return contentFrame;
    }

    @Override
    protected void createPage(HashMap key) {
        noteView = new MySpaceNoteView(this, null);
        pagesByKey.put(key, noteView);
        currentPage = noteView;
    }

    /**
     * Called from onDestroy after super.onDestroy; the base clear runs first, then the note view
     * is destroyed and the frame is emptied and stripped of its background.
     */
    @Override
    public void clear() {
        super.clear();
        if (noteView != null) {
            noteView.onDestroy();
            noteView = null;
        }
        inflater = null;
        contentView = null;
        
        if(contentFrame != null) {
            contentFrame.removeAllViews();
            contentFrame.setBackgroundDrawable(null);
            contentFrame = null;
        }
        
    }
}
