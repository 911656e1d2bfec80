/*
 * Shows a full-screen translucent overlay of gold coins in three random sizes at random positions
 * over a dark background. The constructor reads screen size and coin dimensions, builds the coins,
 * registers a receiver for closing system dialogs and phone-state changes, and records itself as
 * the static instance. show adds the view as a system alert window; each onDraw draws all coins
 * and posts message 1 to the handler after 50 ms while running. release stops drawing, frees
 * bitmaps, removes the window and shows a toast with the set text or a fallback failure message;
 * destroy clears every remaining reference and unregisters the receiver if still registered. All
 * key and touch events are consumed.
 */
package com.obletec.bplusc.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.StringUtils;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 金币雨动画界面
 * */
public class CoinRainView extends SurfaceView implements SurfaceHolder.Callback
{
    LinearLayout toastLayout;

    WindowManager windowManager;

    WindowManager.LayoutParams layoutParams;

    /**
     * Screen width in pixels; also the upper bound for coin X positions and the overlay window
     * width.
     */
    int screenWidth = 0;

    private int screenHeight = 0;

    private SurfaceHolder holder;

    private Paint paint = null;

    private Context context;

    /** 金币宽高 */
    int coinSize = 100;

    /** 金币数据 */
    List coins = new ArrayList();

    /** 一开始需要出现的金币个数 */
    private int coinCount = 7;

    /** 随机 */
    Random random = new Random();

    /** 控制是否正在运行 */
    private boolean running = true;

    private String toastText = "";

    CMTextView toastTextView = null;

    /** 金币背景 */
    private Bitmap coinBitmap = null;

    /**
     * The three sizes are pixel widths from dimension resources; createCoinBitmap scales the
     * decoded coin so its width matches one of them.
     */
    private float bigCoinSize = 0;

    private float normalCoinSize = 0;

    private float smallCoinSize = 0;

    private Toast toast = null;

    private Handler handler = new CoinRainHandler(this);

    /**
     * Holds the most recently constructed view for getInstance; destroy clears it.
     */
    private static CoinRainView instance;

    public CoinRainView(Context context)
    {
        super(context);
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        // A translucent surface format lets the content behind the overlay show through the coin
        // layer.
        holder.setFormat(PixelFormat.TRANSLUCENT); // 透明背景

        readScreenSize();
        bigCoinSize = context.getResources()
                .getDimension(R.dimen.big_coin_size);
        normalCoinSize = context.getResources().getDimension(
                R.dimen.normal_coin_size);
        smallCoinSize = context.getResources().getDimension(
                R.dimen.small_coin_size);

        // 0xCC alpha is about 80% opaque black behind the coins.
        setBackgroundColor(0xCC000000);

        // 再次读取屏幕尺寸
        updateScreenSize();
        initCoins(); // 初始化金币
        running = true;
        instance = this;

        // The receiver must be unregistered later; showToast and destroy both do so and null the
        // field so it is not unregistered twice.
        registerCloseReceiver();
    }

