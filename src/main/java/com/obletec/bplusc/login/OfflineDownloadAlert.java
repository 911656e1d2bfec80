/*
 * Asks the user whether to resume offline downloads, in a window sized from the screen width.
 * Confirm calls downloadSelected, which loads download records from BookDatabase and restarts the
 * paused or failed ones. Each record goes either through DownloadHelper or through a
 * DownloadContentPresenter request, depending on whether it is already marked as downloading.
 * After that, one summary notification reports how many tasks were picked up. The "no prompt"
 * checkbox saves its setting on every change, whichever button is then pressed.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.download.DownloadHelper;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.download.UserBehaviour;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.reader.recentlyread.DownloadNotificationType;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.obletec.bplusc.util.AppConfig;
import com.norvovik.client.R;

import java.util.List;

/**
 * 下载离线包提醒Activity
 */
public class OfflineDownloadAlert extends CMActivity {
	private LayoutInflater layoutInflater;
	private LinearLayout rootLayout;// 根布局
	private LinearLayout.LayoutParams layoutParams;// 根布局参数
	private BookDatabase downloadDatabase;
	private TextView titleView;// 标题
	private TextView bodyView;// 离线包提醒语句
	CheckBox noPromptCheckBox;// 不再提醒选项框
	private TextView checkBoxTextView;// 不再提醒
	private Button confirmButton;// 同意
	private Button cancelButton;// 不同意
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 删除标题
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		context = this;
		initInflaterAndParams();
		// 组合界面
		initViews();
		// 下载离线包队列数据库操作类初始化
		downloadDatabase = BookDatabase.getInstance();
		// The content view gets the computed params: screen width minus both margins, and a fixed
		// dimension for height.
		this.setContentView(rootLayout, layoutParams);
	}

	private void initInflaterAndParams() {
		layoutInflater = LayoutInflater.from(this);
		int height = getResources().getDimensionPixelSize(
				R.dimen.offline_download_dialog_height);
		layoutParams = new LinearLayout.LayoutParams(getDialogWidth(), height);
		// AppSettings is initialised here, before the checkbox listener can write to it.
		AppSettings.init(OfflineDownloadAlert.this);
	}

	private void initViews() {
		rootLayout = (LinearLayout)layoutInflater.inflate(R.layout.offline_download_remind_view, null);
        titleView = (TextView)rootLayout.findViewById(R.id.download_alert_title);
        titleView.setTextColor(ColorUtil.getColor(R.color.blue));
        bodyView = (TextView)rootLayout.findViewById(R.id.offline_download_body);
        bodyView.setTextColor(ColorUtil.getColor(R.color.black));
        noPromptCheckBox = (CheckBox)rootLayout.findViewById(R.id.offline_download_no_prompt);
        noPromptCheckBox.setBackgroundDrawable(
				ColorUtil.getDrawable(R.drawable.transparent_checkbox_style));
        checkBoxTextView = (TextView)rootLayout.findViewById(R.id.offline_download_checkbox_text);
        checkBoxTextView.setTextColor(ColorUtil.getColor(R.color.Unite_hint_text));
        confirmButton = (Button)rootLayout.findViewById(R.id.offline_download_remind_confirm);
        confirmButton.setTextColor(ColorUtil.getColor(R.color.white));
        confirmButton.setPadding(0, 0, 0, 0);
        cancelButton = (Button)rootLayout.findViewById(R.id.offline_download_remind_cancel);
        cancelButton.setPadding(0 , 0, 0, 0);
        cancelButton.setTextColor(ColorUtil.getColor(R.color.cmalertdialog_cancelbtn_text_color));

       // Tapping the label toggles the checkbox, which fires the change listener below, so the
       // flag is saved either way.
       checkBoxTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 设置checkBox选中
				noPromptCheckBox.setChecked(!noPromptCheckBox.isChecked());
			}
		});
        noPromptCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
        	// Written immediately on each toggle, so it persists even if the user then presses
        	// cancel.
        	AppSettings.setNoPromptFlag(isChecked);// 保存不再提示设置
        }
			});
        confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 开始离线下载
				downloadSelected();
				OfflineDownloadAlert.this.finish();
			}
		});
        cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Cancel only closes the activity; the no-prompt flag keeps whatever the checkbox
				// last set.
				OfflineDownloadAlert.this.finish();
			}
		});
	}
	
	/**
	 * 从待下载队列中取出要下载的对象，开始下载
	 */
	final void downloadSelected(){
		// 初始化下载类
		/** 下载图书 **/
		DownloadContentPresenter start = new DownloadContentPresenter(
				OfflineDownloadAlert.this, null,
				RequestType.DOWNLOAD_START);
		/** 分册下载 **/
		DownloadContentPresenter startFasciele = new DownloadContentPresenter(
				OfflineDownloadAlert.this, null,
				RequestType.DOWNLOAD_START_FASCICLE);
		
		// 下载的数据对象
		DownloadData downloadData = new DownloadData();
		// Loads every record whose type column is not 3; a null result skips all the work below.
		List<DownloadData> list = downloadDatabase.query("type<> 3", null, null);

		// Set on DownloadContentService before any download is started.
		DownloadContentService.killProcessOnDestroy = true;
		if (list != null) {
			// 标记有多少处于暂停或者失败状态的任务
			int count = 0;
			// First pass: count covers every paused or failed record in the list, before the
			// filter in the second pass is applied.
			for (DownloadData bookDownload : list) {
				if (bookDownload.status == DownloadState.DOWNLOAD_PAUSE
						.ordinal()
						|| bookDownload.status == DownloadState.DOWNLOAD_FAIL
								.ordinal()) {
					count++;
				}
			}
			// 标记处于暂停或者失败状态的任务
			int currentProccess = 0;
			for (DownloadData bookDownload : list) {
				// A record is skipped only if it is a placeholder with neither bookInfo nor
				// chapterInfo.
				if (bookDownload.bookInfo != null || bookDownload.chapterInfo != null
						|| !bookDownload.isPlaceholder) {
					if (bookDownload.status == DownloadState.DOWNLOAD_PAUSE
							.ordinal()
							|| bookDownload.status == DownloadState.DOWNLOAD_FAIL
									.ordinal()) {
						// Counted before the reload below, so a record whose reload returns null
						// still counts toward the batch.
						currentProccess++;
						// 重新获取对象
						if (bookDownload.contentType.equalsIgnoreCase("2")
								|| bookDownload.contentType.equalsIgnoreCase("5")
								|| bookDownload.contentType.equalsIgnoreCase("6")) {
						} else {

							bookDownload = BookDatabase.getInstance()
									.findDownloadData(bookDownload.contentId);
							if (bookDownload == null) {
								continue;
							}
						}

						bookDownload.refreshNotification = false;// 等待下载状态的识别位
						bookDownload.isOfflineDownload = true;
						// 每10个任务或最后一个任务标记批次结束
						if (currentProccess % 10 == 0) {
							bookDownload.shouldNotify = true;
						} else if (currentProccess == count) {
							bookDownload.shouldNotify = true;
						} else {
							bookDownload.shouldNotify = false;
						}

						// Records not marked as downloading go to DownloadHelper. Mode 1 is used
						// only when there are no fascicles and bookType is neither 0 nor 1;
						// otherwise mode 2 is used. For example, bookType 0 with no fascicles
						// takes mode 2.
						if (bookDownload.isDownloading == false) {
							/** 章节为空时按单本下载处理 **/
							if (bookDownload.fascicles == null
									|| bookDownload.fascicles.size() <= 0) {
								if (bookDownload.bookType != 1
										&& bookDownload.bookType != 0) {
									// 开始下载
									DownloadHelper.getInstance().startDownloadWithBehaviour(OfflineDownloadAlert.this,
											bookDownload, null,
											1, UserBehaviour.OFFLINE_DOWNLOAD);
									continue;
								}
							}
							// 开始下载
							DownloadHelper.getInstance().startDownloadWithBehaviour(OfflineDownloadAlert.this,
									bookDownload, null,
									2, UserBehaviour.OFFLINE_DOWNLOAD);
							continue;
						} else {
							// 开始下载
							Bundle startData = new Bundle();
							// Records already marked as downloading are serialised into a Bundle.
							// They go to the fascicle presenter when fascicles exist, and to the
							// whole-book presenter otherwise.
							startData.putSerializable("downloadData",
									bookDownload);
							// chapterList is null-checked here, as in the branch above.
							if (bookDownload.fascicles != null
									&& bookDownload.fascicles.size() > 0) {
								startFasciele.sendRequest(startData);
							} else {
								start.sendRequest(startData);
							}
							// The last record sent through a presenter becomes the template for
							// the summary notification.
							downloadData = bookDownload;
						}
					}
				}
			}
			// 更新显示的任务条数
			if (currentProccess > 0) {
				// If no record went through a presenter, the clone is taken from the blank
				// DownloadData created above; if cloning fails, showList stays a new blank object.
				DownloadData showList = new DownloadData();
				try {
					showList = (DownloadData) downloadData.clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}

				if (showList != null) {
					showList.isBatchRefresh = true;
					// The summary carries the number of tasks picked up in the second pass, marked
					// as a batch refresh in the starting state.
					showList.taskCount = String.valueOf(currentProccess);
					showList.refreshNotification = true;
					showList.status = DownloadState.DOWNLOAD_STARTING
							.ordinal();
					showList.isDownloading = false;
					DownloadNotifier.showDownloadStatus(context, showList,
							showList.status,
							DownloadNotificationType.NOTIFICATION_DOWNLOAD);
					
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key turns off the quick-read guide, then the key goes to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			/**不显示快速试读本快速阅读引导页面**/
			AppConfig.disableQuickReadGuide();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
     * 取得对话框的显示宽度
     * @return
     */
    private int getDialogWidth()
    {
    	int marginSize = getResources().getDimensionPixelSize(R.dimen.offline_download_dialog_margin);
    	// Leaves equal margins on both sides. For example, a 720-pixel screen with a 20-pixel
    	// margin gives 680.
    	return (getScreenWidth() - marginSize * 2);
    }
    
    /**
     * 获得当前应用屏幕宽度
     * @return
     */
    private int getScreenWidth()
    {
        return getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

}
