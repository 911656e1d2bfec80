/*
 * Builds a pop-up menu of items from three parallel arrays (icons, text resources, tags), inflates
 * it into this layout with a divider under each item but the last, and plays an enter animation.
 * The caller adds the view to a window, then calls show with that same WindowManager, because
 * dismiss removes the view through the stored manager and then notifies the listener. Touch
 * handling dismisses on a horizontal drag or a press outside the activity's bounds. Key handling
 * dismisses on a MENU or BACK release that followed a press, unless an outside handler flagged the
 * key via setKeyHandled.
 */
package com.obletec.bplusc.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

import java.util.ArrayList;

public class CenterMenuView extends LinearLayout
{
    /**
     * Used by isTouchOutside, which casts it to Activity, and by the volume-key branch; it must be
     * an Activity.
     */
    private Context context;
    private LinearLayout menuLayout;
    /**
     * The TextView of each row, in the same order as iconIds, so an index passed to disableItem,
     * enableItem or resetItem addresses both arrays and this list.
     */
    private ArrayList<TextView> itemViews;
    private DismissListener dismissListener;
    private Integer[] iconIds;
    private Integer[] textIds;
    private Integer[] tagIds;
    /**
     * Set on a MENU or BACK press and consumed on the matching release, so only a full
     * press-release pair closes the menu.
     */
    private boolean keyDownPending = false;
    /**
     * Set by show and cleared by dismiss; nothing in this class reads it.
     */
    public boolean showing;
    private WindowManager windowManager;
    protected LayoutInflater inflater;
    /**
     * Raw X of the last ACTION_DOWN, compared with the X of the following ACTION_UP to tell a tap
     * from a drag.
     */
    int touchDownX;

    public CenterMenuView(Context context, Integer[] icons, Integer[] ids, Integer[] tagids)
    {
        super(context);
        this.context = context;
        this.iconIds = icons;
        this.textIds = ids;
        this.tagIds = tagids;
        // Field initializers such as touchListener have already run at this point, so initMenu can
        // register that listener.
        initMenu(context);
    }

    /**
     * Drops every reference the menu holds; afterwards setItemClickListener and the item methods
     * can no longer be used. An empty itemViews list is left in place rather than nulled.
     */
    public void clearMenu()
    {
        this.removeAllViews();
        menuLayout = null;
        inflater = null;
        iconIds = null;
        textIds = null;
        tagIds = null;
        windowManager = null;
        if (itemViews != null && !itemViews.isEmpty())
        {
            itemViews.clear();
            itemViews = null;
        }

    }

