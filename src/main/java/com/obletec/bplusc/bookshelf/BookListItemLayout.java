/*
 * Builds one shelf row of three BookItemLayout slots inflated from local_book_item_layout. The
 * slots are aligned left, centre and right inside a RelativeLayout and pinned to its bottom, and a
 * foreground strip is laid over the row. itemLayouts keeps the slots in index order 0 to 2, and
 * bindItemView and hideItemsFrom address them by that position.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.List;

public class BookListItemLayout extends FrameLayout {
    
    public List itemLayouts;
    /**
     * Handed to each slot when the slot is created. The constructors taking an AttributeSet leave
     * it null, so their slots get a null listener.
     */
    private BookshelfActionListener listener;
    
    public BookListItemLayout(Context context, BookshelfActionListener listener) {
        super(context);
        this.listener = listener;
        initLayout();
    }

    public BookListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    public BookListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * The container is added before the foreground, and FrameLayout draws later children on top,
     * so the foreground lies over the slots.
     */
    public void initLayout() {
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addItemContainer();
        addForegroundView();
    }

    private void addForegroundView() {
        ImageView foreground = new ImageView(getContext());
        foreground.setBackgroundDrawable(getResources().getDrawable(R.drawable.bookshelf_item_fg));
        // The strip is 50 px tall and bottom-aligned, and the name height is used as its bottom
        // margin, so its lower edge sits that far above the row's bottom.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 50);
        params.bottomMargin = BookshelfConfig.getInstance().getNameHeight();
        params.gravity = Gravity.BOTTOM;
        addView(foreground, params);
    }

    private void addItemContainer() {
        RelativeLayout rl = new RelativeLayout(getContext());
        
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.leftMargin = BookshelfConfig.getInstance().getHorizontalMargin();
        params.rightMargin = BookshelfConfig.getInstance().getHorizontalMargin();
        addView(rl, params);
        
        itemLayouts = new ArrayList();
        for (int i = 0; i < 3; i++) {
            addItemLayout(i, rl);
        }
    }

    /**
     * idx must be 0, 1 or 2. The slot is always bound first, then hidden if the item is an empty
     * slot in selection mode or is marked not visible.
     */
    public BookItemLayout bindItemView(ShelfItem item, int idx, boolean isSelecting) {
        BookItemLayout itemLayout = (BookItemLayout)itemLayouts.get(idx);
        itemLayout.bindItem(item, isSelecting);
        if ((item.type == 3 && isSelecting) || !item.visible) {
            itemLayout.setVisibility(View.GONE);
        }
        else
            itemLayout.setVisibility(View.VISIBLE);
        return itemLayout;
    }

    /**
     * Hides the slots from offset through 2. A row with two items passes 2 to hide the right slot;
     * an offset of 3 or more hides nothing.
     */
    public void hideItemsFrom(int offset) {
        for (int i = offset; i < 3; i++) {
            BookItemLayout itemLayout = (BookItemLayout)itemLayouts.get(i);
            itemLayout.setVisibility(View.GONE);
        }
    }
    
    private void addItemLayout(int i, RelativeLayout container) {
        // Inflated without a parent. The params built below set its width from the configured list
        // item width and place it by index.
        BookItemLayout item = (BookItemLayout) LayoutInflater.from(getContext()).inflate(R.layout.local_book_item_layout, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BookshelfConfig.getInstance().getListItemWidth(), LayoutParams.WRAP_CONTENT);
        switch (i) {
        case 0:
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            break;
        case 1:
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            break;
        case 2:
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            break;
        }

        item.setListener(listener);
        itemLayouts.add(item);
        
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(item, params);
    }
}
