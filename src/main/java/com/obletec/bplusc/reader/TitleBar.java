/*
 * Builds the reader's top bar from the title_bar layout: back, add-to-bookshelf, comment,
 * bookmark, share and more areas, each an outer layout holding a button or icon. Except for the
 * comment area, each outer layout and its inner view carry the same ReaderAction tag and share one
 * click listener, so a tap on either counts as the same action. All six inner views share one
 * touch listener. The host toggles areas with hideButton and showButton and pushes state through
 * setBookMarkState, setAddToBookshelfState and setMoreSelected; release nulls every view field.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

public class TitleBar extends RelativeLayout {
	
	Context context;
	
    private View rootView;
    
    ReaderThemeHelper listener;

    RelativeLayout backLayout, addToBookshelfLayout, 
    				commentLayout, bookmarkLayout, shareLayout, moreLayout;
    
    Button listBackButton, addToBookshelfButton;
    ImageView commentImageView, bookmarkImageView, shareImageView, moreImageView;

    /** 是否已添加为书签 */
    private boolean bookmarkSelected = false;
    /**
     * Read back by refreshButtons and reapplied through setEditState.
     */
    private boolean editMode = false;
	/** 选中的按钮 */
	private ReaderAction selectedButton = null;

    public TitleBar( Context context )
    {
        super( context );
        // Stored before init, because init ends in refreshButtons, which tests the context's type.
        this.context = context;
        init( context );
    }

    public TitleBar( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        this.context = context;
        init( context );
    }

    public void init( Context context )
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Inflating with a null parent drops the layout_ attributes of the layout's root; addView
        // below then gives it this RelativeLayout's default wrap-content parameters.
        rootView = inflater.inflate( R.layout.title_bar, null );
        backLayout = 		 (RelativeLayout) rootView.findViewById( R.id.back_layout );
        listBackButton = 		 (Button) rootView.findViewById( R.id.list_go_back );
        addToBookshelfLayout = 	 (RelativeLayout) rootView.findViewById( R.id.addtoBookshelf_layout );
        addToBookshelfButton = 	 (Button) rootView.findViewById( R.id.addtoBookshelf_btn );
        commentLayout = (RelativeLayout) rootView.findViewById(R.id.comment_layout);
        commentImageView = (ImageView) rootView.findViewById(R.id.comment_imageView);
        bookmarkLayout = (RelativeLayout) rootView.findViewById(R.id.bookmark_layout);
        bookmarkImageView = (ImageView) rootView.findViewById( R.id.bookmark );
        shareLayout = (RelativeLayout) rootView.findViewById(R.id.share_layout);
        shareImageView = (ImageView) rootView.findViewById( R.id.share );
        moreLayout = (RelativeLayout) rootView.findViewById(R.id.more_layout);
        moreImageView = (ImageView) rootView.findViewById( R.id.more );
        
        addView(rootView);

        // Each outer area gets the same clickListener as its inner view, so a tap on the space
        // around an icon acts like a tap on the icon.
        backLayout.setOnClickListener(clickListener);
        listBackButton.setOnClickListener(clickListener);
        
        addToBookshelfLayout.setOnClickListener(clickListener);
        addToBookshelfButton.setOnClickListener(clickListener);
        
        bookmarkLayout.setOnClickListener(clickListener);
        bookmarkImageView.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener); 
        shareImageView.setOnClickListener(clickListener); 
        moreLayout.setOnClickListener(clickListener);
        moreImageView.setOnClickListener(clickListener);
        
        // 为title上的按钮添加触摸监听
        listBackButton.setOnTouchListener( touchListener );
        addToBookshelfButton.setOnTouchListener( touchListener );       
        bookmarkImageView.setOnTouchListener( touchListener );
        commentImageView.setOnTouchListener( touchListener );
        shareImageView.setOnTouchListener( touchListener );        
        moreImageView.setOnTouchListener( touchListener );

        // Outer and inner views of each area share one tag, matching their shared click listener.
        backLayout.setTag(ReaderAction.LEAVEREADERPAGE);
        listBackButton.setTag(ReaderAction.LEAVEREADERPAGE);
        
        addToBookshelfLayout.setTag(ReaderAction.ADDTOBOOKSHELF);
        addToBookshelfButton.setTag(ReaderAction.ADDTOBOOKSHELF);
        
        bookmarkLayout.setTag(ReaderAction.BOOKMARKBUTTON);
        bookmarkImageView.setTag(ReaderAction.BOOKMARKBUTTON);
        
        shareLayout.setTag(ReaderAction.SHAREBUTTON);
        shareImageView.setTag(ReaderAction.SHAREBUTTON);
        
        moreLayout.setTag(ReaderAction.MOREBUTTON);
        moreImageView.setTag(ReaderAction.MOREBUTTON);
        
        //默认隐藏功能图标
        hideButton(ReaderAction.BOOKMARKBUTTON);
        addToBookshelfButton.setVisibility(View.GONE);
        bookmarkImageView.setVisibility(View.GONE);
        
        shareImageView.setVisibility(View.GONE);
        
        moreImageView.setVisibility(View.GONE);
       
        // Runs with the default editMode and bookmarkSelected values, both false.
        refreshButtons();
    }

    public void setTitleText(String title)
    {
    }

    /**
     * Initialized right after the superclass constructor, before the constructor body calls init,
     * so init attaches non-null listeners.
     */
    private OnClickListener clickListener = new TitleBarClickListener(this);

    private OnTouchListener touchListener = new TitleBarTouchListener(this);

    public void setTitleBarListener( ReaderThemeHelper l )
    {
        this.listener = l;
    }

    public void hideButton(ReaderAction action)
    {
        // Bookmark uses GONE, which frees its space; share, more, add-to-bookshelf and comment use
        // INVISIBLE, which keeps their space. ABSTRACTPAGE and DOWNLOAD change nothing, and any
        // other action hides the four areas handled by hideBottomButtons.
        switch (action)
        {
            case ABSTRACTPAGE:        
                break;
            case BOOKMARKBUTTON:
                bookmarkLayout.setVisibility(View.GONE);
                break;                
            case SHAREBUTTON:

                shareLayout.setVisibility(View.INVISIBLE);
                break;
            case MOREBUTTON:

                moreLayout.setVisibility(View.INVISIBLE);
                break;
            case ADDTOBOOKSHELF:
            	addToBookshelfLayout.setVisibility(View.INVISIBLE);
            	break;
            case COMMENT:
                commentLayout.setVisibility(View.INVISIBLE);
            // COMMENT continues into this case, which only breaks.
            case DOWNLOAD:
   
                break;
            default: 
            	hideBottomButtons();
            	break;
        }
    }

    public void showButton(ReaderAction action)
    {
        // Shows only the outer area; an inner icon that init set to GONE stays hidden. Actions not
        // listed do nothing.
        switch (action)
        {
            case BOOKMARKBUTTON:
                bookmarkLayout.setVisibility(View.VISIBLE);
                break;            
            case SHAREBUTTON:
                shareLayout.setVisibility(View.VISIBLE);
                break;                 
            case MOREBUTTON:
                moreLayout.setVisibility(View.VISIBLE);
                break;           
            case ADDTOBOOKSHELF:
            	addToBookshelfLayout.setVisibility(View.VISIBLE);
            	break;    
            case COMMENT:
                commentLayout.setVisibility(View.VISIBLE);
                break;  
            default: break;
        }
    }

    /**
     * Clears the context first, so setAddToBookshelfState would throw after this. setBookMarkState
     * skips its return check and then dereferences the cleared bookmark icon.
     */
    public void release()
    {
    	context = null;
    	
        // Each view block checks for null first and nulls its field afterwards, so a repeated call
        // skips those blocks.
        if (rootView != null)
        {
            rootView.setBackgroundDrawable(null);
            rootView = null;
        }
        
        listener = null;
        
        // RelativeLayout
        if (backLayout != null)
        {
        	backLayout.removeAllViews();
        	backLayout.setBackgroundDrawable(null);
        	backLayout = null;
        }
        
        if (addToBookshelfLayout != null)
        {
        	addToBookshelfLayout.removeAllViews();
        	addToBookshelfLayout.setBackgroundDrawable(null);
        	addToBookshelfLayout = null;
        }        

        
        if (commentLayout != null)
        {
            commentLayout.removeAllViews();
            commentLayout.setBackgroundDrawable(null);
            commentLayout = null;
        }       

        if (bookmarkLayout != null)
        {
            bookmarkLayout.removeAllViews();
            bookmarkLayout.setBackgroundDrawable(null);
            bookmarkLayout = null;
        }
        if (shareLayout != null)
        {
            shareLayout.removeAllViews();
            shareLayout.setBackgroundDrawable(null);
            shareLayout = null;
        }
        
        if (moreLayout != null)
        {
            moreLayout.removeAllViews();
            moreLayout.setBackgroundDrawable(null);
            moreLayout = null;
        }
        
        // Button
        if (listBackButton != null)
        {
        	listBackButton.setBackgroundDrawable(null);
        	listBackButton = null;
        }
        
        if (addToBookshelfButton != null)
        {
        	addToBookshelfButton.setBackgroundDrawable(null);
        	addToBookshelfButton = null;
        }        
        
        // ImageView
        if (commentImageView != null)
        {
            commentImageView.setBackgroundDrawable(null);
            commentImageView.setImageDrawable(null);
            commentImageView = null;
        }
        
        if (bookmarkImageView != null)
        {
            bookmarkImageView.setBackgroundDrawable(null);
            bookmarkImageView.setImageDrawable(null);
            bookmarkImageView = null;
        }
        if (shareImageView != null)
        {
            shareImageView.setBackgroundDrawable(null);
            shareImageView.setImageDrawable(null);
            shareImageView = null;
        }
        
        if (moreImageView != null)
        {
            moreImageView.setBackgroundDrawable(null);
            moreImageView.setImageDrawable(null);
            moreImageView = null;
        }
        
        selectedButton = null;
        // Detaches the inflated root and everything under it from this bar.
        removeAllViews();
        
        
        setBackgroundDrawable(null);
    }

	/**
	 * 设置是否已添到书签状态
	 * @param selected
	 */
	public void setBookMarkState(boolean selected)
	{
	    // In a BookReader or LocalBookReader context the call returns before storing the flag, so
	    // bookmarkSelected keeps its old value. Otherwise the icon switches between the plain and
	    // the clicked drawable fetched through ColorUtil.
	    if (context instanceof BookReader || context instanceof LocalBookReader)
	    {
	        return;
	    }
		bookmarkSelected = selected;
		if (bookmarkSelected)
		{
			bookmarkImageView.setImageDrawable(ColorUtil
					.getDrawable(R.drawable.topbar_bookmark_icon_click));
		}
		else
		{
			bookmarkImageView.setImageDrawable(ColorUtil.getDrawable(R.drawable.topbar_bookmark_icon));
		}
	}
	
    public void setEditState(boolean edit)
    {
        // Stores the flag for refreshButtons to reapply later.
        editMode = edit;
        if (editMode)
        {
        }
    }
	
	public void refreshButtons()
	{
	    // For a BookReader host, the bookmark icon's background becomes the comment drawable. The
	    // stored flags are then reapplied, so repeated calls give the same result.
	    if (context instanceof BookReader)
	    {
	        bookmarkImageView.setBackgroundResource(R.drawable.topbar_comment);
	    }

		setEditState( editMode );
		setBookMarkState( bookmarkSelected );
	}
	
	public void setAddToBookshelfState(boolean isAddToBookshelf){
		// Returns quietly when either view is missing, for example after release has nulled them.
		if(this.addToBookshelfLayout != null && this.addToBookshelfButton != null){

			if(isAddToBookshelf){
				// 已添书架
				addToBookshelfButton.setText( context.getResources().getString(R.string.add_to_bookshelf_completed) );
				
				// getDimensionPixelSize already returns whole pixels, so setTextSize is given
				// COMPLEX_UNIT_PX. Without that unit it would read the number as sp and scale it
				// again.
				int textSize = context.getResources().getDimensionPixelSize(R.dimen.title_bar_addtoBooshelf_completed_text_size);
				
				addToBookshelfButton.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize);
				addToBookshelfButton.setTextColor( ColorUtil.getColor(R.color.add_to_bookshelf_completed_text_color) );
				addToBookshelfButton.setBackgroundColor( ColorUtil.getColor(R.color.add_to_bookshelf_completed_bg_color));
				
				// Once the book is added, the button is disabled and both click listeners are
				// removed, so taps on the area do nothing. Passing false puts clickListener back
				// on both.
				addToBookshelfButton.setEnabled(false);
                addToBookshelfLayout.setOnClickListener(null);
                addToBookshelfButton.setOnClickListener(null);
			}else{
				//未添加书架
				addToBookshelfButton.setText( context.getResources().getString(R.string.add_to_bookshelf) );
				int textSize = context.getResources().getDimensionPixelSize(R.dimen.title_bar_addtoBooshelf_text_size);
				addToBookshelfButton.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize);
				addToBookshelfButton.setTextColor( ColorUtil.getColor(R.color.white) );
				addToBookshelfButton.setBackgroundColor( ColorUtil.getColor(R.color.add_to_booshelf_background) );
				
				addToBookshelfButton.setEnabled(true);
	            addToBookshelfLayout.setOnClickListener(clickListener);
	            addToBookshelfButton.setOnClickListener(clickListener);
				
			}
		}
	}
	
	private void hideBottomButtons()
	{
		// INVISIBLE hides the four areas while each keeps its space in the layout.
		addToBookshelfLayout.setVisibility(View.INVISIBLE);
		commentLayout.setVisibility(View.INVISIBLE);
		shareLayout.setVisibility(View.INVISIBLE);
		moreLayout.setVisibility(View.INVISIBLE);
	}
	
    public void setMoreSelected( ReaderAction action )
    {
    	// Works as a toggle: the more icon is cleared first, then passing the stored action again
    	// deselects it. For example, MOREBUTTON with nothing selected marks the more icon, and
    	// MOREBUTTON again stores null and leaves the icon cleared. Other actions are stored but
    	// mark no icon.
    	clearMoreSelection();
    	if(selectedButton == action)
    	{
    		selectedButton = null;
    	}
    	else
    	{
    		selectedButton = action;
    		// Switching on a null enum throws NullPointerException, so a null action is stored
    		// without entering the switch.
    		if(selectedButton != null)
    		{
    			switch (action)
    			{
   
    				case MOREBUTTON:
    					moreImageView.setSelected( true );
    					break;
    				default:
    					break;
    			}    			
    		}
    	}


    }
    
    private void clearMoreSelection()
    {
    	moreImageView.setSelected( false );
    }
    
    public void resetSelection()
    {
    	// With selectedButton already null, setMoreSelected(null) takes the equal branch and keeps
    	// it null, so the net effect is clearing the more icon.
    	selectedButton = null;
    	setMoreSelected(selectedButton);
    }
}
