/*
 * Displays notes fetched from the server in an expandable list wrapped in a PullRefreshLayout,
 * grouped by contentId, with confirmation dialogs for deleting and a menu-key float menu.
 * requestNotes sends a paged NoteListRequest whose reply reaches onNoteResponse through
 * requestHandler. On success, onNoteResponse passes the data to onNotesLoaded, which calls
 * parseNotes to fill noteGroups and then rebuilds the footer, the adapter and the empty view.
 * Shared flags steer the flow: requesting blocks overlapping requests, and firstPageMode makes
 * parsing start from an empty list. firstLoad picks the loading hint and decides whether a failure
 * closes a NoteBookActivity host, and deleteType picks the message after a delete reply. The
 * static sInstance is set while the view is alive and cleared by onDestroy or clear, and replies
 * that arrive after that are ignored.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.layout.ErrorDialogManager;
import com.obletec.bplusc.presenter.NoteListRequest;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;
import com.obletec.bplusc.reader.book.booknote.BookNote;
import com.obletec.bplusc.reader.book.booknote.NoteGroup;
import com.obletec.bplusc.reader.book.ShareDialog;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.reader.ui.ReaderDialog;
import com.obletec.bplusc.reader.ui.mainscreen.BaseMainScreenView;
import com.obletec.bplusc.reader.ui.mainscreen.LoadingCallback;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.BitmapUtil;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.ScreenUtil;
import com.obletec.bplusc.view.ToolbarMenuConfig;
import com.norvovik.client.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 笔记管理界面
 */
public class MySpaceNoteView extends BaseMainScreenView implements View.OnCreateContextMenuListener,PullRefreshListener{
    
    /**
     * Context passed to the constructor; it inflates the delete dialog, hosts the note dialog and,
     * when it is a NoteBookActivity, is finished on first-load failures.
     */
    Context hostContext;

    private final String tag = "MySpaceNote";

    /* 列表相关 */
    BlockExpandableListView listView = null;
    
    private NoteExpandableAdapter adapter;

    private ImageView emptyView = null;

    private LinearLayout footerView = null;

    private TextView moreButton = null;

    /* 数据相关 */
    boolean requestBusy = false;
    /**
     * Read only when a session error rolls back pageIndex; every shown path sets it to false.
     */
    boolean pendingLoad = false;
    /**
     * Becomes true after a successful parse and false when a success reply carries no data.
     */
    boolean hasLoaded = false;

    /**
     * While true, parseNotes clears noteGroups before adding, and onNotesLoaded rebuilds the
     * footer and resets the adapter.
     */
    boolean firstPageMode = false;

    /**
     * Guards requestNotes against sending a second list request before the first reply is handled.
     */
    boolean requesting = false; // 标志正在发送请求
    boolean skipEmptyHint = false; // 纠正标志，加载完毕后的显示引导内容

    /**
     * True until the first onNotesLoaded; selects the login-style loading hint and lets failures
     * close a NoteBookActivity host.
     */
    boolean firstLoad = true;
    /**
     * Set by pullRefreshStart so requestNotes skips its own loading hint; cleared by
     * setLoadingVisible.
     */
    private boolean pullRefreshing = false;

    /**
     * Stays -1 until a list reply is parsed; initFloatMenu treats -1 and 0 alike and disables menu
     * item 2.
     */
    private int totalCount = -1;

    /**
     * One-based page number; requestNotes turns it into the first record index.
     */
    int pageIndex = 0;
    
    /* 删除工作的区分*/
    int deleteType = 0;
    /**
     * deleteType takes these values, plus 3 for deleting a single note, and the funcID 90 reply
     * branch reads it to pick the success toast.
     */
    private final int TYPE_NONE = 0;
    private final int TYPE_NOTE = 1;
    private final int TYPE_BOOK = 2;
    
    /**
     * Sent as count and noteCount in every list request.
     */
    private final int PAGE_SIZE = 10;
    private final int MAX_NOTE_COUNT = 100;
    
    // 数据变量
    ArrayList noteGroups = new ArrayList();

    // 样式变量
    private LayoutInflater inflater;

    private View rootView;

    private Bitmap emptyBitmap;

    private NoteListRequest noteRequest;

    LoadingDialog deleteDialog;
    // 错误信息处理框
    private ErrorDialogManager errorDialog;

    com.obletec.bplusc.presenter.NoteDeletePresenter presenter;

    // 单例
    private static MySpaceNoteView sInstance;

    // 加载中
    private LoadingCallback loadingHint = new LoadingCancelCallback(this);

    ShareDialog bookDataManager;
    /**
     * Holds a note for subclasses or callers; nothing in this class assigns it.
     */
    protected BookNote currentNote;

