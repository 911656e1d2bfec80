/*
 * Shows a book cover growing from its shelf slot to fill the screen, and shrinking back into a
 * slot. The constructor inflates the item layout and sizes both images to the shelf item size. It
 * also clamps the slot into the screen, loads the cover, and builds the open animation without
 * starting it; runOpenAnimation plays it. setPosition and reset compute the reverse scale, build
 * the close animation and play it at once. Both pair a CMScaleAnimation on the whole item with a
 * FadeAnimation on the cover, and each create call overwrites the shared scale, pivot and
 * animation fields.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.obletec.bplusc.bookshelf.BookshelfConfig;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.R;

import java.io.File;

public class BookCoverView extends ViewGroup
{
    private Activity activity;
    private int screenWidth;
    private int screenHeight;
    private LayoutInflater inflater;
    private ImageView coverView;
    private ImageView contentView;
    
    /**
     * Inflated item layout holding the cover and content images; layoutItem places it by hand, and
     * the scale animation runs on it.
     */
    private View itemView;
    /**
     * Slot position on screen, clamped so the item fits; computePivot reads these fields, not
     * method arguments.
     */
    private int itemX;
    private int itemY;
    /**
     * Size of one shelf item from BookshelfConfig; every scale factor is the screen size divided
     * by these.
     */
    private int itemWidth;
    private int itemHeight;

    private AnimationSet animationSet;

    private float startScaleX, endScaleX;
    private float startScaleY, endScaleY;
    /**
     * Natural size of the whole inflated layout from an unconstrained measure, which may exceed
     * the item size; it is the animation's own size and feeds the pivot.
     */
    private int itemMeasuredWidth;
    private int itemMeasuredHeight;
    
    private Interpolator interpolator = null;

    /**
     * The x pivot is a fraction of the item's width, while the y pivot is an absolute pixel
     * offset, matching the two formulas in computePivot.
     */
    private int pivotXType = Animation.RELATIVE_TO_SELF;
    private int pivotYType = Animation.ABSOLUTE;
    private PointF pivot;
    private float pivotX = 0f;
    private float pivotY = 0f;

    private CMScaleAnimation scaleAnimation;

    Handler handler;

    boolean enabled = true;
    
    public BookCoverView(Activity activity, int itemX, int itemY, int screenWidth, int screenHeight, String coverFileName, String bookType, Handler handler)
    {
        super(activity);

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.activity = activity;

        this.handler = handler;
        
        inflater = LayoutInflater.from(this.activity);

        itemView = inflater.inflate(R.layout.book_item_layout, null);

        interpolator = new AccelerateDecelerateInterpolator();

        itemWidth = BookshelfConfig.getInstance().getItemWidth();
        itemHeight = BookshelfConfig.getInstance().getItemHeight();

        // Clamps x into 0 to screenWidth - itemWidth, upper bound first; e.g. itemX 500,
        // screenWidth 480 and itemWidth 120 give 360, and an item wider than the screen ends at 0.
        this.itemX = itemX > screenWidth - itemWidth ? screenWidth - itemWidth : itemX;
        this.itemX = this.itemX < 0 ? 0 : this.itemX;
        this.itemY = itemY > screenHeight - itemHeight ? screenHeight - itemHeight : itemY;
        this.itemY = this.itemY < 0 ? 0 : this.itemY;

        coverView = (ImageView) itemView.findViewById(R.id.cover);
        contentView = (ImageView) itemView.findViewById(R.id.content);
        LayoutParams lContent = contentView.getLayoutParams();
        LayoutParams lCover = coverView.getLayoutParams();
        lContent.width = itemWidth;
        lContent.height = itemHeight;
        lCover.width = itemWidth;
        lCover.height = itemHeight;
        contentView.setLayoutParams(lContent);
        coverView.setLayoutParams(lCover);

        this.removeAllViews();
        this.addView(itemView);

        setCover(coverFileName, bookType);

        // Measures the layout and sets the open scale from 1 up to screen/item size; it must
        // precede createOpenAnimation, which reads those fields.
        computeStartScale(this.itemX, this.itemY);

        createOpenAnimation();
        
        layoutItem(this.itemX, this.itemY);
    }

    /**
     * Plays the close animation into the current slot, recomputing scales and pivot from the
     * stored position.
     */
    public void reset()
    {
    	computeEndScale(itemX, itemY);
    	createCloseAnimation();
    	runCloseAnimation();
    }
    
    /**
     * The item is laid out and the fields updated before computeEndScale, because computePivot
     * reads itemX and itemY from the fields.
     */
    public void setPosition(int itemX, int itemY)
    {
        layoutItem(itemX, itemY);

        this.itemX = itemX;
        this.itemY = itemY;

        computeEndScale(this.itemX, this.itemY);

        createCloseAnimation();

        runCloseAnimation();
    }

    /**
     * Reverses the open scale: it starts at screen/item size and ends at 1, e.g. 480 / 120 gives 4
     * on x. The pivot comes from the stored fields and the measured size from the last
     * computeStartScale.
     */
    public void computeEndScale(int itemX, int itemY)
    {
        startScaleX = (float) screenWidth / (float) itemWidth;
        endScaleX = 1;

        startScaleY = (float) screenHeight / (float) itemHeight;
        endScaleY = 1;

        pivot = computePivot();
        pivotX = pivot.x;
        pivotY = pivot.y;
    }

    public void createOpenAnimation()
    {
        scaleAnimation = new CMScaleAnimation(startScaleX, endScaleX, startScaleY, endScaleY, pivotXType, pivotX, pivotYType, pivotY);
        scaleAnimation.setTransformListener(transformListener);

        // AnimationSet(true) makes the set's interpolator drive the scale, and fill-after holds
        // the item at full-screen size when the 750 ms run ends. Initializing with the measured
        // item size and the screen as parent fixes the sizes the pivot is resolved against.
        animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(openListener);
        if (interpolator != null)
        {
            animationSet.setInterpolator(interpolator);
        }
		animationSet.setDuration(750);
        animationSet.initialize(itemMeasuredWidth, itemMeasuredHeight, screenWidth, screenHeight);
    }

    public void createCloseAnimation()
    {
        // Same build as createOpenAnimation but with closeListener and 1050 ms; it uses whatever
        // scales computeEndScale last set.
        scaleAnimation = new CMScaleAnimation(startScaleX, endScaleX, startScaleY, endScaleY, pivotXType, pivotX, pivotYType, pivotY);
        scaleAnimation.setTransformListener(transformListener);

        animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(closeListener);

        if (interpolator != null)
        {
            animationSet.setInterpolator(interpolator);
        }

		animationSet.setDuration(1050);

        animationSet.initialize(itemMeasuredWidth, itemMeasuredHeight, screenWidth, screenHeight);
    }

    /**
     * Field initializers run before the constructor body, so this listener and transformListener
     * already exist when the constructor calls createOpenAnimation.
     */
    Animation.AnimationListener openListener = new OpenAnimationListener(this);

    Animation.AnimationListener closeListener = new CloseAnimationListener(this);

    public void runCloseAnimation()
    {
        // The null check makes this do nothing after recycle(). The cover fade gets the same 1050
        // ms as the scale set, so the two end together.
        if (coverView != null && contentView != null)
        {
			FadeAnimation fading = new FadeAnimation(false, 1050);
            coverView.startAnimation(fading);

            itemView.startAnimation(animationSet);
        }
    }

    public void computeStartScale(int itemX, int itemY)
    {
        // measure(0, 0) passes UNSPECIFIED specs, so the layout reports its natural size.
        itemView.measure(0, 0);

        itemMeasuredWidth = itemView.getMeasuredWidth();
        itemMeasuredHeight = itemView.getMeasuredHeight();

        startScaleX = 1;
        endScaleX = (float) screenWidth / (float) itemWidth;

        startScaleY = 1;
        endScaleY = (float) screenHeight / (float) itemHeight;

        pivot = computePivot();
        pivotX = pivot.x;
        pivotY = pivot.y;
    }

    /**
     * Finds the point that stays fixed while the item scales to fill the screen. On x the fraction
     * is itemX / (screenWidth - measured width): screen 480, measured 120 and itemX 180 give 0.5,
     * the centre, and a slot at either edge gives 0 or 1. On y the same fraction is taken of
     * itemHeight, plus half the extra measured height that layoutItem puts above the slot.
     */
    public PointF computePivot()
    {
        PointF pivot = new PointF();

        pivot.x = 1f / (this.screenWidth - this.itemMeasuredWidth) * this.itemX;
        pivot.y = (float) itemHeight / (screenHeight - itemHeight) * itemY + (itemMeasuredHeight - itemHeight) / 2f;

        return pivot;
    }

    /**
     * Positions the item so its itemHeight band starts at itemY, with extra measured height split
     * above and below; e.g. measured height 200, itemHeight 160 and itemY 100 give top 80 and
     * bottom 280.
     */
    public void layoutItem(int itemX, int itemY)
    {
        itemView.measure(0, 0);

        int top = 0 + itemY - (itemView.getMeasuredHeight() - itemHeight) / 2;
        int bottom = top + itemView.getMeasuredHeight();
        int right = 0 + itemX + itemView.getMeasuredWidth();

        int left = 0 + itemX;

        itemView.layout(left, top, right, bottom);
    }

    /**
     * Left empty because layoutItem places the only child directly; a layout pass does not move
     * it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
    }

    /**
     * Uses the file at url when it is non-empty and exists. Otherwise it picks a default drawable
     * by bookType, matching "epub" and "txt" in any case but "umd" only exactly; any other type
     * gets the generic default. Screens under 480 px wide decode through BitmapUtil instead of
     * BitmapFactory.
     */
    public void setCover(String url, String bookType)
    {
        Bitmap cover = null;
        boolean isExist = !StringUtils.isEmpty(url);
        if (isExist)
        {
        	isExist = new File(url).exists();
        }
        if (url != null && isExist)
        {
            if (AppConfig.getScreenWidth() < 480)
            {
                cover = BitmapUtil.decodeFile(url, 2, true, true);
            }
            else
            {
                cover = BitmapFactory.decodeFile(url);
            }
        }
        else
        {
            if ("epub".equalsIgnoreCase(bookType))
            {
                if (AppConfig.getScreenWidth() < 480)
                {
                    cover = BitmapUtil.decodeResource(R.drawable.bookshelf_defaultbook_epub, 2, true, true);
                }
                else
                {
                    cover = BitmapFactory.decodeResource(this.getResources(), R.drawable.bookshelf_defaultbook_epub);
                }
            }
            else if ("umd".equals(bookType))
            {
                if (AppConfig.getScreenWidth() < 480)
                {
                    cover = BitmapUtil.decodeResource(R.drawable.bookshelf_defaultbook_umd, 2, true, true);
                }
                else
                {
                    cover = BitmapFactory.decodeResource(this.getResources(), R.drawable.bookshelf_defaultbook_umd);
                }
            }
            else if ("txt".equalsIgnoreCase(bookType))
            {
                if (AppConfig.getScreenWidth() < 480)
                {
                    cover = BitmapUtil.decodeResource(R.drawable.bookshelf_defaultbook_txt, 2, true, true);
                }
                else
                {
                    cover = BitmapFactory.decodeResource(this.getResources(), R.drawable.bookshelf_defaultbook_txt);
                }
            }
            else
            {
                if (AppConfig.getScreenWidth() < 480)
                {
                    cover = BitmapUtil.decodeResource(R.drawable.cmcc_bookshelf_defaultbook, 2,
                            true, true);
                }
                else
                {
                    cover = BitmapFactory.decodeResource(this.getResources(),
                            R.drawable.cmcc_bookshelf_defaultbook);
                }
            }
        }

        coverView.setImageBitmap(cover);
    }

    /**
     * Plays whatever animationSet holds, so it opens only while the set built in the constructor
     * is still current.
     */
    public void runOpenAnimation()
    {
        if (coverView != null && contentView != null)
        {
            FadeAnimation fading = new FadeAnimation(true, 750);
            coverView.startAnimation(fading);

            itemView.startAnimation(animationSet);
        }
    }

    /**
     * Drops view and animation references; afterwards both run methods do nothing because of their
     * null checks.
     */
    public void recycle()
    {
        if (coverView != null)
        {
            coverView.destroyDrawingCache();
            coverView = null;
        }
        if (contentView != null)
        {
            contentView.destroyDrawingCache();
            contentView = null;
        }
        if (itemView != null)
        {
            itemView.destroyDrawingCache();
            itemView = null;
        }
        animationSet = null;
        scaleAnimation = null;
        activity = null;
    }
    
    TransformListener transformListener = new CoverTransformListener(this);
}
