/*
 * Lists the downloaded volumes of one book, which is passed in through the intent extra
 * "DownloadData". It queries the book database for rows with that content id whose type equals the
 * finished-download state, ordered by chapter_id. loadData runs the query in onCreate and closes
 * the screen when nothing matches; onResume runs the query again each time the screen comes back.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.BookDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

import java.util.List;

public class LocalSearchResultFascicleActivity extends CMActivity {
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 数据库操作工具类
	 */
	private BookDatabase database;

	/**
	 * 书籍信息类
	 */
	private DownloadData downloadData;

	/**
	 * 章节List
	 */
	private List fascicles;

	/**
	 * ListView for all chapters
	 */
	private ListView fascicleList;
	
	private final String sourceType = "5";

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_search_result_fascicle);
		context = this;

		// loadData must run before setupList, which reads downloadData.contentName for the title.
		// finish() only schedules the close, so setupList still runs after an empty result.
		loadData();
		setupList();
	}

	/**
	 * 初始化fascicle列表
	 */
	private void setupList() {
		// 显示标题
		setTitleBarText(downloadData.contentName);
		fascicleList = (ListView) findViewById(R.id.fascicle_list);
		fascicleList.setDivider(ColorUtil.getDrawable(R.drawable.channel_navigations_view_divider));
		fascicleList.setDividerHeight(1);
		fascicleList.setBackgroundColor(ColorUtil
				.getColor(R.color.chapterlist_bg_color));
		fascicleList.setFadingEdgeLength(0);
		fascicleList.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This also runs right after onCreate, so the first resume queries a second time.
		reloadFascicles();
	}

	/**
	 * 刷新所有的章节信息
	 */
	private void reloadFascicles() {
		fascicles = null;
		fascicles = queryFascicles();
		if (fascicles != null) {

		}
	}

	/**
	 * 获取所有章节信息
	 * 
	 * @return 所有章节信息
	 */
	private List queryFascicles() {
		List result;// 所有章节信息
		// The state's ordinal is pasted into the SQL, so reordering the DownloadState enum changes
		// which rows match. The content id goes in as a bound parameter.
		String clause = "download.content_id = ? and type = "
				+ DownloadState.DOWNLOAD_FINISH.ordinal();
		result = database.query(clause, new String[] { downloadData.contentId },
				"chapter_id", false);
		return result;
	}

	/**
	 * 获取章节和相关数据
	 */
	private void loadData() {
		// The caller must supply the book under this key; queryFascicles and setupList both read
		// it.
		downloadData = (DownloadData) getIntent().getSerializableExtra(
				"DownloadData");
		database = BookDatabase.getInstance();
		fascicles = queryFascicles();

		if (fascicles == null || fascicles.size() == 0) {
			finish();
		}
	}

	/**
	 * 点击各章节时执行
	 */
	private AdapterView.OnItemClickListener itemClickListener = new FascicleClickListener(
			this);
}
