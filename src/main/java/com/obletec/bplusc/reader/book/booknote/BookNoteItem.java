/*
 * A list row that shows one BookNote: its update time, either the quoted passage or the plain
 * text, and the attached note. Every constructor inflates booknote_item into the row itself.
 * setNote then decides from the note's digest, text and noteContent which views are visible.
 * Inside the BookReader activity, it also recolours the text to match the reader theme. A later
 * setTextColor call can override that colour.
 */
package com.obletec.bplusc.reader.book.booknote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.ReaderThemeResources;
import com.norvovik.client.R;

public class BookNoteItem extends LinearLayout {
    private TextView updateTimeView = null;
    private TextView digestView = null;
    private TextView noteContentView = null; 
    private TextView noteView = null;
    private View noteLayout = null;
    private TextView noteTipView = null;
    public TextView dividerView = null;
    
    private BookNote note = null;
    
    private Context context = null;
    
    /**
     * True when the row shows the plain text because the note has no digest.
     */
    private boolean showingOriginal = false;
    
    public BookNoteItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public BookNoteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public BookNoteItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }
    
    private void initViews() {
        LayoutInflater inflater = 
            (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's views to this LinearLayout, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.booknote_item, this);
        
        updateTimeView = (TextView)findViewById(R.id.booknote_updatetime_text);
        digestView = (TextView)findViewById(R.id.booknote_digest_text);
        noteContentView = (TextView)findViewById(R.id.booknote_notecontent_text);
        noteView = (TextView)findViewById(R.id.booknote_note_text);
        noteLayout = findViewById(R.id.booknote_note_layout);
        noteTipView = (TextView)findViewById(R.id.booknote_note_tip);
        dividerView = (TextView)findViewById(R.id.booknote_line);
        
        digestView.setLineSpacing(0, 1.25f);
        noteContentView.setLineSpacing(0, 1.25f);
        noteView.setLineSpacing(0, 1.25f);
    }
    
    public void setNote(BookNote n) {
        note = n;
        
        if(note != null) {
            if(updateTimeView != null) {
                updateTimeView.setText(note.updateTime);
                // A null or empty update time hides the line instead of showing it blank.
                if(note.updateTime == null || note.updateTime.length() == 0) {
                    updateTimeView.setVisibility(View.GONE);
                }
                else {
                    updateTimeView.setVisibility(View.VISIBLE);
                }
            }
            
            // Without a digest, the row shows note.text in noteContentView and hides both the
            // digest and the note block. With a digest, it shows the digest, and shows the note
            // block only when noteContent is non-empty.
            if(note.digest == null || note.digest.length() == 0) {
                showingOriginal = true;
                digestView.setText(note.text);
                noteContentView.setText(note.text);
                noteContentView.setVisibility(View.VISIBLE);
                digestView.setVisibility(View.GONE);
                noteLayout.setVisibility(View.GONE);
            }
            else {
                showingOriginal = false;
                digestView.setVisibility(View.VISIBLE);
                noteContentView.setVisibility(View.GONE);
                digestView.setText(note.digest);
                if(noteView != null) {
                    if(note.noteContent == null || note.noteContent.length() == 0) {
                        noteLayout.setVisibility(View.GONE);
                    }
                    else {
                        noteView.setText(note.noteContent);
                        noteLayout.setVisibility(View.VISIBLE);                        
                    }
                }
            }
            
            // Theme colours are applied only when the row lives in the BookReader activity;
            // elsewhere the layout's own colours stay.
            if(context instanceof BookReader) {
                int index = AppSettings.getTheme();
                
                if(AppSettings.isNightMode()) {
                    // 夜间模式固定使用第5套文字颜色
                    index = 5;
                    if(noteTipView != null) {
                        noteTipView.setTextColor(context.getResources().getColor(R.color.booknote_note_tip_night_color));    
                    }
                }
                else if(noteTipView != null) {
                    noteTipView.setTextColor(context.getResources().getColor(R.color.booknote_note_tip_day_color));
                }
                
                // Both the digest and the plain text take the theme's colour; by day, theme 2 uses
                // bgColorsB[2].
                int textColor = ReaderThemeResources.bgColorsB[index];
                digestView.setTextColor(textColor);
                noteContentView.setTextColor(textColor);
            }
        }    
    }  

    /**
     * Sets both text views, so a call after setNote replaces the theme colour.
     */
    void setTextColor(int color) {
        digestView.setTextColor(color);
        noteContentView.setTextColor(color);
    }
}