    /**
     * 构造
     * @param parent
     * @param data 数据
     */
    public MySpaceNoteView(SuperAbstractActivity parent, HashMap data)
    {
        // The same activity serves as both constructor arguments of the base view.
        super(parent, parent);
        try{
            // The flag is looked up by reflection so construction still goes on when the platform
            // lacks the field; both lookup exceptions are ignored on purpose.
            Field f = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
            mParent.getWindow().addFlags(f.getInt(null));
        }catch(NoSuchFieldException e){
        }catch(IllegalAccessException e){
        }        
            
        // initContentView must run before bindViews, because bindViews reads rootView and
        // inflater, which are created there.
        initContentView();

        bindViews();

        // Any children left by the base class are removed, so the pull layout wrapping rootView
        // and listView becomes the only child.
        removeAllViews();

        containerView = new PullRefreshLayout(mParent, rootView, listView, this);

        addView(containerView);
        // The list stays hidden until onNotesLoaded makes it visible, so an empty list is never
        // shown before the first reply.
        listView.setVisibility(View.GONE);
        listView.setOnGroupExpandListener(new NoteGroupExpandListener(this));
        hostContext = parent;
    }

    /**
     * Inflates the layout, registers this view as sInstance and starts paging at page 1. The
     * adapter receives noteGroups, and onNotesLoaded calls notifyDataSetChanged after parseNotes
     * changes that list.
     */
    private void initContentView() {
        AppSettings.init(mParent);

        inflater = LayoutInflater.from(mParent);
        rootView = inflater.inflate(R.layout.myspace_note, null);
        rootView.setBackgroundColor(getResources().getColor(
            R.color.myspace_note_item_bg_color));
        sInstance = this;
        
        // 初始化加载分页
        pageIndex = 1;
        adapter = new NoteExpandableAdapter(this, mParent, noteGroups);

    }

