/*
 * Builds a full-screen overlay that consumes every touch and plays a frame animation in its centre
 * over a decoded background image, posting message 0 to a FlipHandler when it starts or changes
 * visibility. The one- and two-argument constructors run initView, which inflates the layout,
 * fetches the animation, loads the bitmap and creates the handler. The boolean constructor skips
 * initView, so those fields stay null and the null checks turn startAnimation and setHidden partly
 * inert. Inside BookReader, setHidden also compares the stored guide record with the app version
 * and shows a ScrawlDialog when needed. releaseBitmap and destroy free the bitmap, drawables and
 * dialog.
 */
package com.obletec.bplusc.reader.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.model.UserBook;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.reader.ScrawlDialog;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 翻页动画布局
 */
public class BookFlipAnimationLayout extends RelativeLayout {

    /**
     * 日志显示所用标记
     */
    private final String logTag = "BookFlipAnimationLayout";

    /**
     * Every constructor casts the context to Activity, so the layout must be created from an
     * Activity or a ClassCastException is thrown. The activity supplies the inflater, window
     * metrics, resources and dialog owner.
     */
    private Activity activity;

    /**
     * 是否隐藏
     */
    boolean isHidden = false;

    private boolean animationEnabled = true;

    /**
     * 位于屏幕中心的动画图标
     */
    private ImageView centerImage;
    
    /**
     * 当前动画的显示时间
     */
    long flipDelay = 3000;


    private final int initialStatus = 0;

    /**
     * 表示 动画显示
     */
    AnimationDrawable loadingAnimation;

    /**
     * Created at the end of initView and set to null by destroy; setHidden checks it for null
     * before sending.
     */
    Handler handler;

    /**
     * 背景画面 图像资源
     */
    private Bitmap backgroundBitmap;

    private ScrawlDialog guideDialog = null;

    // Constructor
    public BookFlipAnimationLayout(Context context) {
        super(context);
        activity = (Activity) context;
        initView();
    }

    /**
     * Returning true consumes each touch, so views beneath the overlay receive none while it is
     * shown.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //拦截所有的触屏事件
        return true;
    }

    public BookFlipAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        initView();
    }

    // 不初始化 layout、animation 和 background
    public BookFlipAnimationLayout(Context context, boolean animationEnabled) {
        super(context);
        // Skips initView, so centerImage, loadingAnimation, handler and the background image stay
        // unset.
        activity = (Activity) context;
    }

    /**
     * 初始化 layout、animation 和 background
     */
    public void initView() {
            
        // inflate layout
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bookreader_flip_anim, this, true);