    private void initMenu(Context context)
    {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view (third argument true) makes the menu layout this view's child, so
        // findViewById below finds it.
        inflater.inflate(R.layout.book_reader_center_menu, this, true);
        menuLayout = (LinearLayout) findViewById(R.id.centermenu_linearlayout);
        menuLayout.setVisibility(View.VISIBLE);

        itemViews = new ArrayList();
        // iconIds sets the item count; textIds and tagIds must each have at least as many entries
        // or indexing them throws.
        for (int i = 0; i < iconIds.length; i++)
        {
            TextView itemView;
            // Each row is inflated without a parent and only gains layout params when added to
            // menuLayout below.
            LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.popup_menu_item2,null);
            itemView = (TextView) itemLayout.findViewById(R.id.bookshelf_cloud_dialog_layout);
            itemView.setTag(tagIds[i]);
            itemView.setText(textIds[i]);
            itemView.setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
            LinearLayout divideLayout = (LinearLayout) itemLayout.findViewById(R.id.line);
            Drawable drawable = ColorUtil.getDrawable(iconIds[i]);
            DisplayMetrics dm = new DisplayMetrics();
            Object object = context.getSystemService(Context.WINDOW_SERVICE);
            if (object instanceof WindowManager)
            {
                ((WindowManager) object).getDefaultDisplay().getMetrics(dm);
                // Icons scale with screen width: at most 320 px gives half size, under 720 gives
                // two thirds, over 800 gives one and a half, and 720 to 800 keeps intrinsic size.
                // A 48 px icon on a 480 px screen becomes 48*2/3 = 32 px.
                if(dm.widthPixels <= 320)
                {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth()/2, drawable.getIntrinsicHeight()/2);
                }
                else if(dm.widthPixels < 720)
                {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth()*2/3, drawable.getIntrinsicHeight()*2/3);
                }
                else if(dm.widthPixels > 800)
                {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 3 / 2, drawable.getIntrinsicHeight() * 3 / 2);
                }
                else
                {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
            }
            else
            {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            // setCompoundDrawables needs the bounds set above; without them the icon would not be
            // drawn at any size.
            itemView.setCompoundDrawables(drawable, null, null, null);
            //分割线
            if(i < (iconIds.length - 1))
            {
                divideLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                // INVISIBLE rather than GONE keeps the last row's divider space, so every row has
                // the same height.
                divideLayout.setVisibility(View.INVISIBLE);
            }
            menuLayout.addView(itemLayout);
            itemViews.add(itemView);
        }
        menuLayout.setOnTouchListener(touchListener);
        Animation menuAnimation = AnimationUtils.loadAnimation(context, R.anim.center_menu_view_enter);
        menuLayout.startAnimation(menuAnimation);
    }

    /**判断touch事件是否发生在菜单的外部
     * @param context 菜单所在的Activity
     * @param ev 触摸事件
     * @return 如果在外部,返回true,else返回false
     */
    private boolean isTouchOutside(Context context ,MotionEvent ev)
    {
        int x = (int) ev.getX();//获取触摸事件下的x坐标
        int y = (int) ev.getY();//获取触摸事件下的y坐标
        // The slop widens the bounds so a press just past the window edge still counts as inside.
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();//获取一个偏移量
        View decor = ((Activity) context).getWindow().getDecorView();//获取当前Activity的根布局
        // x and y are relative to this view, checked against the decor view's size plus slop on
        // each side.
        return (x < -slop) || (y < -slop)
                || (x > decor.getWidth() + slop)
                || (y > decor.getHeight() + slop);
    }

    /**
     * 禁用菜单项
     *
     * @param index 索引
     */
    public void disableItem(int index)
    {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(Color
                .argb(125, 50, 50, 50), PorterDuff.Mode.SRC_ATOP);
        // The tint is set on whatever drawable ColorUtil returns for this icon id; the TextView's
        // own compound drawable is not touched directly here.
        Drawable d = ColorUtil.getDrawable(iconIds[index]);
        d.setColorFilter(filter);
        itemViews.get(index).setTextColor(ColorUtil.getColor(R.color.gray));
        // A disabled TextView no longer delivers clicks, so the listener from setItemClickListener
        // stops firing for this row.
        itemViews.get(index).setEnabled(false);
        refreshDrawableState();
    }

    /**
     * 启用菜单项
     *
     * @param index 索引
     */
    public void enableItem(int index)
    {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(Color
                .argb(125, 50, 50, 50), PorterDuff.Mode.SRC_ATOP);
        Drawable d = ColorUtil.getDrawable(iconIds[index]);
        d.clearColorFilter();
        itemViews.get(index).setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
        itemViews.get(index).setEnabled(true);
        refreshDrawableState();
    }

    /**
     * 重置菜单项，禁用后调用此方法
     *
     * @param index 索引
     */
    public void resetItem(int index)
    {
        Drawable d = ColorUtil.getDrawable(iconIds[index]);
        d.clearColorFilter();
        itemViews.get(index).setTextColor(ColorUtil.getColor(R.color.center_item_text_color));
        itemViews.get(index).setEnabled(true);
        refreshDrawableState();
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
    }

    /**
     * Does nothing when the view has no parent, so a second call after removal is harmless;
     * otherwise it needs the WindowManager stored by show.
     */
    public void dismiss()
    {
        if (this.getParent() != null)
        {
            showing = false;
            windowManager.removeView(this);
            if (dismissListener != null)
            {
                dismissListener.onDismiss();
            }
        }
    }

    /**
     * Registers one listener for every row; the listener can tell rows apart by the tag each row
     * was given from tagIds.
     */
    public void setItemClickListener(OnClickListener listener)
    {
        for (int i = 0; i != itemViews.size(); i++)
        {
            itemViews.get(i).setOnClickListener(listener);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        //记录按下时的X坐标
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            touchDownX = (int) event.getX();
        }
        if (event.getAction() == MotionEvent.ACTION_UP)//用户的手指移开屏幕
        {
            int upX = (int) event.getX();
            // Example: down at x=100 and up at x=101 differ by 1, so the event is left unhandled;
            // up at x=150 dismisses the menu.
            if (Math.abs(touchDownX - upX) < 2)
            {
                //横向移动小于2像素时不处理，否则dismiss当前menu
                return false;
            }
            else {
                dismiss();
            }
        }

        // Checked after the UP branch, so a press outside the activity bounds dismisses at once
        // instead of waiting for release.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutside(context , event))//按下屏幕的时候判断是否在范围外
        {
            dismiss();
        }
        return super.onTouchEvent(event);
    }

    private boolean keyHandled = false;

    /**
     * When true, the next MENU or BACK press is not recorded and its release only clears this
     * flag, so the menu stays open.
     */
    public void setKeyHandled(boolean handled)
    {
        keyHandled = handled;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Stays true for the center, MENU and BACK branches, so those keys are consumed here and
        // never reach default dispatch.
        boolean handled = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
        {
            // 确定键直接消费
        }
        else if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU || event
                .getKeyCode() == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (!keyHandled)
            {
                // 记录按下，抬起时关闭菜单
                keyDownPending = true;
            }
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                // 已被外部处理的按键只重置标记
                if (keyHandled)
                {
                    keyHandled = false;
                }
                // 菜单仍在显示且已记录按下时，关闭菜单
                else if ((this.getParent() != null) && keyDownPending)
                {
                    keyDownPending = false;
                    // dismiss already calls onDismiss, so the listener is notified there.
                    dismiss();
                }
            }
        }
        else
        {
            // Volume keys change the suggested stream's volume with system UI and vibration, then
            // still go through default dispatch.
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                    || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
            {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null)
                {
                    audioManager.adjustSuggestedStreamVolume(
                                                                event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE
                                                                        : AudioManager.ADJUST_LOWER,
                                                                AudioManager.USE_DEFAULT_STREAM_TYPE,
                                                                AudioManager.FLAG_SHOW_UI
                                                                        | AudioManager.FLAG_VIBRATE);
                }
            }
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * Stores the manager that dismiss later removes this view from; it does not add the view
     * itself.
     */
    public void show(WindowManager windowManager)
    {
        showing = true;
        this.windowManager = windowManager;
    }

    /**
     * Its handling of menuLayout's touches lives in MenuTouchListener, which receives this menu.
     */
    private OnTouchListener touchListener = new MenuTouchListener(this);
}
