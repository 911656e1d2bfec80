/*
 * A bottom-anchored menu of share, edit and delete actions for one BookNote. The constructor
 * styles the window as a dimmed, slightly transparent sheet that closes on an outside touch, then
 * sizes the three action icons by screen width. showForNote stores the note in a package field,
 * picks which actions appear, and then shows the dialog; share is hidden on every call.
 */
package com.obletec.bplusc.reader.book.booknote;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

public class BookNoteOperateDialog extends Dialog {
    private View shareContainer = null;
    private View shareImage = null;
    private View shareLayout = null;
    
    private View editContainer = null;
    private View editImage = null;
    private View editLayout = null;
    
    private View deleteContainer = null;
    private View deleteImage = null;
    
    /**
     * Package-visible and set by showForNote before the dialog appears.
     */
    BookNote note = null;
    
    BookNoteListener listener = null;
    private Context context = null;
    
    public BookNoteOperateDialog(Context context, BookNoteListener listener) {
        super(context, R.style.booknote_text_dialog);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.booknote_operat_layout);
        this.listener = listener;
        this.context = context;
        
        Window dlgWindow = this.getWindow();
        WindowManager.LayoutParams winParams = this.getWindow().getAttributes() ;      
        // 0.95 makes the sheet slightly see-through, and 0.25 sets how dark the page behind
        // becomes once FLAG_DIM_BEHIND is added below.
        winParams.alpha = 0.95f;
        winParams.dimAmount = 0.25f;
        dlgWindow.setGravity(Gravity.BOTTOM);
        dlgWindow.setWindowAnimations(R.style.mystyle); 
        this.getWindow().setAttributes(winParams);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
        
        initViews();
    }
    
    private void initViews() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Full screen width, with the height fitting the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT); 
        
        shareContainer = findViewById(R.id.booknote_operate_share_layout);
        shareImage = findViewById(R.id.booknote_operate_share_image);
        shareLayout = findViewById(R.id.booknote_share_layout);
        shareLayout.setOnClickListener(shareClickListener);
        
        editContainer = findViewById(R.id.booknote_operate_edit_layout);
        editImage = findViewById(R.id.booknote_operate_edit_image);
        editLayout = findViewById(R.id.booknote_edit_layout);
        editLayout.setOnClickListener(editClickListener);
        
        deleteContainer = findViewById(R.id.booknote_operate_delete_layout);
        deleteImage = findViewById(R.id.booknote_operate_delete_image);        
        deleteContainer.setOnClickListener(deleteClickListener);
        // The share drawable's intrinsic size is the base size for all three icons.
        Drawable drawable = ColorUtil.getDrawable(R.drawable.share_image);
        
        ViewGroup.LayoutParams params = shareImage.getLayoutParams();
        // Widths up to 320 use half size, widths below 720 use two thirds, widths above 800 use
        // double, and 720 to 800 use the intrinsic size. For example, a 60x60 drawable on a
        // 480-wide screen becomes 40x40.
        if(displayMetrics.widthPixels <= 320) {
            params.height = drawable.getIntrinsicHeight() / 2;
            params.width = drawable.getIntrinsicWidth() / 2;
        }
        else if(displayMetrics.widthPixels < 720) {
            params.height = drawable.getIntrinsicHeight() * 2 /3;
            params.width = drawable.getIntrinsicWidth() * 2 /3;
        }else if (displayMetrics.widthPixels > 800) {
            params.height = drawable.getIntrinsicHeight() * 2;
            params.width = drawable.getIntrinsicWidth() * 2;
        }
        else {
            params.height = drawable.getIntrinsicHeight();
            params.width = drawable.getIntrinsicWidth();
        }       
        // The same params object is set on all three images, so they share one size.
        shareImage.setLayoutParams(params);
        editImage.setLayoutParams(params);
        deleteImage.setLayoutParams(params);
    }
    
    public void showForNote(BookNote n){
        note = n;
        // Visibility is reset on each call, so a reused dialog does not keep the previous note's
        // choices.
        shareContainer.setVisibility(View.GONE);
        editContainer.setVisibility(View.VISIBLE);
        deleteContainer.setVisibility(View.VISIBLE);
        
        if(note != null) {
            // A note without content loses only edit, and a note with content but no note id loses
            // both edit and delete. A null note keeps both.
            if(note.getContent() == null || note.getContent().length() == 0){
                editContainer.setVisibility(View.GONE);
            }
            else if(note.getNoteId() == null || note.getNoteId().length() == 0) {
                editContainer.setVisibility(View.GONE);
                deleteContainer.setVisibility(View.GONE);
            }
        }
        
        super.show();
    }
    
    /**
     * Field initializers run after the superclass constructor and before the constructor body, so
     * these listeners exist when initViews registers them.
     */
    private View.OnClickListener shareClickListener = new ShareClickListener(this);
    private View.OnClickListener deleteClickListener = new DeleteClickListener(this);
    private View.OnClickListener editClickListener = new EditClickListener(this);
}
