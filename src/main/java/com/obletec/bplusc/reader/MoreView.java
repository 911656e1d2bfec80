/*
 * Builds the reader's bottom-bar "more" panel from a layout and keeps public references to its
 * action buttons so callers can show, hide or restyle them. initViews, run by every constructor,
 * finds the buttons, tags each with a ReaderAction and gives all six the same click and touch
 * listener objects, which are created with this view. setListener stores a ReaderButtonListener in
 * a package-private field. refreshTextColor recolors the buttons from the night-mode setting, and
 * releaseViews detaches drawables and child views when the panel is discarded.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.book.BookReader;
import com.norvovik.client.R;

/**
 * 阅读页面底部工具条 更多界面
 *
 */
public class MoreView extends RelativeLayout {

	Context context;

	public Button presentButton;
	private TextView presentLine;
	public Button detailButton;
	private TextView detailLine;

	// 包月票订购按钮
	public Button ticketButton;
	public Button downloadButton;
	public TextView downloadLine;

	public Button scoreButton;
	public Button commentButton;

	ReaderButtonListener listener; 

	private final boolean enabled = false;
	public boolean selected = false;
	public boolean nightMode= false;

	/**
	 * Field initializers run before the constructor body, so both listeners already exist when
	 * initViews attaches them.
	 */
	private View.OnClickListener clickListener = new MoreViewClickListener(this);

	private View.OnTouchListener touchListener = new MoreViewTouchListener(this);

	public MoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews(context);
	}

	public MoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews(context);
	}

	public MoreView(Context context) {
		super(context);
		this.context = context;
		initViews(context);
	}

	private void initViews(Context context) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates with this view as root, so the layout's children are attached here and the
		// findViewById calls below search them; each id must exist in that layout or the later
		// setTag calls fail.
		inflater.inflate(R.layout.bottombar_more_layout, this);

		// 赠书按钮
		presentButton = (Button) findViewById(R.id.presentbook_button);
		presentLine = (TextView) findViewById(R.id.line);

		// 取书籍简介的按钮
		detailButton = (Button) findViewById(R.id.detail_button);
		detailLine = (TextView) findViewById(R.id.line_detail);
		// 包月票按钮
		ticketButton = (Button) findViewById(R.id.submitmonthlyticket_button);
		// 下载按钮
		downloadButton = (Button) findViewById(R.id.download);
		downloadLine = (TextView) findViewById(R.id.download_line);

		// 评分及评论
		scoreButton = (Button) findViewById(R.id.score_button);
		commentButton = (Button) findViewById(R.id.comment_button);

		// Because all six buttons share one click listener and one touch listener, the
		// ReaderAction tag is the per-button value that tells them apart.
		detailButton.setTag(ReaderAction.DETAILBUTTON);
		presentButton.setTag(ReaderAction.PRESENTBUTTON);
		ticketButton.setTag(ReaderAction.TICKETBUTTON);
		downloadButton.setTag(ReaderAction.DOWNLOAD);
		scoreButton.setTag(ReaderAction.SCOREBUTTON);
		commentButton.setTag(ReaderAction.COMMENTBUTTON);

		detailButton.setOnClickListener(clickListener);
		presentButton.setOnClickListener(clickListener);
		ticketButton.setOnClickListener(clickListener);
		downloadButton.setOnClickListener(clickListener);
		scoreButton.setOnClickListener(clickListener);
		commentButton.setOnClickListener(clickListener);

		detailButton.setOnTouchListener(touchListener);
		presentButton.setOnTouchListener(touchListener);
		ticketButton.setOnTouchListener(touchListener);
		downloadButton.setOnTouchListener(touchListener);
		scoreButton.setOnTouchListener(touchListener);
		commentButton.setOnTouchListener(touchListener);

		//更新字体颜色
		refreshTextColor();
	}

	public void setListener(ReaderButtonListener listener) {
		this.listener = listener;
	}

	/**
	 * Only four actions change anything: detail, present and download also show or hide their
	 * separator line, comment changes just its button, and any other action, such as TICKETBUTTON
	 * or SCOREBUTTON, falls to default and is ignored. For example DOWNLOAD with View.GONE hides
	 * both downloadButton and downloadLine.
	 */
	public void setButtonVisibility(ReaderAction action, int visibility) {
		switch (action) {
		case DETAILBUTTON:
			detailButton.setVisibility(visibility);
			detailLine.setVisibility(visibility);
			break;
		case PRESENTBUTTON:
			presentButton.setVisibility(visibility);
			presentLine.setVisibility(visibility);
			break;
		case COMMENTBUTTON:
			commentButton.setVisibility(visibility);
			break;
		case DOWNLOAD:
			downloadButton.setVisibility(visibility);
			downloadLine.setVisibility(visibility);
			break;

		default:
			break;
		}
	}

	/**
	 * 夜间模式支持 更新字体颜色
	 */
	public void refreshTextColor(){
		int colorId = 0;
		// Reads the global AppSettings night-mode flag, not this view's public nightMode field, so
		// setting that field alone does not change the colors.
		if(AppSettings.isNightMode()){
			colorId = R.color.readerpage_night_text_color;
		}else {
			colorId = R.color.bookreader_title_color;
		}
		
		// All six buttons get the same resolved color. Calling this after releaseViews fails,
		// because the context and buttons are then null.
		presentButton.setTextColor(context.getResources().getColor(colorId));
		detailButton.setTextColor(context.getResources().getColor(colorId));
		ticketButton.setTextColor(context.getResources().getColor(colorId));
		downloadButton.setTextColor(context.getResources().getColor(colorId));
		scoreButton.setTextColor(context.getResources().getColor(colorId));
		commentButton.setTextColor(context.getResources().getColor(colorId));

		//如果是阅读页面 则需要修改为“取书籍简介”
		if(context instanceof BookReader ){
			detailButton.setText(context.getResources().getString(R.string.bottombar_display_book_abstract));
		}
	}

	public void releaseViews(){
		// Clearing each button's background before dropping the reference releases its drawable;
		// removeAllViews then detaches the inflated children.
		context = null;

		if(presentButton != null){
			presentButton.setBackgroundDrawable(null);
			presentButton = null;
		}
		presentLine = null;

		if(detailButton != null){
			detailButton.setBackgroundDrawable(null);
			detailButton = null;
		}
		detailLine = null;

		if(ticketButton != null){
			ticketButton.setBackgroundDrawable(null);
			ticketButton = null;
		}

		if(scoreButton != null){
			scoreButton.setBackgroundDrawable(null);
			scoreButton = null;
		}

		if(commentButton != null){
			commentButton.setBackgroundDrawable(null);
			commentButton = null;
		}

		removeAllViews();
		setBackgroundDrawable(null);
	}
}