    /** 注册广播接收器 */
    private void registerCloseReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        if (null != context)
        {
            context.registerReceiver(closeReceiver, filter);
        }
    }

    private void readScreenSize()
    {
        // The context must be an Activity because its window manager supplies the display metrics.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /** 开始下金币雨，加入窗体中 */
    private void addToWindow(View view)
    {

        windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // A system alert window sits above normal application windows; it is added through the
        // application context's window manager.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;

        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.y = 0;
        layoutParams.x = 0;

        // Window alpha 0.8 makes the whole overlay, coins included, partly transparent.
        layoutParams.alpha = 0.8f;
        layoutParams.format = PixelFormat.RGBA_8888; // 手机默认8888

        windowManager.addView(view, layoutParams);

    }

    private void updateScreenSize()
    {

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    public void show()
    {
        addToWindow(this);
    }

    public void release()
    {
        // Clearing running first means onDraw returns before touching coins, which becomes null
        // just below.
        running = false;
        if (null != coins)
        {
            for (int i = 0; i < coins.size(); i++)
            {
                recycleBitmap(((CoinSprite) coins.get(i)).bitmap);
            }
            coins.clear();
            coins = null;
        }
        invalidate();
        try
        {
            // removeView can throw, for example when the view was never added, so the error is
            // printed and teardown goes on.
            if (null != windowManager)
            {
                windowManager.removeView(this);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (coinBitmap != null)
        {
            if (!coinBitmap.isRecycled())
            {
                coinBitmap.recycle();
            }
            coinBitmap = null;
        }

        windowManager = null;
        layoutParams = null;

        // Shows the result toast only after the overlay has been taken down.
        showToast();
    }

    public void setToastText(String toastText)
    {
        this.toastText = toastText;
    }

    /** 判断金币是否还未下到屏幕的底部 */
    private boolean isAboveBottom(CoinSprite coinSprite)
    {
        // True while the coin's top edge is still above the screen height.
        return coinSprite.y < screenHeight;
    }

    /** 判断金币是否在金币数据中 */
    private boolean containsCoin(CoinSprite coin)
    {
        if (coins.size() != 0)
        {
            for (int i = 0; i < coins.size(); i++)
            {
                if (coins.get(i).equals(coin))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Ignores the parent's specs and always measures to the full screen size read earlier.
        setMeasuredDimension(screenWidth, screenHeight);
    }

    /** 初始化金币位置，随机放置在界面上 */
    private void initCoins()
    {
        coinSize = context.getResources().getDimensionPixelSize(
                R.dimen.normal_coin_size);
        // Each added coin gets a random X from 5 to screenWidth - coinSize - 1 and a random Y from
        // 0 to screenHeight - 1. Example: width 720 and coinSize 100 gives nextInt(615) + 5, so 5
        // to 619, and the coin's right edge stays on screen. The screen must be wider than
        // coinSize + 5, or nextInt throws.
        while (coins.size() < coinCount)
        {
            addCoin(random.nextInt(screenWidth - coinSize - 5) + 5,
                    random.nextInt(screenHeight));
        }
    }

    /** 添加金币 */
    private void addCoin(int x, int y)
    {
        CoinSprite coin = new CoinSprite(this);
        // 0, 1 and 2 pick small, normal and big in createCoinBitmap, each with equal chance.
        int coinType = random.nextInt(3);
        coin.bitmap = createCoinBitmap(coinType);
        coin.x = x;
        coin.y = y;
        // A coin already in the list is not added again; initCoins then loops to try another.
        if (!containsCoin(coin))
        {
            coins.add(coin);
        }
    }

    private Bitmap createCoinBitmap(int type)
    {
        Bitmap originalBitmap = null;
        // Uses the app-wide screen width rather than the metrics read here; under 480 px the
        // resource is decoded with 2 instead of 1 as the second argument.
        if (AppConfig.getScreenWidth() < 480)
        {
            originalBitmap = BitmapUtil.decodeResource(R.drawable.gold, 2, true, true);
        }
        else
        {
            originalBitmap = BitmapUtil.decodeResource(R.drawable.gold, 1, true, true);
        }
        Bitmap bitmap = null;
        switch (type)
        {
            case 0:
                // The scale is target width over decoded width: a 200 px wide coin and a 50 px
                // small size give 0.25, so the copy is 50 px wide.
                bitmap = scaleBitmap(
                        smallCoinSize / originalBitmap.getWidth(),
                        originalBitmap);
                break;
            case 1:
                bitmap = scaleBitmap(
                        normalCoinSize / originalBitmap.getWidth(),
                        originalBitmap);
                break;
            case 2:
                bitmap = scaleBitmap(bigCoinSize / originalBitmap.getWidth(),
                        originalBitmap);
                break;
            // Any other type falls back to the normal size.
            default:
                bitmap = scaleBitmap(
                        normalCoinSize / originalBitmap.getWidth(),
                        originalBitmap);
                break;
        }
        return bitmap;
    }

    /**
     * Applies the same factor to both axes so the coin keeps its aspect ratio; the final true
     * enables filtering for a smoother result.
     */
    private Bitmap scaleBitmap(float scale, Bitmap originalBitmap)
    {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(originalBitmap, 0, 0,
                originalBitmap.getWidth(), originalBitmap.getHeight(), matrix,
                true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height)
    {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {

    }

    /**
     * Full teardown: stops drawing, removes the window, drops coins, views, the toast and the
     * static instance, and unregisters the receiver if showToast has not already done so.
     */
    public void destroy()
    {
        running = false;
        try
        {
            if (null != windowManager)
            {
                windowManager.removeView(this);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        windowManager = null;
        layoutParams = null;

        if (null != coins)
        {
            coins.clear();
            coins = null;
        }

        if (null != paint)
        {
            paint = null;
        }

        if (null != toastTextView)
        {
            toastTextView = null;
        }

        if (null != toastLayout)
        {
            toastLayout.removeAllViews();
            toastLayout = null;
        }

        if (null != handler)
        {
            // A null token removes every pending callback and message, so no queued frame message
            // runs after teardown.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (null != toast)
        {
            toast = null;
        }

        if (null != instance)
        {
            instance = null;
        }

        if (null != closeReceiver)
        {
            context.unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }

        this.setBackgroundDrawable(null);
    }

    @Override
    public void onDraw(Canvas canvas)
    {

        // Once stopped, no further delayed message is posted, so the frame cycle ends here.
        if (!running)
        {
            return;
        }
        for (int i = 0; i < coins.size(); i++)
        {
            CoinSprite coin = (CoinSprite) coins.get(i);
            canvas.drawBitmap(coin.bitmap, coin.x, coin.y, paint);
        }
        // Posts message 1 to the handler 50 ms after each frame, about 20 frames per second while
        // running.
        handler.sendEmptyMessageDelayed(1, 50);
    }

    private void recycleBitmap(Bitmap coinBitmap)
    {
        if (coinBitmap != null && !coinBitmap.isRecycled())
        {
            coinBitmap.recycle();
        }
    }

    /** 处理广播接收器 */
    private BroadcastReceiver closeReceiver = new CloseReceiver(this);

    /**
     * Builds a custom toast with the set text, or the token-failure string when that text is
     * empty, and sizes it to fit the screen. Example: screen 720, margin 20 and text 700 give 700
     * + 40 = 740 > 720, so width is 720 - 40 = 680; with text 300 the width stays 300.
     */
    public void showToast()
    {
        setVisibility(View.VISIBLE);
        toastLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.toast_layout, null);
        toastTextView = (CMTextView) toastLayout.findViewById(R.id.first_txt);
        if (StringUtils.isEmpty(toastText))
        {
            toastTextView.setDisplayText(context.getResources().getString(
                    R.string.get_book_token_failure));
        }
        else
        {
            toastTextView.setDisplayText(toastText);
        }

        if (toastTextView.getTextWidth() + context.getResources().getDimensionPixelSize(
                R.dimen.toast_margin) * 2 > screenWidth)
        {
            toastTextView.setWidth(screenWidth
                    - context.getResources().getDimensionPixelSize(
                            R.dimen.toast_margin) * 2);
        }
        else
        {
            toastTextView.setWidth(toastTextView.getTextWidth());
        }

        toast = new Toast(context);
        toast.setView(toastLayout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        try
        {
            // The receiver is no longer needed once the result is shown; an
            // IllegalArgumentException from an unregistered receiver is ignored.
            if (closeReceiver != null)
            {
                context.unregisterReceiver(closeReceiver);
                closeReceiver = null;
            }
        }
        catch (IllegalArgumentException e)
        {
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Consumes every key event without passing it to the default dispatch.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Consumes every touch so nothing beneath the overlay window receives it.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // On HOME the rain stops and the result toast is shown; the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_HOME)
        {
            release();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static CoinRainView getInstance()
    {
        return instance;
    }
}
