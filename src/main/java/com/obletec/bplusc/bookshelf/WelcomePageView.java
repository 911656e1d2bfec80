/*
 * Shows the welcome images listed in the database as a full-screen ViewFlipper, with a single
 * placeholder image when none can be loaded. The constructor runs initViews, loadImageInfos and
 * initFlipper in that order, since building pages needs the flipper, inflater, cache paths and
 * image list. Pages auto-flip every 3500 ms while a background thread checks once a second whether
 * the last page is showing and, if so, posts message 0 to flipHandler. Any touch stops auto
 * flipping, flings page through the images or finish the welcome through the listener, and destroy
 * releases views, bitmaps and references.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.obletec.bplusc.database.BookshelfDatabase;
import com.obletec.bplusc.httpservice.data.ImageAdsInfo;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.web.CommonWebPage;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现欢迎界面图片列表滑动的控件
 */
public class WelcomePageView extends FrameLayout implements GestureDetector.OnGestureListener, Runnable {
    public final int viewType = 1;

    /**
     * Kept index-aligned with the flipper's children while no placeholder is shown. initFlipper
     * removes entries whose image is missing or fails to decode, so the displayed child index
     * finds the matching ImageAdsInfo.
     */
    List imageInfos = new ArrayList();

    private String sdcardImagePath;
    private String dataImagePath;
    private String bakImagePath;

    private Context context;
    WelcomeListener listener;
    private LayoutInflater inflater;

    ViewFlipper flipper;
    private GestureDetector gestureDetector;
    private Thread flipThread;
    boolean stopped = false;
    /**
     * Set once the placeholder is added; onFling and destroy then treat the flipper as having no
     * image pages.
     */
    private boolean placeholderShown;

    private int index;
    
    Boolean flung = false;
    

    public WelcomePageView(Context context, WelcomeListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initViews();
        loadImageInfos();
        initFlipper();
    }

    private void initViews() {
        inflater = LayoutInflater.from(context);
        flipper = new ViewFlipper(context);
        
        gestureDetector = new GestureDetector(this.context, this);
        gestureDetector.setIsLongpressEnabled(true);

        sdcardImagePath = "/sdcard/BookReaderClient/Images/";

        dataImagePath = "/data/data/com.norvovik.client/BookReaderClient/Images/";
        
        bakImagePath = "/data/data/com.norvovik.client/bak_image/";
        placeholderShown = false;
    }

    private void loadImageInfos() {
        imageInfos = BookshelfDatabase.getInstance().getWelcomeImageList();
    }

