package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.database.DownloadDataManager;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.download.BookDownloader;
import com.obletec.bplusc.localbook.callback.ProgressListener;
import com.obletec.bplusc.localbook.model.ChapterData;
import com.obletec.bplusc.localbook.model.ChapterResource;
import com.obletec.bplusc.presenter.model.ChapterInfo2Rsp;
import com.obletec.bplusc.reader.ChapterListViewBook;
import com.obletec.bplusc.reader.ReaderCallback;
import com.obletec.bplusc.reader.ScrollLayout;
import com.obletec.bplusc.reader.book.booknote.BookNoteController;
import com.obletec.bplusc.reader.page.ReaderPage;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.ImageDownloadTask;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;
import com.obletec.bplusc.view.BookInfo;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.RecommendBookAdapter;
import com.obletec.bplusc.view.RecommendListView;
import com.network.http.request.NetworkRequest;
import com.network.http.request.RequestQueue;
import com.neusoft.reader.ui.pageflip.PageFlipType;
import com.neusoft.reader.ui.pageflip.PageFlipWidget;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 翻页阅读图书类 */
public class BookReader extends CMActivity implements View.OnClickListener,
        ReaderCallback {

    /** 图书Id */
    public static String contentId = null;

    /** 当前章节Id */
    public static String chapterId = null;

    public static String bookName2 = null;

    public static String appTag = BookReader.sPackageName;

    private ChapterInfo2Rsp chapterInfo;

    /** 当前-章节 */
    ChapterInfo2Rsp currentChapter;

    ChapterInfo2Rsp chapterBufferA;

    ChapterInfo2Rsp cachedRsp;

    /** 当前-显示页面 */
    ReaderPage currentPage;

    BookLoader cacheLoader;

    int chapterIndex;

    private Toast toast;

    float flipProgress;

    /** 手指触摸-开始高度 */
    float touchStartY;

    boolean isLoadingFlag;

    private int lastPageIndex;

    boolean hasPendingLoad;

    int pageCount;

    PageFlipWidget pageFlipWidget;

    /** 主文本内容控件 */
    ContentDisplayView contentDisplayView;

    PullAddBookMarkView bookmarkView;

    Rect displayRect;

    /** 图书信息 */
    private DownloadData bookDbHelper;

    ScrollLayout readerBottomBar;

    /** 书籍目录 */
    ChapterListViewBook chapterListView;

    private ArrayList bookMarkList;

    /** 读完推荐 */
    ReadFinishDialog finishDialog;

    /** 推荐列表 */
    private RecommendListView recommendListView;

    /** 推荐适配 */
    private RecommendBookAdapter recommendAdapter;

    /** 推荐语请求地址 */
    private String currentFontPath;

    /** 等待中的推荐语请求数 */
    int fontSizeIndex;

    /** 读完缓存-章节Id */
    String chapterUrl;

    /** 读完缓存-图书名称 */
    String bookUrl;

    /** 读完缓存-封面路径 */
    String coverUrl;

    /** 读完缓存-图书Id */
    String contentUrl;

    /** 解析得到的contentID */
    String shareUrl;
    
    /** 笔记管理 */
    private NoteManager noteManager;

    /** 笔记管理 */
    private BookNoteController bookNoteManager;

    List bookNotes;

    private boolean isTtsPaused;

    /** 阅读工具栏 */
    public ReaderToolsBar toolsBar;

    /** 图书来源（在线，本地，分卷） */
    BookSourceType readerMode;

    private boolean finishOnExit = false;

    private boolean downloadFlag = false;

    public boolean autoPlay = false;

    private Dialog progressDialog = null;

    LoadingDialog loadingDialog = null;

    BookFlipAnimationLayout flipLayout = null;

    protected Thread loadThread = null;

    /** 卷Id */
    String fascicleId = null;

    String authorName = null;

    private String cachedCoverPath = null;

    private LinkedList pageHistory = new LinkedList();

    private LinkedList pendingHistory = new LinkedList();

    /** 等待中的章节Id */
    LinkedList pendingChapterIds = new LinkedList();

    /** 本地图书数据源 */
    private BookDownloader chapterRequester = null;

    /** 章节资源所在目录 */
    private String bookOrigin = null;

    boolean hasSubscribed = false;

    String logTag = "BookReader";

    /** 当前章节数 */
    private int chapterNumber;

    /** 当前显示的章节Id */
    String displayChapterId;

    int chapterOffset;

    /** 字符偏移 */
    int charOffset;

    private GestureDetector gestureDetector;

    private boolean doubleTapEnabled;

    boolean isLoading;

    /** 阅读请求状态 */
    ReaderState readState;

    boolean hasFlipFinished;

    boolean bookmarkInitDone;

    private boolean checkCache;

    private boolean isFontLoaded;

    boolean isTimerRunning;

    private boolean activityAlive;

    private boolean isPaging;

    /** 推荐书籍列表 */
    List recommendBooks;

    boolean isSpeakingPending;

    private Handler bookmarkHandler2;

    private Handler speechHandler;

    private Handler handler;

    private ProgressListener shareHelper;

    private Handler delayHandler;

    //**********************************************************************************************//

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean bReturn = false;
        if (this.bookmarkInitDone) {
            this.isTimerRunning = false;
            if (this.currentChapter == null) {
                bReturn = true;
            } else if (this.hasFlipFinished
                    && (this.chapterListView == null || !this.chapterListView.isListShowing())
                    && (this.noteManager == null || !this.noteManager.handleTouchEvent(ev))) {

                // 工具栏隐藏且不在选择模式时，先交给当前页面处理
                if (!this.isLoading && this.toolsBar.isToolbarHidden()
                        && this.pageFlipWidget.isFlipFinished()
                        && !this.readerBottomBar.isOpened() && !this.bookmarkView.isPulling()
                        && this.currentPage != null && this.currentPage.getGestureDetector() != null) {
                    this.isTimerRunning = this.currentPage.getGestureDetector().onTouchEvent(ev);

                    if (this.isTimerRunning) {
                        if (this.pageFlipWidget != null) {
                            this.pageFlipWidget.resetTouchState();
                        }
                        return bReturn;
                    }
                }

                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    if (this.pageFlipWidget != null) {
                        this.pageFlipWidget.resetTouchState();
                    }

                    int point_x = (int) ev.getX();
                    int point_y = (int) ev.getY();

                    if (!this.toolsBar.isToolbarHidden() && !this.toolsBar.containsPoint(point_x, point_y)
                            || this.readerBottomBar.isOpened()) {
                        this.readerBottomBar.setSlideEnabled(true);
                        this.chapterListView.setVisibility(0);
                    } else {
                        this.readerBottomBar.setSlideEnabled(false);
                        this.chapterListView.setVisibility(8);
                    }
                }

                if (this.isLoading && !this.contentDisplayView.handleSelectionTouch(ev)) {

                    int x = (int) ev.getRawX();
                    int y = (int) ev.getRawY();
                    switch (ev.getAction()) {
                        case 0:
                            this.lastPageIndex = this.contentDisplayView.findCursorAt(x, y);
                            if (this.lastPageIndex == -1) {
                                this.setNightMode(false);
                                return true;
                            }
                            this.contentDisplayView.setActiveCursor(this.lastPageIndex);
                            break;
                        case 2:
                            if (this.isLoadingFlag) {
                                if ((y - this.touchStartY > 10.0F)
                                        || (x - this.flipProgress > 10.0F))
                                    this.lastPageIndex = 1;
                                else if ((this.touchStartY - y > 10.0F)
                                        || (this.flipProgress - x > 10.0F))
                                    this.lastPageIndex = 0;
                                else {
                                    this.lastPageIndex = -1;
                                }
                                if (this.lastPageIndex != -1) {
                                    this.contentDisplayView.setActiveCursor(this.lastPageIndex);
                                    ev.setAction(0);
                                    this.isLoadingFlag = false;
                                }
                            }
                            break;
                        default:
                            this.lastPageIndex = -1;
                            break;
                    }
                } else {
                    this.gestureDetector.onTouchEvent(ev);
                }

                if (this.delayHandler != null) {
                    this.delayHandler.removeMessages(3);
                }
                bReturn = super.dispatchTouchEvent(ev);
            }
        }

        return bReturn;
    }

    //**********************************************************************************************//

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult = true;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (this.noteManager != null && this.noteManager.isShowing() ||
                        (this.progressDialog == null || !this.progressDialog.isShowing()) &&
                        (this.loadingDialog == null || !this.loadingDialog.isDialogShowing()) &&
                        (this.flipLayout == null || !this.flipLayout.isAnimating()) &&
                        (!AppSettings.isVolumeKeyFlipEnabled() || !this.isTtsPaused ||
                        this.toolsBar == null || !toolsBar.isToolbarHidden() || this.readerBottomBar.isOpened())) {
                    break;
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (this.noteManager != null && this.noteManager.isShowing() ||
                        (this.progressDialog == null || !this.progressDialog.isShowing()) &&
                        (this.loadingDialog == null || !this.loadingDialog.isDialogShowing()) &&
                        (this.flipLayout == null || !this.flipLayout.isAnimating()) &&
                        (!AppSettings.isVolumeKeyFlipEnabled() || !this.isTtsPaused ||
                        this.toolsBar == null || !toolsBar.isToolbarHidden() || this.readerBottomBar.isOpened())) {
                    break;
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (this.toolsBar != null && this.toolsBar.isPopupShowing()) {
                    this.toolsBar.dismissPopup();
                }
                if (this.progressDialog != null && this.progressDialog.isShowing() ||
                        this.loadingDialog != null && this.loadingDialog.isDialogShowing()) {
                    hideProgressDialog();
                    this.displayChapterId = null;
                    if (this.currentChapter == null) {
                        this.readState = ReaderState.EStop;
                        finish();
                    }
                    return true;
                } else {
                    if (this.isLoading) {
                        this.setNightMode(false);
                        return true;
                    } else {
                        this.doubleTapEnabled = true;
                        return true;
                    }
                }
            default:
                break;
        }

        bResult = super.onKeyDown(keyCode, event);

        return bResult;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean bResult = true;
        if (this.hasPendingLoad) {
            if (this.hasSubscribed || this.isSpeakingPending) {
                this.isTtsPaused = true;
            } else {
                this.isTtsPaused = false;
            }
        } else {
            this.isTtsPaused = true;
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (getCurrentFocus() != null)
                    getCurrentFocus().clearFocus();
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (this.noteManager != null && this.noteManager.isShowing()) {
                    break;
                }
                if (this.progressDialog != null && this.progressDialog.isShowing()
                        || this.loadingDialog != null && this.loadingDialog.isDialogShowing()
                        || this.flipLayout != null && this.flipLayout.isAnimating()) {
                    return true;
                }
                if (AppSettings.isVolumeKeyFlipEnabled() && this.isTtsPaused
                        && this.toolsBar != null && this.toolsBar.isToolbarHidden()
                        && !this.readerBottomBar.isOpened() && !this.bookmarkView.isAdding()) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        pageFlipWidget.flipPage(PageFlipType.PRE_PAGE);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (this.noteManager != null && this.noteManager.isShowing()) {
                    break;
                }
                if (this.progressDialog != null && this.progressDialog.isShowing()
                        || this.loadingDialog != null && this.loadingDialog.isDialogShowing()
                        || this.flipLayout != null && this.flipLayout.isAnimating()) {
                    return true;
                }
                if (AppSettings.isVolumeKeyFlipEnabled() && this.isTtsPaused
                        && this.toolsBar != null && this.toolsBar.isToolbarHidden()
                        && !this.readerBottomBar.isOpened() && !this.bookmarkView.isAdding()) {
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        pageFlipWidget.flipPage(PageFlipType.NEXT_PAGE);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if (this.flipLayout != null && this.flipLayout.isAnimating()
                        || this.noteManager != null && this.noteManager.isShowing()
                        || event.getAction() != KeyEvent.ACTION_UP
                        || this.isLoading
                        || this.readerBottomBar.isOpened()) {
                    return true;
                }
                if (this.toolsBar.getVisibility() != 0) {}
                this.toolsBar.toggle();
                return true;
            default:
                break;
        }
        bResult = super.dispatchKeyEvent(event);
        return bResult;
    }

    public ArrayList getBookMarkList() {
        return bookMarkList;
    }

    public RecommendBookAdapter getRecommendAdapter(){
        return this.recommendAdapter;
    }

    //**********************************************************************************************//

    /**
     * 缓存推荐图片
     */
    private void cacheCoverImage(String url){
        String strFileName = StorageUtil.getImageFileName(url);

        if(strFileName != null){
            String strImageFilePath = StorageUtil.getImagePath() + strFileName;
            if (!FileUtil.exists(strImageFilePath)) {
                if (NetworkManager.getInstance().isNetworkAvailable()) {
                    new ImageDownloadTask(this).execute(new String[]{url, strImageFilePath});
                }
            }
        }
    }

    /** 解析Recommend书籍 */
    protected void parseRecommendBooks(String strJson) {
        this.recommendBooks = new ArrayList<BookInfo>();
        String strTemp = strJson;

        // 去掉jsonp回调的包装
        if ((strJson != null) && (7 < strJson.length())) {
            strTemp = strJson.substring(7, strJson.length() - 1);
        }
        try {
            JSONObject jsonObject = new JSONObject(strTemp);
            JSONArray jsonArrBooks = jsonObject.getJSONArray("books");
            if (jsonArrBooks != null) {
                Logger.d("recommend_debug", "" + jsonArrBooks.length());
                for (int i = 0; i < jsonArrBooks.length(); ++i) {
                    JSONObject jsonBook = jsonArrBooks.getJSONObject(i);

                    if (jsonBook != null) {
                        BookInfo bookInfo = new BookInfo();

                        if (!jsonBook.isNull("bookid")) {
                            String strBookId = jsonBook.getString("bookid");
                            bookInfo.setBookId(strBookId);
                        }

                        if (!jsonBook.isNull("cover_180_240")) {
                            String strBookCover = jsonBook.getString("cover_180_240");
                            bookInfo.setCover(strBookCover);
                            cacheCoverImage(jsonBook.getString("cover_180_240"));
                        }

                        if(!jsonBook.isNull("booknm")) {
                            String strBookName = jsonBook.getString("booknm");
                            bookInfo.setBookName(strBookName);
                        }

                        if(!jsonBook.isNull("co_percent")) {
                            String strBookDifficult = jsonBook.getString("co_percent");
                            bookInfo.setPercent(strBookDifficult);
                        }

                        this.recommendBooks.add(bookInfo);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(this.finishDialog != null && this.finishDialog.isShowing() &&
                this.recommendBooks != null && this.recommendBooks.size() != 0) {
           this.recommendAdapter.setBooks(this.recommendBooks, this.bookmarkHandler2);
        }
    }


    public void saveSingleBookCache(){
        String finishedBookcontent = "{\"ContentName\":\"" + bookUrl + "\",\"ContentId\":\"" + contentUrl + "\",\"ChapterId\":\"" + chapterUrl + "\",\"CoverPath\":\"" + coverUrl + "\"}";
        Logger.d("reader_debug", "{\"ContentName\":\"" + bookUrl + "\",\"ContentId\":\"" + contentUrl + "\",\"ChapterId\":\"" + chapterUrl + "\",\"CoverPath\":\"" + coverUrl + "\"}");
        //存放缓存图书
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            String fileDirPath =  Environment.getExternalStorageDirectory().getPath()+"/obletecCache";
            //如果cmreadCache文件夹不存在，创建文件夹
            File fileDir = new File(fileDirPath);
            if(!fileDir.exists()){
                fileDir.mkdirs();
            }
            //文件路径
            String finishedBookfilePath = fileDirPath + "/singlebook.txt";
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(finishedBookfilePath)), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                if (writer != null) {
                    writer.write(finishedBookcontent);
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveRecommendBooksCache(){
        //将推荐列表保存到本地
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //先删除这个txt
            String fnamePath = Environment.getExternalStorageDirectory().getPath()+"/obletecCache/singlebook.txt";
            File fdir = new File(fnamePath);
            if (fdir.exists()){
                fdir.delete();
            }
        }
        for(int i=0;i<recommendBooks.size();i++){
            if ( i < 0 || i >= 3 ){
                break;
            }
            String finishedBookcontent = "{\"ContentName\":\"" + ((BookInfo)recommendBooks.get(i)).getBookName() + "\",\"ContentId\":\"" + ((BookInfo)recommendBooks.get(i)).getBookId() + "\",\"ChapterId\":\"" + ((BookInfo)recommendBooks.get(i)).getChapterId() + "\",\"CoverPath\":\"" + ((BookInfo)recommendBooks.get(i)).getCoverPath() + "\"}";
            Logger.d("reader_debug", "{\"ContentName\":\"" + ((BookInfo)recommendBooks.get(i)).getBookName() + "\",\"ContentId\":\"" + ((BookInfo)recommendBooks.get(i)).getBookId() + "\",\"ChapterId\":\"" + ((BookInfo)recommendBooks.get(i)).getChapterId() + "\",\"CoverPath\":\"" + ((BookInfo)recommendBooks.get(i)).getCoverPath() + "\"}");

            //存放缓存多本图书
            if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                return;
            }
            String fileDirPath =  Environment.getExternalStorageDirectory().getPath()+"/obletecCache";
            //如果cmreadCache文件夹不存在，创建文件夹
            File fileDir = new File(fileDirPath);
            if(!fileDir.exists()){
                fileDir.mkdirs();
            }
            //文件路径
            String finishedBookfilePath = fileDirPath + "/singlebook.txt";
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(finishedBookfilePath), true), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                if (writer != null) {
                    writer.write(finishedBookcontent);
                    writer.newLine();
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求推荐书籍
     */
    private void requestRecommendBooks() {
        String bookId = contentId;
        String requestUrl = String.format("http://recommend-api.example:8088/realpub/prsinterface/get?prtype=8&token=YOUR_TOKEN&msisdn=%s&bid=%s&page_id=1&page_booknum=10&jsonpcallback=jsonp1",
                AppSettings.getMsisdn(), bookId);

        Logger.d("recommend_debug", "requestUrl = " + requestUrl);
        NetworkRequest r = null;
        r = new NetworkRequest(209, requestUrl,
                bookmarkHandler2);
        RequestQueue.getInstance().addRequest(r);
    }

    //**********************************************************************************************//

    /** 请求-获取推荐语 */
    private void requestRecommendWords(String bookId) {
        currentFontPath = buildRecommendUrl(
                "http://wap-portal.example/rbc/p/recommend.jsp?vt=9", bookId);
        sendRecommendWordsRequest(currentFontPath);
    }

    /** 请求-获取推荐语 */
    private void requestRecommendWords(String bookId, int fontCount) {
        currentFontPath = buildRecommendUrl(
                "http://wap-portal.example/rbc/p/recommend.jsp?vt=9", bookId);
        sendRecommendWordsRequest(currentFontPath, fontCount);
    }

    /** 生成推荐请求URL */
    private String buildRecommendUrl(String interfaceUrl, String strBookId) {
        String requestUrl = interfaceUrl + "&bid=" + strBookId;
        requestUrl += "&tokenid=" + AppConfig.getSessionToken();

        return requestUrl;
    }

    /** 发送推荐语请求，无网络时提示并退出 */
    private void sendRecommendWordsRequest(String fontPath) {
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(this,
                    AppConfig.getServerResponseMessage("-1"), 0).show();
            finish();
            return;
        }

        this.fontSizeIndex += 1;

        NetworkRequest r = new NetworkRequest(
                118, fontPath,
                this.speechHandler);
        RequestQueue.getInstance().addRequest(r);

        Logger.d(this.logTag, "getRecommWords mWaitingRequestCount = "
                + this.fontSizeIndex);
    }

    /** 发送推荐语请求，无网络时提示并退出 */
    private void sendRecommendWordsRequest(String fontPath,int fontSize) {
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(this,
                    AppConfig.getServerResponseMessage("-1"), Toast.LENGTH_SHORT)
                    .show();
            finish();
            return;
        }

        this.fontSizeIndex += 1;

        NetworkRequest r = new NetworkRequest(
                118, fontPath,
                this.handler);
        RequestQueue.getInstance().addRequest(r);

        Logger.d(this.logTag, "getRecommWords mWaitingRequestCount = "
                + this.fontSizeIndex);
    }

    //**********************************************************************************************//

    /**
     * 解析返回值(contentID&ChapterId)
     */
    private String parseChapterInfoJson(String strJson) {
        String strChapterId = null;

        try {
            Logger.d(this.logTag, "praseJson json = " + strJson);

            if (!StringUtils.isEmpty(strJson)) {
                JSONObject jsonschemaObj = new JSONObject(strJson);
                if (!jsonschemaObj.isNull("chapterID")) {
                    strChapterId = jsonschemaObj.getString("chapterID");
                    Logger.d(this.logTag, "praseJson chapterid = " + strChapterId);
                }
                if (!jsonschemaObj.isNull("contentID")) {
                    this.shareUrl = jsonschemaObj.getString("contentID");
                    Logger.d("reader_debug", "mcontentID json is:" + this.shareUrl);

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strChapterId;
    }

    //**********************************************************************************************//

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean bResult = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (this.noteManager != null && this.noteManager.isShowing() ||
                        (this.progressDialog == null || !this.progressDialog.isShowing()) &&
                        (this.loadingDialog == null || !this.loadingDialog.isDialogShowing()) &&
                        (this.flipLayout == null || !this.flipLayout.isAnimating()) &&
                        (!AppSettings.isVolumeKeyFlipEnabled() || !this.isTtsPaused ||
                        this.toolsBar == null || !toolsBar.isToolbarHidden() || this.readerBottomBar.isOpened())) {
                    break;
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (this.noteManager != null && this.noteManager.isShowing() ||
                        (this.progressDialog == null || !this.progressDialog.isShowing()) &&
                        (this.loadingDialog == null || !this.loadingDialog.isDialogShowing()) &&
                        (this.flipLayout == null || !this.flipLayout.isAnimating()) &&
                        (!AppSettings.isVolumeKeyFlipEnabled() || !this.isTtsPaused ||
                        this.toolsBar == null || !toolsBar.isToolbarHidden() || this.readerBottomBar.isOpened())) {
                    break;
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (this.doubleTapEnabled) {
                    this.doubleTapEnabled = false;
                    if (this.noteManager != null && this.noteManager.handleKeyEvent(event)) {
                        return true;
                    } else if ((this.toolsBar != null) &&
                            (!this.toolsBar.isToolbarHidden()) &&
                            (this.readerBottomBar != null) &&
                            (!this.readerBottomBar.isOpened())) {
                        this.toolsBar.toggle();
                        return true;
                    } else if ((this.readerBottomBar != null) &&
                            (this.readerBottomBar.isOpened())) {
                        this.readerBottomBar.close();
                        return true;
                    } else {
                        this.handleReadFinish();
                        return true;
                    }
                }
                return true;
            default:
                break;
        }
        bResult = super.onKeyUp(keyCode, event);

        return bResult;
    }

    final void handleReadFinish(){
        //有网络时
        if(NetworkManager.getInstance().isNetworkAvailable() && this.bookmarkInitDone) {
            showRecommendDialog();

            //没有推荐数据时
            if(this.recommendBooks == null || this.recommendBooks != null && this.recommendBooks.size() == 0) {
                Logger.d("recommend_debug", "finishRead getRecommendBooks");
                //获取推荐数据
                requestRecommendBooks();
            }
            //有推荐数据且对话框显示时
            else if(this.recommendBooks != null && this.recommendBooks.size() != 0 && this.finishDialog != null && this.finishDialog.isShowing()){
                this.recommendAdapter.setBooks(this.recommendBooks, this.bookmarkHandler2);
                this.finishDialog.setLoading(false);
            }
        }
        else{
            this.broadcastOrderNum();
        }
    }

    private void showRecommendDialog(){
        if(this.recommendListView == null) {
            this.recommendListView = new RecommendListView(this);
            this.recommendListView.setOnItemClickListener(new RecommendItemClickListener(this));
            //添加adapter
            this.recommendAdapter = new RecommendBookAdapter(this);
            this.recommendListView.setRecommendAdapter(this.recommendAdapter);
        }

        if(this.finishDialog == null) {
            this.finishDialog = new ReadFinishDialog(this);
            this.finishDialog.setRecommendListView(this.recommendListView);
            this.finishDialog.setOnFinishReadingClickListener(new FinishReadingClickListener(this))
                    .setOnDesktopClickListener(new DesktopClickListener(this))
                    .setOnBackClickListener(new BackClickListener(this))
                    .setOnCancelClickListener(new FinishDialogCancelListener(this));
        }
        this.finishDialog.show();
        this.finishDialog.showLoading();
    }

    //**********************************************************************************************//

    /** 判断图书来源（在线/本地/分卷）后开始获取数据 */
    final void initBookSource() {
        this.isFontLoaded = false;
        BookSourceType sourceType = BookSourceType.ONLINE;
        this.bookDbHelper = DownloadDataManager.getInstance().queryDownloadData(contentId);
        if (this.bookDbHelper != null) {
            if (this.fascicleId != null && this.displayChapterId == null) {
                sourceType = BookSourceType.ONLINE;
            } else if (!StringUtils.isEmpty(this.bookDbHelper.filePath)) {
                File file = new File(this.bookDbHelper.filePath);
                if (!this.finishOnExit && file.exists() && this.bookDbHelper.downloadState == 3) {
                    this.chapterRequester = new BookDownloader(this.bookDbHelper.filePath, this.shareHelper, this);
                    sourceType = BookSourceType.LOCAL_NORMAL;
                    this.chapterRequester.open();
                    this.chapterRequester.setDecryptKey(getDecryptKey());
                    this.checkCache = shouldCheckCache();
                    if (this.bookDbHelper.lastChapterOrder == -1 && this.displayChapterId == null) {
                        this.isFontLoaded = true;
                    }
                }
            } else if (this.bookDbHelper.fascicleList.size() > 0 && this.fascicleId == null) {
                this.chapterRequester = new BookDownloader(this.bookDbHelper, this.shareHelper, this);
                sourceType = BookSourceType.LOCAL_FASCICLE;
            } else {
                sourceType = BookSourceType.ONLINE;
                if (this.activityAlive) {
                    Logger.d(this.logTag, "zxc time_bookReadOnlineLoad start");
                    this.activityAlive = false;
                    this.isPaging = true;
                }
            }
        } else if (this.activityAlive) {
            Logger.d(this.logTag, "zxc time_bookReadOnlineLoad start");
            this.activityAlive = false;
            this.isPaging = true;
        }
        this.readerMode = sourceType;
        if (this.cacheLoader != null) {
            this.cacheLoader.setBookSource(this.readerMode, this.chapterRequester);
        }
        startDataFetching();
    }

    final void startDataFetching() {
        int minOffset = 0;
        Logger.d(this.logTag, "BookReader.startDataFetching() entered");
        if (this.flipLayout == null || !this.flipLayout.isShown()) {
            showProgressDialog();
        }
        this.readState = ReaderState.EWaitingData;
        if (this.readerMode != BookSourceType.ONLINE) {
            this.chapterOffset = 0;
            this.chapterListView.setBookSource(this.chapterRequester, this.readerMode);
            Logger.d(this.logTag, "BookReader.startDataFetching() retrieving data from MEB, chapterID=" + this.displayChapterId);
            this.chapterRequester.requestChapter(this.displayChapterId, 100);
        } else if (this.displayChapterId == null && this.fascicleId != null && this.fascicleId.trim().length() > 0) {
            requestFascicleChapterList();
        } else if (this.displayChapterId != null && this.displayChapterId.trim().length() > 0) {
            Logger.d(this.logTag,
                    "BookReader.startDataFetching() requesting data from server, chapterID=" + this.displayChapterId
                    + ", pageOrder=" + this.chapterOffset + ", mCharacterOffset=" + this.charOffset);
            this.chapterOffset = -2;
            this.charOffset = this.charOffset >= 0 ? this.charOffset : minOffset;
            requestChapterContent(this.displayChapterId, this.chapterOffset, this.charOffset, true);
        } else if (this.displayChapterId == null && this.fascicleId == null && !this.bookmarkInitDone) {
            Toast.makeText(this, com.norvovik.client.R.string.download_complete_file_lost_alert_msg, 1).show();
            finish();
        }
    }

    /** 本地章节数据返回：100为当前章节，101和其他为预读章节 */
    private void onChapterDataReceived(ChapterData chapterData, int requestType) {
        this.bookOrigin = null;
        if (chapterData != null) {
            if (chapterData.chapterId != null && !this.pendingChapterIds.isEmpty()) {
                this.pendingChapterIds.remove(chapterData.chapterId);
            }
            try {
                String resourcePath = ((ChapterResource) chapterData.resources.elementAt(0)).path;
                this.bookOrigin = resourcePath.substring(0, resourcePath.lastIndexOf("/") + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (100 == requestType) {
                if (this.chapterInfo == null) {
                    this.chapterInfo = new ChapterInfo2Rsp();
                }
                fillChapterInfo(this.chapterInfo, chapterData);
                String currentId;
                if (chapterData.chapterId == null) {
                    currentId = "";
                } else {
                    currentId = chapterData.chapterId;
                }
                chapterId = currentId;
                this.displayChapterId = currentId;
                this.chapterNumber = chapterData.chapterIndex + 1;
                onCurrentChapterLoaded();
                if (this.chapterListView != null && this.currentChapter != null) {
                    this.chapterListView.setCurrentChapter(this.currentChapter.getChapterId(), this.currentChapter.chapterName);
                }
            } else if (101 == requestType) {
                if (this.chapterBufferA == null) {
                    this.chapterBufferA = new ChapterInfo2Rsp();
                }
                fillChapterInfo(this.chapterBufferA, chapterData);
                if (this.displayChapterId != null && this.displayChapterId.equalsIgnoreCase(chapterData.chapterId)) {
                    refreshChapterDisplay();
                }
            } else {
                if (this.cachedRsp == null) {
                    this.cachedRsp = new ChapterInfo2Rsp();
                }
                fillChapterInfo(this.cachedRsp, chapterData);
                if (this.displayChapterId != null && this.displayChapterId.equalsIgnoreCase(chapterData.chapterId)) {
                    refreshChapterDisplay();
                }
            }
        }
    }

}
