/*
 * Holds the reader's toolbars in one container inflated from the toolsbar layout and exposes its
 * parts as public fields: a TitleBar, a BottomBar, the bottom bar's layout, a pop view layout and
 * a flip animation layout. popupWindow and popView are not created here; this class only reads and
 * clears them. Touches that reach the container close whichever pop-up is showing and clear the
 * selections in both bars.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.norvovik.client.R;

public class ToolsBar extends RelativeLayout
{
    public TitleBar titleBar;

    public BottomBar bottomBar;    
    public LinearLayout bottomBarLayout;              

    public RelativeLayout popViewLayout;
    public PopupWindow popupWindow; // 弹出窗口
    public View popView;
    
    /**
     * This initializer runs before the constructor body, so it does not overwrite the view that
     * initViews assigns.
     */
    public BookFlipAnimationLayout flipAnimationLayout = null;
    
    private Context context;     
    
    public ToolsBar( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        this.context = context;
        // Stored before initViews, which needs it to get the inflater.
        initViews();
    }
    
    public ToolsBar( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        this.context = context;
        initViews();
    }
    
    private void initViews()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate( R.layout.toolsbar, this );

        titleBar = (TitleBar) findViewById( R.id.booktitle_bar );
        bottomBar = (BottomBar) findViewById( R.id.bottombar );
        bottomBarLayout = (LinearLayout) findViewById( R.id.bottombar_layout );   
        popViewLayout = (RelativeLayout) findViewById( R.id.bottombar_popview_layout );
        flipAnimationLayout = (BookFlipAnimationLayout) findViewById( R.id.readonline_anim_layout );
        // Flip-layout touches go to a FlipLayoutTouchListener bound to this container.
        flipAnimationLayout.setOnTouchListener( new FlipLayoutTouchListener( this ) );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        // Reached only by touches that no child consumed. Any event type, not just a press, closes
        // an open pop-up.
        if ( ( popupWindow != null && popupWindow.isShowing() )
                || ( popView != null && popView.getVisibility() == View.VISIBLE ) )
        {
            if ( popupWindow != null && popupWindow.isShowing() )
            {
                popupWindow.dismiss();
            }
            if ( popView != null && popView.getVisibility() == View.VISIBLE )
            {
                popViewLayout.removeAllViews();
                popView.setVisibility( View.GONE );
                // Nulled so later touches skip this branch until a new pop view is set.
                popView = null;
            }
            titleBar.resetSelection();
            bottomBar.clearSelection();
        }
        // Closing a pop-up does not consume the event; it still goes to the default handling.
        return super.onTouchEvent( event );
    }    
  
}