    private void initFlipper() {
    	
        this.setBackgroundColor(context.getResources().getColor(R.color.black));

        // A null or empty list shows the placeholder up front. The loop then adds nothing, and the
        // later check sees one child, so no second placeholder is added.
        if (imageInfos != null && !imageInfos.isEmpty()) {
        } else {
            showPlaceholder();
        }

        for (index = 0; imageInfos != null && index < imageInfos.size(); index++) {
        	
            View flipperItem = inflater.inflate(R.layout.flipper_view_item, null);

            String imagePath = findCachedImage(((ImageAdsInfo) imageInfos.get(index)).getImageUrl());
            if (imagePath != null && !"".equals(imagePath)) {
                ImageView firstPicture = (ImageView) flipperItem.findViewById(R.id.welcome_first_picture);

                Bitmap bitmap = null;
                if (AppConfig.getScreenWidth() < 480) {
                    bitmap = BitmapUtil.decodeFile(imagePath, 2, true, true);
                } else {
                    bitmap = BitmapUtil.decodeFile(imagePath, 1, true, true);
                }

                if (bitmap != null) {
                    firstPicture.setImageBitmap(bitmap);
                    LinearLayout information = (LinearLayout) flipperItem.findViewById(R.id.welcome_first_information);
                    ImageView checkDescription = (ImageView) flipperItem.findViewById(R.id.welcome_first_check_decription);
                    information.setOnClickListener(new OnClickListener() {
                    	
                        public void onClick(View v) {
                            stopFlipping();
                            openInfoPage();
                        }
                    });
                    // setClickable(false) must come after setOnClickListener, because setting a
                    // listener makes the view clickable again. Without a link, the information
                    // area ignores taps and its marker is hidden but keeps its space.
                    if (((ImageAdsInfo) imageInfos.get(index)).getLinkUrl() == null) {
                    	Logger.info("welcome_init", "[WelcomePageView] initView() mImageInfoList.size=");
                    	checkDescription.setVisibility(View.INVISIBLE);
                    	information.setClickable(false);
                    }
                } else {
                    // Removing the entry and stepping index back makes the loop revisit the same
                    // index, which now holds the next entry. For entries A, B, C with B
                    // unreadable, B is removed at index 1 and C is handled next at index 1.
                    imageInfos.remove(index);
                    index--;
                    continue;
                }
            } else {
                imageInfos.remove(index);
                index--;
                continue;
            }

            flipper.addView(flipperItem, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        }

        // When every image failed, the placeholder becomes the only page.
        if (flipper.getChildCount() == 0) {
            showPlaceholder();
        }

        flipper.setAutoStart(true);
        flipper.setFlipInterval(3500);
        // setAutoStart(true) just above makes isAutoStart true, so flipping starts here unless it
        // is already running. The watcher thread is started only together with it.
        if (flipper.isAutoStart() && !flipper.isFlipping()) {

            flipper.setOutAnimation(this.context, R.anim.out_welcome_anim_right_to_left);
            flipper.setInAnimation(this.context, R.anim.in_welcome_anim_left_to_right);
            flipper.startFlipping();
            // flipHandler is a field initializer, so it already exists when the thread starts here
            // inside the constructor.
            flipThread = new Thread(this); /* start flipping threads */
            stopped = false;
            flipThread.start();
        }

        this.addView(flipper, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    private void showPlaceholder() {
        placeholderShown = true;
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.offline_loading_bg));
        flipper.addView(imageView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    /**
     * Reads only horizontal direction: a finger moving left (start x greater than end x) advances,
     * and moving right goes back. A left fling on the last image finishes the welcome with "1",
     * and a right fling on the first image does nothing. With the placeholder showing, any fling
     * takes the else branch and finishes. Returns false when finishing or at the first image, and
     * true otherwise.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean consumed = false;
        flung = true;

        if ((null != flipper && null != flipper.getCurrentView() && !placeholderShown) || null == listener) {
            if (e1.getX() - e2.getX() > 0) {
                // The last page is found through imageInfos.size() - 1, which relies on the list
                // and the flipper children staying aligned.
                if (flipper.getCurrentView().equals(flipper.getChildAt(imageInfos.size() - 1))) {
                	listener.onFinish("1");
                	return consumed;
                } else {
                    flipper.setInAnimation(context, R.anim.in_welcome_anim_left_to_right);
                    flipper.setOutAnimation(context, R.anim.out_welcome_anim_right_to_left);
                    flipper.showNext();
                }
            } else if (e1.getX() - e2.getX() < 0) {
                //第一张图片
                if (flipper.getCurrentView().equals(flipper.getChildAt(0))) {
                    return consumed;
                }
                flipper.setInAnimation(context, R.anim.in_welcome_anim_left_to_right);
                flipper.setOutAnimation(context, R.anim.out_welcome_anim_right_to_left);
                flipper.showPrevious();
            }
            Logger.debug("welcome_fling", "child displayed count " + flipper.getDisplayedChild() + " child count " + flipper.getChildCount());
            consumed = true;

        } else {
        	listener.onFinish("1");
        	return consumed;
        }

        return consumed;
    }

    /**
     * Any touch stops automatic flipping for good by clearing auto start, then hands the event to
     * the gesture detector, which calls onFling and the other callbacks. The watcher thread keeps
     * polling, since stopped is not set here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (null != flipper) {
            flipper.stopFlipping();
            flipper.setAutoStart(false);
        }

        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(ev);
        } else {
            return true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        return super.dispatchKeyEvent(event);
    }

    /**
     * A one-second linear fade from opaque to fully transparent.
     */
    protected Animation createFadeAnimation() {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(1000l);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    /**
     * Returns a local file path as it is; otherwise the first cached file found, checked in order:
     * sdcard, app data, then backup folder; only http URLs are looked up there.
     */
    public String findCachedImage(String url) {
        // Welcome rows store the downloaded image's local path (importWelcomeRows).
        if (!StringUtils.isEmpty(url) && FileUtil.exists(url)) return url;
        if (StringUtils.isEmpty(url) || !url.startsWith("http://")) {
            return null;
        }
        // All three candidates use the same file name derived from the URL; only the folder
        // differs.
        String pathToSDCardImage = sdcardImagePath
                + StorageUtil.getImageFileName(url);
        String pathToDataImage = dataImagePath + StorageUtil.getImageFileName(url);
        String pathToBakImage = bakImagePath + StorageUtil.getImageFileName(url);
        

        if (FileUtil.exists(pathToSDCardImage)) {
            return pathToSDCardImage;
        }

        if (FileUtil.exists(pathToDataImage)) {
            return pathToDataImage;
        }
        
        if (FileUtil.exists(pathToBakImage)) {
            return pathToBakImage;
        }

        return null;
    }

    /**
     * Polls once a second while stopped is false. Whenever the last page is displayed, it posts
     * message 0 with a 2500 ms delay, and posts again on each poll while that page stays shown. An
     * exception from the check, or an interrupt during the sleep, ends the thread.
     */
    public void run() {
        while (!stopped) {
            try {
                if ((flipper.getDisplayedChild() + 1) == flipper.getChildCount()) {
                    Logger.info("welcome_run", "run sendEmptyMessageDelayed excute");
                    flipHandler.sendEmptyMessageDelayed(0, 2500);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
                return;
            }
        }
    }

    Handler flipHandler = new WelcomeFlipHandler(this);

    /**
     * Does nothing unless the flipper is currently flipping. Otherwise it ends the watcher
     * thread's loop and the auto flip, so the pages stop moving before openInfoPage runs.
     */
    final void stopFlipping() {
        if (flipper != null && flipper.isFlipping()) {
            stopped = true;
            flipper.setAutoStart(false);
            flipper.stopFlipping();
        }
    }

    /**
     * Uses the displayed child index as an index into imageInfos, which matches only while no
     * placeholder is shown. Opens CommonWebPage with that page's link and the bookstore title
     * icon, then ends the welcome through the listener.
     */
    final void openInfoPage() {
        int currentItem = flipper.getDisplayedChild();
        Intent intent = new Intent(context, CommonWebPage.class);
        intent.putExtra("URL", ((ImageAdsInfo) imageInfos.get(currentItem)).getLinkUrl());
        intent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
        context.startActivity(intent);
        listener.onFinish("1");
    }

    /**
     * Stops the flipper and the thread loop, clears the image list and detaches the flipper before
     * freeing what the pages hold. The placeholder only has its background cleared. Image pages
     * have their decoded bitmaps recycled, and the pages are removed right after so no recycled
     * bitmap is drawn.
     */
    public void destroy() {
        flipper.setAutoStart(false);
        flipper.stopFlipping();
        if (flipThread != null) {
            stopped = true;
            flipThread = null;
        }
        if (imageInfos != null) {
            imageInfos.clear();
            imageInfos = null;
        }
        this.removeAllViews();
        if (flipper != null) {
            if (placeholderShown) {
                View flipperItem = flipper.getChildAt(0);
                if (flipperItem != null) {
                    flipperItem.setBackgroundDrawable(null);
                }
            } else {
                int size = flipper.getChildCount();
                for (int i = 0; i < size; i++) {
                    View flipperItem = flipper.getChildAt(i);
                    ImageView imageView = (ImageView) flipperItem
                            .findViewById(R.id.welcome_first_picture);
                    if (imageView != null && imageView.getDrawable() != null) {
                        Bitmap b = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        if (b != null && !b.isRecycled()) {
                            b.recycle();
                        }
                    }
                }
            }
            flipper.removeAllViews();
            flipper.setBackgroundDrawable(null);
            flipper = null;
        }
        context = null;
        listener = null;
        inflater = null;
        gestureDetector = null;
        if (flipHandler != null) {
            // Drops any message 0 the watcher thread has already queued, so it does not arrive
            // after teardown.
            flipHandler.removeMessages(0);
            flipHandler = null;
        }
        System.gc();
    }

}
