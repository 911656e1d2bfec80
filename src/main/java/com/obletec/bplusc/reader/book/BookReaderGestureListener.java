/*
 * Turns gestures on the reader page into changes of the shared BookReader state. A long press
 * either starts timed page flipping or, in the content area, sets isLoading and isLoadingFlag,
 * stores the press point and shows the share guide hint. A single tap then either toggles the
 * tools bar or, while isLoading is set, calls setNightMode(false). Both paths read the reader's
 * flags and the state of its page flip widget, tools bar, bookmark view and bottom bar, so nothing
 * happens while pages are moving or an overlay is up.
 */
package com.obletec.bplusc.reader.book;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.norvovik.client.R;

class BookReaderGestureListener implements GestureDetector.OnGestureListener
{
    final BookReader reader;
    
    BookReaderGestureListener(BookReader bookReader) {
        this.reader = bookReader;
    }
    
    @Override
    public boolean onDown(MotionEvent event)
    {
        // Returning true claims the touch, so the detector can go on to report a long press or
        // single tap for the same gesture.
        return true;
    }
    
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
    {
        // Flings and scrolls are not consumed here; returning false leaves them to other handlers.
        return false;
    }
    
    @Override
    public void onLongPress(MotionEvent e)
    {
        // The outer guard needs four things: no timed flip is running, isLoading is not set, the
        // page flip widget exists and has stopped, and the tools bar is absent, hidden, or
        // contains the press point in its readable rect.
        if (!this.reader.isTimerRunning && !this.reader.isLoading && (this.reader.pageFlipWidget != null) && this.reader.pageFlipWidget.isStopped() //是否停止滚动
                    && ((this.reader.toolsBar == null) || this.reader.toolsBar.isHidden() || this.reader.toolsBar.getReadableRect().contains((int) e.getX(),(int) e.getY()))) //工具栏是否隐藏
        {
            //长按左右
            if (this.reader.pageFlipWidget.isStopped() //是否停止滚动
                        && ((this.reader.toolsBar == null) || this.reader.toolsBar.isHidden())//工具栏是否隐藏
                        && !this.reader.bookmarkView.isTouching() // 是否不显示书签
                        && !this.reader.readerBottomBar.isPopupShowing()
                        && this.reader.handleLongPress(e))
            {
                // 长按翻页
                this.reader.isTimerRunning = true;
                // Setting isTimerRunning makes onSingleTapUp and later long presses do nothing
                // until other code clears it.
                this.reader.pageFlipWidget.setLongPressFlip(true);
            } 
            //长按中间
            else if (this.reader.pageFlipWidget.isStopped() //是否停止滚动
                      && ((this.reader.toolsBar == null) || this.reader.toolsBar.isHidden()) //工具栏是否隐藏
                      && !this.reader.bookmarkView.isTouching()  //是否不显示书签
                      && !this.reader.readerBottomBar.isPopupShowing()
                      && !this.reader.handleLongPress(e)
                      && this.reader.contentDisplayView.isInContentArea(e)) 
            {
                // This branch is reached only when handleLongPress returned false for this event
                // and the press lies in the content area; setting isLoading switches onSingleTapUp
                // to its second branch.
                this.reader.isLoading = true;
                this.reader.isLoadingFlag = true;
                // The press coordinates are kept on the reader: x in flipProgress and y in
                // touchStartY.
                this.reader.flipProgress = e.getX();
                this.reader.touchStartY = e.getY();
                Toast.makeText(this.reader,R.string.bookreader_share_guide,Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY)
    {
        return false;
    }
    
    @Override
    public void onShowPress(MotionEvent e)
    {

    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        // While isTimerRunning is set, the tap is ignored and false is returned.
        boolean isHandle = false;
        
        if (!this.reader.isTimerRunning)
        {
            boolean isFlipStop = this.reader.pageFlipWidget.isStopped();
            // Unlike onLongPress, this branch expects toolsBar and pageFlipWidget to be non-null.
            // Tap coordinates are truncated before the hit test, so a tap at (500.7, 300.2) is
            // tested as (500, 300) against displayRect.
            if (isFlipStop          // 翻页近停止时才响应                       
                && this.reader.toolsBar.isHidden() // 功能按钮菜单隐藏才响应
                && !this.reader.readerBottomBar.isPopupShowing() // 体力时间对话框没有弹出时才响应
                && this.reader.currentChapter != null 
                && !this.reader.isLoading   
                && this.reader.displayRect != null 
                && this.reader.displayRect.contains((int)event.getX(), (int)event.getY()))
            {
                boolean isVisibility = (this.reader.toolsBar.getVisibility() == View.VISIBLE);
                // toggle flips the tools bar between shown and hidden; the tap counts as handled.
                this.reader.toolsBar.toggle();
                isHandle = true;
            }
            else if (this.reader.isLoading //取消分享
                && !this.reader.contentDisplayView.isShareToolBarTouched(event) //在分享button上，没有响应
                &&  this.reader.contentDisplayView.isInContentArea(event)) //在书的中间
            {
                // A tap on the share toolbar fails this branch and falls to the final else, so
                // that tap stays unhandled here.
                this.reader.setNightMode(false);
                isHandle = true;
            }
            else
            {
                isHandle = false;
            }
        }
        // True only when one of the two branches acted.
        return isHandle;
    }
}
