/*
 * Adapts a flat list of shelf items into list rows of up to three cells each: a BookListItemLayout
 * holding one BookItemLayout per column. setItems replaces or filters the items, and getView binds
 * a row's three items. Cells showing books with status 3 are recorded under their content id, so
 * refreshItem can rebind one book in place. A one-time shake can be played on a chosen cell, and
 * showPopupWindow then uses that cell as the popup's anchor.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BookShelfListViewAdapter extends BaseAdapter
{

    /**
     * Copies the given list into its own ArrayList, so setItems clears and refills only this copy.
     * animationPending starts true so the highlight shake can run once.
     */
    public BookShelfListViewAdapter(Context context, java.util.List list, BookshelfActionListener bookshelfactionlistener)
    {
        columnCount = 3;
        animationPending = true;
        animateOnBind = false;
        animating = false;
        popupHandler = new PopupTimeoutHandler(this);
        this.context = context;
        items = new ArrayList();
        items.addAll(list);
        AppSettings.init(this.context);
        itemListener = bookshelfactionlistener;
        layoutsById = new HashMap();
    }

    /**
     * With filterOffline on, only items of type 0 whose status is not 6 are kept, and every other
     * type is dropped. The flag is stored for later binds. notifyDataSetChanged is not called
     * here.
     */
    public void setItems(java.util.List filterItems, boolean filterOffline)
    {
        filterMode = filterOffline;
        items.clear();
        if(filterOffline)
        {
            Iterator iterator = filterItems.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                ShelfItem shelfItem = (ShelfItem)iterator.next();
                if(shelfItem.type != 1)
                {
                    if(shelfItem.type == 0 && ((BookshelfItem)shelfItem).status != 6)
                        items.add(shelfItem);
                }
            } while(true);
        } else
        {
            items.addAll(filterItems);
        }
    }

    /**
     * Counts rows, not items: the size divided by three, rounded up. For 7 items, 7 / 3 = 2 plus 1
     * for the remainder gives 3 rows; 6 items give 2, and an empty list gives 0.
     */
    public int getCount()
    {
        byte count = 0;
        int size = items.size();
        if(size % 3 == 0)
            count = 0;
        else
            count = 1;
        return size / 3 + count;
    }

    public Object getItem(int position)
    {
        return getBookAt(position);
    }

    public ShelfItem getBookAt(int i)
    {
        return (ShelfItem)items.get(i);
    }

    public long getItemId(int i)
    {
        return (long)i;
    }

    public View getView(int position, View view, ViewGroup viewgroup)
    {
        RowViewHolder holder;
        if(view == null)
        {
            holder = new RowViewHolder(this);
            BookListItemLayout bookListItemLayout = new BookListItemLayout(context, itemListener);
            view = bookListItemLayout;
            holder.rowLayout = bookListItemLayout;
            view.setTag(holder);
        } else
        {
            // A recycled row still holds the layouts of its previous books. Their ids leave
            // layoutsById first, so refreshItem cannot rebind a cell that is about to show another
            // item.
            holder = (RowViewHolder)view.getTag();
            Iterator iterator = holder.rowLayout.itemLayouts.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                String bookId = ((BookItemLayout)iterator.next()).getBookId();
                if(bookId != null)
                    layoutsById.remove(bookId);
            } while(true);
        }
        int k = 0;
        int index = position * 3;
        while(k < 3) 
        {
            int nextIndex = index + 1;
            // Row position covers items position * 3 to position * 3 + 2. For 7 items and row 2,
            // column 0 gets item 6; then index 7 reaches the size, and hideItemsFrom(1) hides the
            // remaining columns.
            if(index >= items.size())
            {
                holder.rowLayout.hideItemsFrom(k);
                break;
            }
            if(!((ShelfItem)items.get(index)).visible)
            {
                holder.rowLayout.hideItemsFrom(k);
            } else
            {
                ShelfItem shelfitem = (ShelfItem)items.get(index);
                BookItemLayout bookitemlayout = holder.rowLayout.bindItemView((ShelfItem)items.get(index), k, filterMode);
                if(shelfitem instanceof BookshelfItem)
                {
                    BookshelfItem bookshelfitem = (BookshelfItem)shelfitem;
                    if(bookshelfitem.status == 3)
                        layoutsById.put(bookshelfitem.data.contentId, bookitemlayout);
                }
            }
            k++;
            index = nextIndex;
        }
        // Runs at most once per adapter, because animationPending is cleared before the shake
        // starts. highlightColumn must be 0 to 2 to index the row's cells.
        if(animateOnBind && position == highlightRow && animationPending)
        {
            animationPending = false;
            highlightItem = (BookItemLayout)holder.rowLayout.itemLayouts.get(highlightColumn);
            startShakeAnimation();
        }
        return view;
    }

    /**
     * Does nothing unless getView registered the book's content id, that is, unless the book is
     * currently bound with status 3.
     */
    public void refreshItem(BookshelfItem bookshelfitem)
    {
        BookItemLayout bookitemlayout = (BookItemLayout)layoutsById.get(bookshelfitem.data.contentId);
        if(bookitemlayout != null)
            bookitemlayout.bindBook(bookshelfitem);
    }

    private void startShakeAnimation()
    {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.stealbook_book_shake);
        highlightItem.startAnimation(animation);
        animation.setAnimationListener(new ShakeAnimationListener(this));
    }

    final void showPopupWindow()
    {
        Logger.info("shelf_popup", "[BookShelfListViewAdapter] showPopWindow");
        popupWindow = new StealbookToastPopup(this);
        popupWindow.setWidth(BookshelfConfig.getInstance().getPopupWidth());
        popupWindow.setHeight(-2);
        popupWindow.setOutsideTouchable(true);
        int ai[] = new int[2];
        highlightItem.getLocationInWindow(ai);
        // Gravity 0 with getLocationInWindow coordinates places the popup at the cell's top-left,
        // moved down by the configured offset; the -2 height above is WRAP_CONTENT.
        popupWindow.showAtLocation(highlightItem, 0, ai[0], ai[1] + BookshelfConfig.getInstance().getPopupOffsetY());
        popupHandler.sendEmptyMessageDelayed(0, 3000L);
    }

    /**
     * Clearing the field after dismissing makes repeated calls no-ops until showPopupWindow
     * creates a new popup.
     */
    public synchronized void dismissPopupWindow()
    {
        Logger.info("shelf_popup", "[BookShelfListViewAdapter] dismissPopWindow 1");
        if(popupWindow != null && popupWindow.isShowing())
        {
            Logger.info("shelf_popup", "[BookShelfListViewAdapter] dismissPopWindow 2");
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    Context context;
    private final int columnCount;
    private List items;
    private Map layoutsById;
    private BookshelfActionListener itemListener;
    private boolean filterMode;
    private int highlightRow;
    private int highlightColumn;
    private boolean animationPending;
    private boolean animateOnBind;
    private BookItemLayout highlightItem;
    boolean animating;
    private StealbookToastPopup popupWindow;
    private Handler popupHandler;

}