        centerImage = (ImageView) this.findViewById(R.id.migu_center);
        try{
            // The drawable load is guarded with Throwable, which also catches errors such as
            // OutOfMemoryError; on failure the code continues with whatever background the view
            // already has.
            centerImage.setBackgroundResource(R.anim.loading_anim);
        }
        catch(Throwable e){
            e.printStackTrace();
        }
        // The cast expects an AnimationDrawable. A null background leaves loadingAnimation null,
        // which startAnimation, isAnimating and setHidden all check for.
        loadingAnimation = (AnimationDrawable) centerImage.getBackground();
                
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        loadBackgroundBitmap();
        //初始化handler
        handler = new FlipHandler(this);
    }

    /**
     * Start the animation
     */
    public void startAnimation() {
        // Does nothing while hidden, before initView, or while the animation is already running,
        // so repeated calls do not queue extra messages. Otherwise message 0 is sent after
        // flipDelay, 3000 ms unless changed.
        if (!isHidden) {
            if (loadingAnimation != null && !loadingAnimation.isRunning()){
                loadingAnimation.start();
                handler.sendEmptyMessageDelayed(0, flipDelay);
            }
        }
    }

    /**
     * @return 是否正在播放动画
     */
    public boolean isAnimating() {
        if (loadingAnimation != null && loadingAnimation.isRunning()) {            
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 设置是否隐藏，并通知handler
     * 
     * @param hidden boolean 设置是否隐藏
     */
    public void setHidden(boolean hidden) {
        isHidden = hidden;

        // Showing restarts the drawable's frames through setVisible(true, true) but does not set
        // the view back to VISIBLE. Hiding stops the drawable and sets the whole layout GONE.
        if (!hidden) {
            if (loadingAnimation != null) {
                loadingAnimation.setVisible(true, true);
            }
        }
        else {
            if (loadingAnimation != null) {
                loadingAnimation.setVisible(false, false);
            }
            BookFlipAnimationLayout.this.setVisibility(View.GONE);
        }

        if (handler != null) {
            // Message 0 is sent immediately whether hiding or showing, whereas startAnimation
            // sends it after a delay.
            handler.sendEmptyMessage(0);
        }

        //在线阅读器中刷新用户引导状态
        if(this.activity instanceof BookReader){
            // Inside BookReader the guide state is rechecked on every setHidden call, hidden or
            // not.
            refreshState();
        }
    }
    
    /**
     * 刷新用户引导状态
     */
    public void refreshState(){
        initUserBookState(FlipLayoutState.DEFAULT) ;
    }
    

    /**
     * 根据当前版本号和数据库中版本号，显示程序更新后 说明文字 提示。
     */
    public void initUserBookState(int userStatus) {
        // flipBiz is passed to every ScrawlDialog created below: 4 inside BookReader, otherwise 0.
        int flipBiz = 0;
        Logger.log(logTag, "initScrawl() entered");
        if(this.activity instanceof BookReader){
            flipBiz = 4;
        }
        DatabaseManager dbManager = DatabaseManager.getInstance();
        UserBook userBooks = dbManager.queryUserBook();
        String serverClientVersion = AppConfig.getAppVersion();
        try {
            ContentValues contentValues = new ContentValues();
            // With no stored record, the guide is shown and a row is inserted whose version fields
            // all hold the current app version, so later calls take the else branch.
            if (userBooks == null) {
                //如果数据库未记录用户已查看信息，则显示提示并保存
                guideDialog = new ScrawlDialog(activity,flipBiz);
                guideDialog.show();
                contentValues.clear();
                UserBook userBook = new UserBook();//设置保存进数据库表的信息
                if(this.activity instanceof BookReader){//只对在线阅读器有效
                    userBook.secondClickedFlag = ScrawlDialog.flagOff;
                    userBook.thirdClickedFlag = ScrawlDialog.flagOff;
                    // Only the book flag starts on, so inside BookReader this guide counts as seen
                    // from now on; the other flags start off.
                    userBook.bookClickedFlag = ScrawlDialog.flagOn;
                    userBook.sixthClickedFlag = ScrawlDialog.flagOff;
                    userBook.seventhClickedFlag = ScrawlDialog.flagOff;
                    userBook.eighthClickedFlag = ScrawlDialog.flagOff;
                }
                userBook.userId = LoginModel.getUserId();
                userBook.firstClickedFlag = ScrawlDialog.flagOff;
                userBook.fourthClickedFlag = ScrawlDialog.flagOff;
                
                userBook.firstClientVersion = AppConfig.getAppVersion();
                userBook.secondClientVersion = AppConfig.getAppVersion();
                userBook.thirdClientVersion = AppConfig.getAppVersion();
                userBook.fourthClientVersion = AppConfig.getAppVersion();
                userBook.bookClientVersion = AppConfig.getAppVersion();
                userBook.sixthClientVersion = AppConfig.getAppVersion();
                userBook.seventhClientVersion = AppConfig.getAppVersion();
                userBook.eighthClientVersion = AppConfig.getAppVersion();

                //保存进数据库表
                dbManager.insertUserBook(userBook);
            } else {
                //如果数据库存在用户已查看信息，判断是否需要显示提示
                String clicked = ScrawlDialog.flagOff;
                String client = null;
                //在线阅读器
                if(this.activity instanceof BookReader){
                    clicked = userBooks.bookClickedFlag;
                    client = userBooks.bookClientVersion;
                }
                // There are three outcomes. Same version with the flag off shows the guide and
                // sets the flag column to 1; same version with the flag on shows nothing; a
                // different version shows it and stores the new version with the flag. Updates are
                // keyed on the userId of the record read above.
                if (serverClientVersion.equals(client)) {
                    if (ScrawlDialog.flagOff.equals(clicked)) {//没有点击过
                        guideDialog = new ScrawlDialog(activity,flipBiz);
                        guideDialog.show();
                        contentValues.clear();
                        //在线阅读器
                        if(this.activity instanceof BookReader){
                            contentValues.put("user_book_clicked_falg", 1);
                        }
                        dbManager.updateUserBook(contentValues, "user_id=?", new String[]{ userBooks.userId });
                    }
                } else {
                    guideDialog = new ScrawlDialog(activity,flipBiz);
                    guideDialog.show();
                    contentValues.clear();
                    //在线阅读器
                    if(this.activity instanceof BookReader){
                        contentValues.put("book_client_version",serverClientVersion);                            
                        contentValues.put("user_book_clicked_falg", 1);
                    }
                    dbManager.updateUserBook(contentValues, "user_id=?", new String[]{ userBooks.userId });
                }
            }
        } catch (Exception ex) {
            // Any exception, including a null version string or a database error, is only printed,
            // so guide handling never propagates out of setHidden.
            ex.printStackTrace();
        }
    }
    
    /**
     * 加载背景图片，内存不足或出错时改用背景色
     */
    private void loadBackgroundBitmap() {
        
        // Decoding happens only when no live bitmap is held, so a second call keeps the existing
        // one.
        if(backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            
            InputStream is = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                
                DisplayMetrics metric = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
                
                options.outWidth = metric.widthPixels;
                options.outHeight = metric.heightPixels;
                // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving memory for an
                // opaque image.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;
                // When the configured screen width is below 480 px, inSampleSize 2 keeps every
                // second pixel on each axis: a 720x1280 resource decodes to 360x640, a quarter of
                // the pixels.
                if(AppConfig.getScreenWidth()<480) {
                    options.inSampleSize = 2;
                }
                is = activity.getResources().openRawResource(R.drawable.flip_background);
                backgroundBitmap = BitmapFactory.decodeStream(is, null, options);
                
                setBackgroundDrawable(new BitmapDrawable(getResources(), backgroundBitmap));
            }
            catch(OutOfMemoryError e) {
                // Any partly created bitmap is recycled and a plain colour is used instead, so a
                // memory shortage changes the look instead of crashing.
                if(backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                    backgroundBitmap.recycle();
                }
                backgroundBitmap = null;
                e.printStackTrace();
                setBackgroundColor(ColorUtil.getColor(R.color.flip_background_color));
            } catch (Exception e) {
                e.printStackTrace();
                //出现未处理的异常，设置默认背景
                setBackgroundColor(ColorUtil.getColor(R.color.flip_background_color));
            }
            finally {
                // The raw resource stream is closed on every path, including both fallback paths.
                if(is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * 释放背景图片资源
     */
    public void releaseBitmap() {
        
        if(backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            // The bitmap is recycled before the background drawable is dropped below, and the two
            // steps belong together because drawing a recycled bitmap throws. System.gc() only
            // requests a collection.
            backgroundBitmap.recycle();
            backgroundBitmap = null;
            System.gc();
        }
        Drawable d = getBackground();
        if(d != null){
            // Clearing the callback stops the old drawable from keeping a reference back to this
            // view.
            d.setCallback(null);
        }
        setBackgroundDrawable(null);
    }

    public void destroy(){
        // Afterwards activity, handler and loadingAnimation are null. startAnimation and setHidden
        // then skip their work, but initView would throw on the null activity.
        activity = null;
        if(centerImage!=null)
        {
            centerImage.setImageDrawable(null);
            centerImage.setBackgroundDrawable(null);
            centerImage = null;
        }
        handler = null;
        loadingAnimation =null;
        if(backgroundBitmap!=null && !backgroundBitmap.isRecycled())
        {
            backgroundBitmap.recycle();
        }
        backgroundBitmap=null;
        if(guideDialog!=null)
        {
            // The guide dialog is dismissed and released through its own method before the
            // reference is dropped.
            guideDialog.dismissAndRecycle();
            guideDialog =null;
        }
        removeAllViews();
        setBackgroundDrawable(null);
    }
    
}
