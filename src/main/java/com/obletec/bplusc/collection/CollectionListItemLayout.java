/*
 * Builds one shelf row of the collection list: a FrameLayout stacking a shelf background image, a
 * container with three book slots, and a foreground strip, all sized from CollectionLayoutConfig.
 * The slots are inflated once and kept in rowItems. bindRow fills and shows a slot, and
 * hideRowsFrom hides the trailing unused ones, so a row can show fewer than three books.
 */
package com.obletec.bplusc.collection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.List;

public class CollectionListItemLayout extends FrameLayout {

    /**
     * Only the listener constructor sets this; rows made by the XML constructors pass null on to
     * their slots.
     */
    private OnEntryClickListener clickListener;
    public List<CollectionRowItemLayout> rowItems;

    public CollectionListItemLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    public CollectionListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public CollectionListItemLayout(Context context, OnEntryClickListener listener) {
        super(context);
        this.clickListener = listener;
        initLayout();
    }

    public void initLayout() {
        // AbsListView params let the row be used directly as a list item, full width and as tall
        // as its content.
        this.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Children are drawn in the order they are added, so the background lies under the slots
        // and the foreground strip lies over them.
        addBackgroundView();
        addRows();
        addForegroundView();
    }

    private void addBackgroundView() {
        final ImageView backgroundImageView = new ImageView(getContext());
        backgroundImageView.setBackgroundDrawable(
                getResources().getDrawable(R.drawable.bookshelf_item_bg));
        // The background is one cover tall and lifted by the bottom margin, the same height as
        // each slot's name label, so it sits behind the covers rather than behind the names.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, CollectionLayoutConfig
                .getInstance().getCoverHeight());
        layoutParams.bottomMargin = CollectionLayoutConfig.getInstance()
                .getBottomMargin();
        layoutParams.gravity = Gravity.BOTTOM;
        this.addView(backgroundImageView, layoutParams);
    }

    private void addForegroundView() {
        final ImageView foregroundImageView = new ImageView(getContext());
        foregroundImageView.setBackgroundDrawable(
                getResources().getDrawable(R.drawable.bookshelf_item_fg));
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                50);
        layoutParams.bottomMargin = CollectionLayoutConfig.getInstance()
                .getBottomMargin();
        layoutParams.gravity = Gravity.BOTTOM;
        this.addView(foregroundImageView, layoutParams);
    }

    private void addRows() {
        final RelativeLayout rowContainer = new RelativeLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = CollectionLayoutConfig.getInstance().getSideMargin();
        layoutParams.rightMargin = CollectionLayoutConfig.getInstance().getSideMargin();
        this.addView(rowContainer, layoutParams);

        rowItems = new ArrayList<CollectionRowItemLayout>();
        // Always exactly three slots, indices 0 to 2, which bindRow and hideRowsFrom rely on.
        for (int i = 0; i < 3; ++i) {
            createRow(i, rowContainer);
        }
    }

    /**
     * iterator must be 0, 1 or 2; any other value makes rowItems.get throw.
     */
    public CollectionRowItemLayout bindRow(int iterator, BookEntry entry) {
        final CollectionRowItemLayout rowItem = rowItems.get(iterator);
        rowItem.bindEntry(entry);
        rowItem.setVisibility(View.VISIBLE);
        return rowItem;
    }

    /**
     * For a row with two books, hideRowsFrom(2) hides only the third slot; a start of 3 hides
     * nothing.
     */
    public void hideRowsFrom(int start) {
        for (int i = start; i < 3; ++i) {
            rowItems.get(i).setVisibility(View.GONE);
        }
    }

    private void createRow(int iterator, final RelativeLayout container) {
        final CollectionRowItemLayout rowItem = (CollectionRowItemLayout) LayoutInflater
                .from(getContext()).inflate(R.layout.collection_listview_item_layout, null);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                CollectionLayoutConfig.getInstance().getColumnWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Slot 0 sits at the left, slot 1 in the centre and slot 2 at the right, each one column
        // wide and aligned to the bottom.
        switch (iterator) {
        case 0:
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            break;
        case 1:
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            break;
        case 2:
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            break;
        default:
            break;
        }
        rowItem.setClickListener(clickListener);
        rowItems.add(rowItem);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(rowItem, layoutParams);
    }

}