    /**
     * On every resume, leftover dialogs and hints are cleared and page one is fetched again, so
     * the list is reloaded whenever the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        resetLoadingState();
        reloadFirstPage();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Drops references to views, dialogs, menus and data, and clears sInstance so late replies are
     * ignored. noteGroups is cleared and nulled only when it is not empty; an empty list is kept.
     */
    @Override
    public void onDestroy() {
        sInstance = null;

        inflater = null;
        rootView = null;
        listView = null;
        emptyView = null;
        footerView = null;
        moreButton = null;

        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss2();
            }
            deleteDialog = null;
        }
        if (errorDialog != null) {
            errorDialog.reset();
            errorDialog = null;
        }

        windowManager = null;
        windowParams = null;

        adapter = null;
        if (noteGroups != null && !noteGroups.isEmpty()){
            noteGroups.clear();
            noteGroups = null;
        }

        if (floatWindow != null) {
            floatWindow.clearMenu();
            floatWindow = null;
        }

        if (floatWindowConfig != null) {
            floatWindowConfig.clearMenuItems();
            floatWindowConfig = null;
        }

        if (requestHandler != null)
            requestHandler = null;

        if (containerView != null) {
            containerView.release();
            containerView = null;
        }

        emptyBitmap = null;

        noteRequest = null;
        noteRequest = null;
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        // The delete progress dialog cannot be cancelled by the user; resetLoadingState and the
        // delete-error path dismiss it.
        deleteDialog = new LoadingDialog(mParent, false);
        deleteDialog.setMessage(mParent.getString(R.string.myspace_note_delete_dialog));
        deleteDialog.setCancelable(false);
        emptyView = (ImageView) rootView.findViewById(R.id.content_empty);
        listView = (BlockExpandableListView) rootView.findViewById(R.id.myspace_note_ex_list);

        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // setOverScrollMode exists only from API level 9, hence the version check.
        if (Build.VERSION.SDK_INT >= 9) {
            // overscroll
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // 设置ListView的底部
        footerView = (LinearLayout) inflater.inflate(R.layout.bookmark_more,
                null);
        // The footer's more button is the only trigger for loading further pages; onNotesLoaded
        // decides whether the footer is attached.
        moreButton = (TextView) footerView.findViewById(R.id.more);
        moreButton.setOnClickListener(new MoreClickListener(this));
        if (listView != null) {
            listView.setOnCreateContextMenuListener(this);
            listView.setOnGroupClickListener(new NoteGroupClickListener(this));
            listView.setOnChildClickListener(new NoteChildClickListener(this));
        }

        listView.setScrollingCacheEnabled(false);
    }

    /**
     * Clearing requesting here lets a first-page reload go out even while an earlier request is
     * still unanswered, so a reply to that older request can still arrive afterwards.
     */
    public void reloadFirstPage() {
        // 重新加载
        firstPageMode = true;
        pendingLoad = false;
        pageIndex = 1;
        requesting = false;
        requestNotes();
    }

    /**
     * 请求笔记列表
     */
    public void requestNotes() {
        // A second call while a request is outstanding does nothing; the flag is cleared by the
        // funcID 96 reply, the session-error branch or reloadFirstPage.
        if (requesting)
            return;

        skipEmptyHint = false;
        requestBusy = false;

        // When offline, no request is made, all loading UI is dismissed and the pull refresh is
        // finished.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            hideCancelView();
            hideLoadingState();
            setLoadingVisible(false);
            // If the first load fails for lack of network inside a NoteBookActivity, the user sees
            // a toast and the activity closes, since there is nothing to show.
            if (firstLoad && (hostContext != null) && (hostContext instanceof NoteBookActivity)) {
                Toast.makeText(mParent, mParent.getString(R.string.network_error_hint),
                        Toast.LENGTH_LONG).show();
                ((NoteBookActivity) hostContext).finish();
            }
        } else {

            hideLoadingFooter();
            // The first load shows the login-style hint; later loads show the normal hint unless a
            // pull refresh is already showing its own indicator.
            if (firstLoad) {
                showLogionLoadingHintView(loadingHint);
            } else if (!pullRefreshing) {
                showLoadingHint(loadingHint);
            }

            // 更新数据
            noteRequest = new NoteListRequest(mParent, requestHandler);
            Bundle bundle = new Bundle();
            // The start index is one-based: page 1 gives (1-1)*10+1 = 1, and page 3 gives
            // (3-1)*10+1 = 21.
            bundle.putInt("start", (pageIndex - 1) * PAGE_SIZE + 1);
            bundle.putInt("count", PAGE_SIZE);
            bundle.putInt("noteCount", MAX_NOTE_COUNT);

            noteRequest.sendRequest(bundle);
            // The flag is set only after sendRequest returns, so if that call throws, requests are
            // not blocked.
            requesting = true;
        }
    }

    /**
     * 展示ReaderDialog，同时包含了对“删除书籍”、“删除笔记”的确认提示
     * @param param 需要显示的提示的类型
     */
    private void showDeleteDialog(int param,final String contentId,final String noteId){
        
        // Picks the prompt text by param: TYPE_BOOK and TYPE_NOTE each have their own string, 3 is
        // the single-note delete reached from NOTEDELETE, and any other value leaves the text
        // empty.
        String title = "";
        switch(param){
            case TYPE_BOOK:
                title = mParent.getString(R.string.note_manager_delete_alert2);
                break;
            case TYPE_NOTE:
                title = mParent.getString(R.string.note_manager_delete_alert1);
                break;
            case 3:
                title = mParent.getString(R.string.note_manager_delete_alert3);
                break;
            default:
                title = "";
        }
            // Stored before the dialog opens so that the funcID 90 reply in onNoteResponse can
            // pick the matching success toast.
            deleteType = param;
         // 提示框标题
            LayoutInflater inflater = LayoutInflater.from(hostContext);
            View dialogView = inflater.inflate(R.layout.bookstore_dialog,
                    null);
            ((TextView) dialogView.findViewById(R.id.TitleText))
                    .setTextColor(ColorUtil.getColor(R.color.blue));

            // 提示框内容
            TextView dialogText = (TextView) dialogView.findViewById(R.id.DialogText);
            dialogText.setTextColor(ColorUtil.getColor(R.color.black));

            RelativeLayout checkBoxDialogLayout = (RelativeLayout) dialogView
                    .findViewById(R.id.DialogLinearLayout_checkbox);
            TextView dialogText_checkbox = (TextView) dialogView
                    .findViewById(R.id.DialogText_checkbox);
            dialogText_checkbox.setTextColor(ColorUtil.getColor(R.color.black));

            dialogText.setText(title);
            // The checkbox row of the shared dialog layout is not used for these prompts.
            checkBoxDialogLayout.setVisibility(View.GONE);
            ReaderDialog dialog = new ReaderDialog(hostContext, 0, 2);
            dialog.setTitleView(dialogView);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            Display d = dialog.getWindow().getWindowManager().getDefaultDisplay();
            lp.alpha = 0.95f;
            lp.dimAmount = 0.25f;
            // The dialog spans the full display width, sits at the bottom with a slide style, and
            // dims the screen behind it to 25%.
            lp.width = (int) (d.getWidth());
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mystyle);
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // The confirm listener receives the ids and deleteType, and both listeners hold the
            // dialog so they can dismiss it.
            dialog.setOkButton(R.string.button_confirm, new NoteDeleteClickListener(this,dialog,contentId,noteId,deleteType))
                    .setCancelButton(R.string.button_cancel, new CancelClickListener(this,dialog));

            dialog.show();
    }

    /**
     * The base refresh always runs, but the list is reloaded only when the network is up, so an
     * offline refresh leaves the current list as it is.
     */
    @Override
    public void refresh() {
        super.refresh();
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            reloadFirstPage();
        }
    }

    /**
     * Dismisses the delete progress dialog and both loading hints, then finishes any pull refresh
     * without marking it as loaded.
     */
    public void resetLoadingState() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss2();
        }

        hideLoadingHint();
        hideLogionLoadingHintView();

        setLoadingVisible(false);
    }

    /**
     * Converts a list reply into NoteGroup entries appended to noteGroups and stores the server's
     * totalCount. A missing required node or a non-numeric number throws, and onNotesLoaded
     * catches it.
     */
    private void parseNotes(ResponseData data) {
        // On a first-page load the old groups are dropped; on later pages new groups are appended.
        if (firstPageMode && noteGroups != null) {
            noteGroups.clear();
        }

        ResponseNode tmpNode = null;
        ResponseNode noteNode = null;

        // totalCount is read from the first totalCount child of GetUserNotesRsp; a missing node
        // throws here before any group is added.
        tmpNode = (ResponseNode) data.getNodeList("Response.GetUserNotesRsp").get(0);
        ArrayList temp = (ArrayList) tmpNode.getChildList("totalCount");
        tmpNode = (ResponseNode) temp.get(0);
        totalCount = Integer.parseInt(((ResponseNode) tmpNode).getValue());
        
        temp = data.getNodeList("Response.GetUserNotesRsp.ContentNoteInfoList.ContentNoteInfo");
        if (temp != null) {
            for (int i = 0; i < temp.size(); i++) {
                tmpNode = (ResponseNode) temp.get(i);
                NoteGroup group = new NoteGroup();
                
                String contentId     = "";
                String contentName   = "";

                if(tmpNode.getChildList("contentId") != null)
                    contentId       = ((ResponseNode) tmpNode.getChildList("contentId").get(0)).getValue();

                if(tmpNode.getChildList("contentName") != null)
                    contentName     = ((ResponseNode) tmpNode.getChildList("contentName").get(0)).getValue();

                group.setContentId(contentId);
                group.setContentName(contentName);
                
                // A group whose contentId is already in noteGroups is skipped whole, notes
                // included, so a content already listed from an earlier page is not added twice.
                boolean isExist = false;
                for (int j=0; j<noteGroups.size(); j++){
                    NoteGroup item = (NoteGroup) noteGroups.get(j);
                    if(item.getContentId() != null && item.getContentId().equals(contentId)){
                        isExist = true;
                        break;
                    }
                }
                if(isExist == false){
                    ArrayList notes = tmpNode.getChildList("NoteInfoList.NoteInfo");
                    for (int j = 0 ; j < notes.size() ; j++){
                        noteNode = (ResponseNode) notes.get(j);
                        BookNote note = new BookNote();
                        
                        String noteId       = null;
                        String content      = "";
                        String updateTime   = "";
                        String quote        = "";
                        String PageId       = "";
                        String startParg    = null;
                        String startWord    = "";
                        String ver          = "";
                        
                        if(noteNode.getChildList("noteId") != null)
                            noteId          = ((ResponseNode) noteNode.getChildList("noteId").get(0)).getValue();
                        if(noteNode.getChildList("noteContent") != null)
                            content         = ((ResponseNode) noteNode.getChildList("noteContent").get(0)).getValue();
                        // Only the first eight characters of createTime are reformatted, for
                        // example abcdefgh becomes abcd.ef.gh. If the text is shorter, subSequence
                        // throws and updateTime keeps the raw value, because the assignment never
                        // completes.
                        if(noteNode.getChildList("createTime") != null){
                            updateTime      = ((ResponseNode) noteNode.getChildList("createTime").get(0)).getValue();
                            StringBuilder stringBuilder = new StringBuilder();
                            try{
                                updateTime = stringBuilder.append(updateTime.subSequence(0, 4)).append(".").append(updateTime.subSequence(4, 6)).append(".").append(updateTime.subSequence(6, 8)).toString();
                            } catch (Exception e) {
                            e.printStackTrace();
                        }
                        }
                        if(noteNode.getChildList("quote") != null)
                            quote           = ((ResponseNode) noteNode.getChildList("quote").get(0)).getValue();
                        // The child named content feeds setContent, chapterId feeds setChapterId,
                        // and the start and end positions fill the position fields below.
                        if(noteNode.getChildList("content") != null)
                            PageId          = ((ResponseNode) noteNode.getChildList("content").get(0)).getValue();
                        if(noteNode.getChildList("chapterId") != null)
                            startParg       = ((ResponseNode) noteNode.getChildList("chapterId").get(0)).getValue();
                        if(noteNode.getChildList("startPosition") != null)
                            startWord       = ((ResponseNode) noteNode.getChildList("startPosition").get(0)).getValue();
                        if(noteNode.getChildList("endPosition") != null)
                            ver             = ((ResponseNode) noteNode.getChildList("endPosition").get(0)).getValue();
                        String clientVerType = null;
                        if (noteNode.getChildList("clientVerType") != null) {
                            clientVerType    = ((ResponseNode) noteNode.getChildList("clientVerType").get(0)).getValue();
                        }

                        note.setNoteId(noteId);
                        note.setNoteContent(content);
                        note.setCreateTime(updateTime);
                        note.setQuote(quote);
                        note.setContent(PageId);
                        note.setContentId(contentId);
                        note.setChapterId(startParg);
                        // Positions are parsed only when present and non-empty; non-numeric text
                        // throws NumberFormatException, which aborts the parse.
                        if(startWord.length()>0)note.setStartPosition(Integer.parseInt(startWord));
                        if(ver.length()>0)note.setEndPosition(Integer.parseInt(ver));
                        note.setClientVerType(clientVerType);
                        note.setContentName(contentName);
                        group.addNote(note);
                    }
                    noteGroups.add(group);
                }
            }
        }
        
    }

    private static final int DELETE = 0;

    /**
     * Hold the indices from the last context-menu press; in this class groupPosition receives the
     * packed child index and childPosition the packed group index.
     */
    private int groupPosition, childPosition;

    /**
     * Instead of filling the context menu, the long-pressed item opens a dialog: a group opens the
     * book-delete confirmation, and a child opens the note operation panel.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (noteGroups == null || noteGroups.size() == 0 ) return;
        try{
            final ExpandableListView.ExpandableListContextMenuInfo info;
            info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

            // The results are stored crosswise: group gets the child index and child gets the
            // group index, and every later lookup uses that same crossed order.
            int type = ExpandableListView.getPackedPositionType(info.packedPosition);
            int group = ExpandableListView.getPackedPositionChild(info.packedPosition);
            int child = ExpandableListView.getPackedPositionGroup(info.packedPosition);

            setGroupPosition(group);
            setChildPosition(child);
            
            // Type 0 is a group row, where the packed child index is -1, so noteId stays null and
            // the whole content is offered for deletion.
            if(type == 0){
                String contentId = ((NoteGroup)noteGroups.get(getChildPosition())).getContentId();
                String noteId = getGroupPosition() != -1 ? ((NoteGroup)noteGroups.get(getChildPosition())).getNote(getGroupPosition()).getNoteId() : null;
                deleteType = TYPE_BOOK;
                showDeleteDialog(TYPE_BOOK,contentId,noteId);
            }else if(type == 1){
                // The arguments become (group index, child index) because of the crossed variables
                // above.
                BookNote note = (BookNote) adapter.getChild(child,group);
                showNoteDialog(note);
            }
        }catch (ClassCastException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps menu ids to actions using the positions saved by onCreateContextMenu. DELETE only runs
     * the network check, whose toast is its sole effect.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (noteGroups == null || noteGroups.size() == 0 ) return true;

        switch(item.getItemId()) {
            case DELETE: 
                if(checkNetwork()){
                }
                break;
            case BOOKDELETE:
                String contentId = ((NoteGroup)noteGroups.get(getChildPosition())).getContentId();
                // A stored position of -1, which is the case after a group press, gives a null
                // noteId.
                String noteId = getGroupPosition() != -1 ? ((NoteGroup)noteGroups.get(getChildPosition())).getNote(getGroupPosition()).getNoteId() : null;
                deleteType = TYPE_BOOK;
                showDeleteDialog(TYPE_BOOK,contentId,noteId);
                break;
            case NOTEDELETE:
                String contentId1 = ((NoteGroup)noteGroups.get(getChildPosition())).getContentId();
                String noteId1 = ((NoteGroup)noteGroups.get(getChildPosition())).getNote(getGroupPosition()).getNoteId();
                // Single-note deletion uses deleteType 3, which gets its own prompt and success
                // text.
                deleteType = 3;
                showDeleteDialog(3,contentId1,noteId1);
                
                break;
        }

        return true;
    }

    protected View.OnClickListener clickListener = new ItemClickListener(this);

    /**
     * Passed to every NoteListRequest, so list replies come back through this handler.
     */
    Handler requestHandler = new RequestHandler(this);

    com.obletec.bplusc.login.LoginListener loginListener = new NoteLoginListener(this);

    Handler noteHandler = new NoteHandler(this);

    com.obletec.bplusc.login.LoginListener reloginListener = new NoteReloginListener(this);
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Applies a list reply to the screen: it parses, refreshes the adapter and shows the list. It
     * then updates the more footer and shows the empty image when there are no groups, all only
     * while the adapter still exists.
     */
    private void onNotesLoaded(ResponseData data) {
        // 1. 解析数据
        if (adapter != null) {
            try {
                parseNotes(data);
            } catch (Exception ex) {
                errorDialog = new ErrorDialogManager(mParent);
                errorDialog.showRetryPrompt(false);
                ex.printStackTrace();
            }

           adapter.notifyDataSetChanged();
           listView.setVisibility(View.VISIBLE);
            hideLoadingFooter();
            hideCancelView();
            emptyView.setVisibility(View.GONE);
            firstLoad = false;
            // 3. 更新列表
            if (firstPageMode) {
                // 显示列表
                if (listView.getFooterViewsCount() != 0) {
                    listView.removeFooterView(footerView);
                }
                // Group count is compared with totalCount: with totalCount 25 and 10 groups
                // parsed, the footer is added; with 25 groups, it is not.
                if (noteGroups.size() < totalCount) {
                    listView.addFooterView(footerView);
                }
                listView.setAdapter(adapter);
                if (noteGroups.size() > 0){
                    listView.expandGroup(0);
                }
            } else {
                // On later pages the footer is only ever removed, once the number of groups
                // reaches totalCount.
                if (noteGroups != null && noteGroups.size() >= totalCount) {
                    // 已加载全部笔记，移除底部
                    if (listView.getFooterViewsCount() != 0) {
                        listView.removeFooterView(footerView);
                    }
                }
            }

            if (noteGroups != null) {
                hasLoaded = true;
            }
            // 没有笔记时，显示引导内容
            if (noteGroups.isEmpty() && !skipEmptyHint) {
                noteGroups.clear();
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.GONE);
                hideLoadingFooter();
                hideCancelView();
                showEmptyView();
            }
        }
    }

    private PullRefreshLayout containerView;

    /**
     * 处理请求返回的结果
     * 
     * @return true-已处理完毕
     */
    synchronized public boolean onNoteResponse(int funcID, String errorCode,
            final ResponseData data) {
        // Once sInstance is cleared by onDestroy or clear, replies are dropped so they never touch
        // released views.
        if (this.sInstance == null) {
            return true;
        }
        // While requestBusy is set, replies are dropped; requestNotes and the delete-success
        // branch clear it.
        if (requestBusy) {
            return true;
        }
        // 1.处理错误
        if (errorCode == null) {
            // 错误
            resetLoadingState();

            // A null errorCode is treated as a network failure and only shows a toast, so
            // requesting stays true until reloadFirstPage clears it.
            Toast.makeText(mParent, mParent.getString(R.string.network_error_hint),
                    Toast.LENGTH_LONG).show();
            return true;
        } else if (errorCode.equalsIgnoreCase("-1")
                || errorCode.equalsIgnoreCase("7071")) {
            // Codes -1 and 7071 are handled as session errors. A RetryListener for the same funcID
            // is offered unless ErrorDialogManager already dismissed some dialogs.
            resetLoadingState();
            requesting = false;
            if (firstLoad) {
                hideCancelView();
                hideLoadingState();
            }

            // For a funcID 96 error on a later page with pendingLoad set, the page number is
            // stepped back so a retry asks for the same page again.
            if (funcID == 96 && pendingLoad && !firstPageMode) {
                pageIndex--;
            }

            if (!ErrorDialogManager.dismissDialogsIfNeeded(mParent)) {
                ErrorDialogManager errorDialog = new ErrorDialogManager(getContext());
                errorDialog.handleSessionError(true, errorCode, new RetryListener(this, funcID));
            }
            return true;
        } else if (errorCode.equals("-2") && AppConfig.getServerResponseMessage(errorCode) != null) {
            // 网络不可用
            resetLoadingState();
            // Code -2, when AppConfig has a message for it, means no network; its message is shown
            // and a NoteBookActivity host is closed on the first load.
            if (firstLoad) {
                hideCancelView();
                hideLoadingState();
            }
            Toast.makeText(mParent, AppConfig.getServerResponseMessage(errorCode), Toast.LENGTH_SHORT).show();
            if (firstLoad && (hostContext != null) && (hostContext instanceof NoteBookActivity)) {
                ((NoteBookActivity) hostContext).finish();
            }
            return true;
        } else if (!errorCode.equals("0") && AppConfig.getServerResponseMessage(errorCode) != null){
            // 有错误码
            resetLoadingState();
            // Any other non-zero code with a known message shows that message and, on the first
            // load, closes a NoteBookActivity host.
            Toast.makeText(mParent, AppConfig.getServerResponseMessage(errorCode), Toast.LENGTH_SHORT).show();
            if (firstLoad && (hostContext != null) && (hostContext instanceof NoteBookActivity)) {
                ((NoteBookActivity) hostContext).finish();
            }
            return true;    
        } else if (AppConfig.getServerResponseMessage(errorCode) == null){
            // A code that AppConfig has no message for ends loading silently, closing a
            // NoteBookActivity host on the first load.
            resetLoadingState();
            if (firstLoad && (hostContext != null) && (hostContext instanceof NoteBookActivity)) {
                ((NoteBookActivity) hostContext).finish();
            }
            return true;
        }
        // 2.处理数据
        switch (funcID) {
            case 96:

                // Clearing the flag first lets the next page or a retry be requested even if the
                // reply carries no data.
                requesting = false;

                if ((errorCode != null) && errorCode.equals("0")) {
                    // 加载数据成功
                    if (data == null){
                        // 错误
                        resetLoadingState();
                        // A success code with no data clears hasLoaded so the screen is not marked
                        // as loaded.
                        hasLoaded = false;
                        Toast.makeText(mParent, mParent.getString(R.string.network_error_hint),
                                Toast.LENGTH_LONG).show();
                        return true;
                    }
                    onNotesLoaded(data);
                    if ((noteGroups != null) && (noteGroups.size() > 0)) {
                        // The list is stretched to fill its parent only once it has groups.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                        listView.setLayoutParams(params);
                    }
                }
                // 加载完成，隐藏加载提示
                resetLoadingState();
                // Loading UI is reset first; the pull refresh is then finished with true, marking
                // it as completed with data.
                setLoadingVisible(true);
                
                break;
            case 90:
                if (errorCode != null && errorCode.equalsIgnoreCase("0")) {
                    // deleteType, recorded when the confirmation was shown, picks which success
                    // message is displayed.
                    if(deleteType == 3){
                        Toast.makeText(mParent, R.string.note_manager_delete_success3,
                                Toast.LENGTH_SHORT).show();
                    }else if (deleteType == TYPE_BOOK){
                        Toast.makeText(mParent, R.string.note_manager_delete_success2,
                                Toast.LENGTH_SHORT).show();
                    }else if(deleteType == TYPE_NOTE){
                        Toast.makeText(mParent, R.string.note_manager_delete_success1,
                                Toast.LENGTH_SHORT).show();
                    }
                    
                    // After a delete, paging starts over at page 1 so the list matches the server
                    // again.
                    pendingLoad = false;
                    firstPageMode = true;
                    pageIndex = 1;
                    requestBusy = false;
                    // 重新加载第一页
                    noteRequest = new NoteListRequest(mParent, requestHandler);
                    Bundle bundle = new Bundle();
                    bundle.putInt("start", (pageIndex - 1) * PAGE_SIZE + 1);
                    bundle.putInt("count", PAGE_SIZE);
                    bundle.putInt("noteCount", MAX_NOTE_COUNT);
                    noteRequest.sendRequest(bundle);
                } else {
                    if ( AppConfig.getServerResponseMessage(errorCode) != null &&
                        !"".equals(AppConfig.getServerResponseMessage(errorCode))){
                        String error = AppConfig.getServerResponseMessage(errorCode);
                        Toast.makeText(mParent, error, Toast.LENGTH_LONG).show();
                        if (deleteDialog.isShowing()) {
                            deleteDialog.dismiss2();
                        }
                        return true;
                    }
                }

                break;
        }

        // False tells the caller that the reply went through the data switch rather than an early
        // error return.
        return false;
    }

    /**
     * 检测网络
     */
    final boolean checkNetwork() {
        // Shows the toast AppConfig holds for code -2 when offline and returns false; returns true
        // when the network is available.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(mParent, AppConfig.getServerResponseMessage("-2"), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 上下文菜单选项
     */
    private static final int BOOKDELETE = 1;
    
    /**
     * BOOKDELETE, NOTEDELETE and DELETE are the item ids that onContextItemSelected matches.
     */
    private static final int NOTEDELETE = 2;
    
    /**
     * Builds a new float menu on every call, dismissing any earlier one first, so its items always
     * reflect the current totalCount and menu setting.
     */
    private void initFloatMenu() {
        if (floatWindow != null) {
            floatWindow.dismiss();
            floatWindow = null;
        }

        if (floatWindow == null) {
            floatWindowConfig = new ToolbarMenuConfig();
            // AppSettings.useAlternateMenu() picks which of the two menu sets ToolbarMenuConfig
            // loads.
            if (AppSettings.useAlternateMenu())
                floatWindowConfig.loadMenu(70);
            else
                floatWindowConfig.loadMenu(62);

            floatWindow = new com.obletec.bplusc.view.CenterMenuView(mParent,
                    floatWindowConfig.getIconIds(),
                    floatWindowConfig.getTitleIds(), floatWindowConfig
                            .getActionIds());
            floatWindow.resetItem(2);
            // Item 2 is disabled while there are no notes (totalCount 0) or before any list reply
            // has been parsed (totalCount -1).
            if (totalCount == 0 || totalCount == -1) {
                floatWindow.disableItem(2);
            }

            floatWindow.setVisibility(View.VISIBLE);
            windowManager = mParent.getWindowManager();
            floatWindow.show(windowManager);

            // The window params span the screen width with content height and are anchored at the
            // bottom; dispatchKeyEvent uses them to attach the menu.
            windowParams = new WindowManager.LayoutParams(
                    ScreenUtil.getScreenWidth(mParent), WindowManager.LayoutParams.WRAP_CONTENT,
                    0, 0, 1000,
                    135168,
                    -2);

            windowParams.gravity = Gravity.BOTTOM;

            // Menu item taps go to clickListener.
            floatWindow.setItemClickListener(clickListener);
        }
    }

    /**
     * The menu key is consumed on ACTION_DOWN only: the float menu is rebuilt there and attached.
     * Its ACTION_UP and all other keys go to the base class.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)        {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                initFloatMenu();
                // The menu is attached only when it has no parent, so the same view is never added
                // to the window manager twice.
                if (floatWindow.getParent() == null) {
                    floatWindow.setKeyHandled(true);
                    windowManager.addView(floatWindow, windowParams);
                }
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * The setters return the stored value; onCreateContextMenu ignores it.
     */
    private int setGroupPosition(int groupPosition){
        this.groupPosition=groupPosition;
        return this.groupPosition;
    }

    private int getGroupPosition(){
        return groupPosition;
    }

    private int setChildPosition(int childPosition){
        this.childPosition=childPosition;
        return this.childPosition;
    }

    private int getChildPosition(){
        return childPosition;
    }

    @Override
    public void onStop() {
    }

    /**
     * Marks the refresh as pull-driven so requestNotes shows no separate hint, warns when offline,
     * and always reloads page one. When offline, the reload path finishes the refresh indicator.
     */
    @Override
    public void pullRefreshStart() {
        pullRefreshing = true;

        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(mParent, mParent.getString(R.string.network_error_hint),
                    Toast.LENGTH_SHORT).show();
        }
        reloadFirstPage();
    }

    private void hideLoadingState(){

    }

    /**
     * Ends pull-refresh mode and tells the container to finish its refresh animation; visible is
     * true only after a funcID 96 reply.
     */
    public void setLoadingVisible(boolean visible) {
        pullRefreshing = false;
        if (containerView != null) {
            containerView.finishRefresh(visible);
        }
    }

    final void hideLoadingFooter() {

    }
    
    /**
     * Height left for the empty image: screen height minus 2 pixels, the title bar and the status
     * bar. For example, 1920 - 2 - 144 - 72 = 1702 pixels.
     */
    private int getEmptyViewHeight() {
        DisplayMetrics metric = mParent.getApplicationContext().getResources().getDisplayMetrics();
        int emptyViewHeight = (int)mParent.getResources().getDimension(R.dimen.top_title_height);
        AppSettings.init(mParent);
        return metric.heightPixels - 2 - emptyViewHeight - AppSettings.getStatusBarHeight();
    }

    /**
     * Decodes the empty-state bitmap once and reuses it until it is recycled in clear. Screens
     * narrower than 480 pixels pass 2 instead of 1 as the second decode argument. If decoding
     * fails, the image stays hidden.
     */
    private void showEmptyView() {
        try {
            if (emptyBitmap == null || emptyBitmap.isRecycled()) {
                if(AppConfig.getScreenWidth() < 480){
                    emptyBitmap = BitmapUtil.decodeResource(R.drawable.night_nobooknote, 2,true, true);
                } else {
                    emptyBitmap = BitmapUtil.decodeResource(R.drawable.night_nobooknote, 1,true, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 

        if (emptyBitmap != null) {
            RelativeLayout.LayoutParams properties = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, getEmptyViewHeight());
            properties.addRule(RelativeLayout.CENTER_IN_PARENT);
            emptyView.setLayoutParams(properties);
            BitmapDrawable bitmap = new BitmapDrawable(getResources(), emptyBitmap);
            emptyView.setBackgroundDrawable(bitmap);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示笔记的操作面板
     * @param item
     */
    void showNoteDialog(BookNote item) {

        // 显示编辑对话框
        if (noteDialog == null) {
            // The operation panel is created on first use with hostContext and noteDialogListener,
            // then reused for later notes.
            noteDialog = new com.obletec.bplusc.reader.book.booknote.BookNoteOperateDialog(hostContext, noteDialogListener);
        }
        noteDialog.showForNote(item);
    }
    
    /**
     * 笔记操作面板
     */
    private com.obletec.bplusc.reader.book.booknote.BookNoteOperateDialog noteDialog;


    /**
     * 笔记对话框回调
     */
    private com.obletec.bplusc.reader.book.booknote.BookNoteListener noteDialogListener = new MySpaceNoteListener(this);

    /**
     * 对框是否呈现
     * 
     * @return true-是
     */
    final boolean isNoteDialogShowing() {
        // False also when the panel was never created.
        return noteDialog != null && noteDialog.isShowing();
    }

    private WindowManager windowManager;

    private WindowManager.LayoutParams windowParams;

    com.obletec.bplusc.view.CenterMenuView floatWindow;

    private com.obletec.bplusc.view.ToolbarMenuConfig floatWindowConfig;

    /**
     * Frees everything this view holds: views, dialogs, menus, the adapter and the note list. It
     * also recycles the empty bitmap so its pixels are released at once.
     */
    @Override
    public void clear() {
        super.clear();

        // sInstance is cleared only when it still points to this view, so a newer instance stays
        // registered.
        if (sInstance == this) {
            sInstance = null;
        }

        hostContext = null;

        inflater = null;

        if (containerView != null) {
            containerView.release();
            containerView = null;
        }

        if (rootView != null) {
            rootView.setBackgroundDrawable(null);
            rootView = null;
        }

        if (listView != null) {
            listView.destroyDrawingCache();
            listView = null;
        }

        // Only a bitmap that has not been recycled yet is recycled.
        if (emptyBitmap != null && !emptyBitmap.isRecycled()) {
            emptyBitmap.recycle();
        }

        emptyBitmap = null;

        if (emptyView != null) {
            emptyView.setImageDrawable(null);
            emptyView.setBackgroundDrawable(null);
            emptyView = null;
        }

        if (footerView != null) {
            footerView.removeAllViews();
            footerView.setBackgroundDrawable(null);
            footerView = null;

        }

        moreButton = null;

        if (deleteDialog != null) {
            deleteDialog.release();
            deleteDialog = null;
        }

        if (errorDialog != null) {
            errorDialog.reset();
            errorDialog = null;
        }

        if (floatWindow != null) {
            floatWindow.clearMenu();
            floatWindow = null;
        }

        if (floatWindowConfig != null) {
            floatWindowConfig.clearMenuItems();
            floatWindowConfig = null;
        }

        windowManager = null;
        windowParams = null;

        // The adapter is released before noteGroups is cleared and nulled.
        if (adapter != null) {
            adapter.release();

            adapter = null;
        }
        if (noteGroups != null) {
            noteGroups.clear();
            noteGroups = null;
        }
    }
}
