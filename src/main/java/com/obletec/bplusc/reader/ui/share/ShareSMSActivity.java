/*
 * Lets the user choose SMS receivers, edit a share text of up to 40 characters and send it.
 * Receivers come from the search list, from ContactsActivity via request code 1, or from a typed
 * number; chosen ones are drawn as rows of removable items. Send checks receivers and text, then
 * either requests a share record through ShareTask or, for share object "10", appends the passed
 * short link and sends at once. ShareTask's reply reaches ShareResultHandler, which calls
 * applyShareResult and then sendSms. sendSms starts SendSMSService, stores up to three recent
 * contacts and closes the screen.
 */
package com.obletec.bplusc.reader.ui.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.presenter.ShareTask;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.parser.ShareResultParser;
import com.obletec.bplusc.presenter.model.recommendTran;
import com.obletec.bplusc.util.BookColumns;
import com.obletec.bplusc.view.EditTextWithDel;
import com.obletec.bplusc.view.LoadingDialog;
import com.norvovik.client.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享Activity
 */
public class ShareSMSActivity extends CMActivity implements View.OnClickListener {
	
	EditTextWithDel contactEditText;
	EditText contentEditText;
	private ImageButton selectContactButton;
	private ImageButton sendButton;
	TextView numberText;
	
	/**
	 * Typed receiver number. On send, if not empty, it must be all digits and at least 11 long,
	 * and it counts as a receiver even with no selected contacts.
	 */
	String receiverNumber;
	
	LinearLayout searchLayout;
	ListView searchListView;
	SearchResultAdapter searchAdapter;
	
	/**
	 * Raw list of ContactInfo, ordered by selection. The delete key removes its last entry, and
	 * ContactItemClickListener appends to it directly.
	 */
	ArrayList selectedContacts;
	LinearLayout selectedLayout;
	
	private String shareObj;
	private String contentId;
	private String chapterId;
	private String rtid;
	private String ppid;
	private String stdCode;
	private String contentType;
	private String status;
	private String extend;
	/**
	 * Link passed in by the caller. When it is not empty, applyShareResult uses it instead of the
	 * server's short URL.
	 */
	private String shortLink = null;
	
	
	private String transId = null;
   	private String recommendTime = null;
   	private String recommendType = null;
   	/**
   	 * Stays "1" unless a parsed share reply replaces it, and is passed to the sending service.
   	 */
   	private String recommendWay = "1";
   	private String portalType = null;
   	private String catalogId = null;
   	private String shareContent = null;
   	private ArrayList recentContacts;
	private String shortUrl = "";
	
	Thread thread;
	private RelativeLayout editLayout;
	//用于计算输入的内容字数长度
	int contentLength = 0;
	private int titleHeight = 0;
	//计算每行能放下多少联系人
	private int itemsPerRow = 3;	
	
	/**
	 * Reset to false by startShare; ShareResultHandler only hides loading while it is true.
	 */
	boolean cancelled = false;
	
	/**
	 * Set when DEL goes down and read when it comes up, so one key press removes at most one
	 * chosen contact.
	 */
	private boolean deleteOnKey = false;
	
	boolean contactsLoaded = false;
	
	private LoadingDialog loadingDialog;
	
	private ShareTask shareTask;
	Handler activityHandler = new ShareActivityHandler(this);
	private Handler shareHandler = new ShareResultHandler(this);

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_sms_layout);
		selectedContacts = new ArrayList();
		recentContacts = new ArrayList();
		
		// Extras must be read first because initViews puts shareContent into the text field.
		readIntentExtras();
		initViews();
		
	}
	
	private void readIntentExtras() {
		Intent intent = getIntent();
		shareContent = intent.getStringExtra(BookColumns.KEY_SHARE_CONTENT);
		contentId = intent.getStringExtra("contentID");
		chapterId = intent.getStringExtra("chapterID");
		shareObj = intent.getStringExtra(BookColumns.KEY_SHARE_OBJ);
		rtid = intent.getStringExtra(BookColumns.KEY_RTID);
		ppid = intent.getStringExtra(BookColumns.KEY_PPID);
		stdCode = intent.getStringExtra(BookColumns.KEY_STD);
		contentType = intent.getStringExtra(BookColumns.KEY_TYPE);
		shortLink = intent.getStringExtra(BookColumns.KEY_SHORT_LINK);
		status = intent.getStringExtra(BookColumns.KEY_STATUS);
		extend = intent.getStringExtra(BookColumns.KEY_EXTEND);
		// Same 40 limit as ContentTextWatcher, but here whitespace counts, so a 50-character text
		// keeps its first 40 characters.
		if (shareContent != null && shareContent.length() > 40) {
			shareContent = shareContent.substring(0, 40);
		}	
	}
	
	private void initViews() {
		
		loadingDialog = new LoadingDialog(this, false);
		loadingDialog.onShow();
		loadingDialog.setCallback(new LoadingCancelListener(this));
		titleHeight = getResources().getDimensionPixelSize(R.dimen.top_title_height);		
		contactEditText = (EditTextWithDel) findViewById(R.id.contact_edittext);
		contactEditText.setDrawables(null, null, null, null, false);
		contentEditText = (EditText) findViewById(R.id.content_edittext);
		selectContactButton = (ImageButton) findViewById(R.id.select_contact);
		sendButton = (ImageButton) findViewById(R.id.share_sms_send);
		numberText = (TextView) findViewById(R.id.number);		
		searchLayout = (LinearLayout) findViewById(R.id.sms_search_listview_layout);
		searchListView = (ListView) findViewById(R.id.sms_search_listview);
		selectedLayout = (LinearLayout) findViewById(R.id.contact_selected_layout);
		editLayout = (RelativeLayout) findViewById(R.id.contact_edit_layout);
		searchLayout.setVisibility(View.GONE);
		setTitleBarText(getString(R.string.share_sms_title));
		selectContactButton.setOnClickListener(this);
		contactEditText.setPadding((int) getResources().getDimension(R.dimen.share_sms_content_padding_left), 0,
				(int) getResources().getDimension(R.dimen.share_sms_content_padding_left), 0);
		contactEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		contactEditText.setOnKeyListener(new ContactKeyListener(this));
		contactEditText.addTextChangedListener(new ContactTextWatcher(this));
		searchAdapter = new SearchResultAdapter(getBaseContext());
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(new ContactItemClickListener(this));
		searchListView.setOnScrollListener(new SearchScrollListener(this));
		contentEditText.setText(shareContent);
		if (null != shareContent) {
			contentLength = shareContent.length();
			contentEditText.setSelection(shareContent.length());
		}
		// The watcher is added after the initial setText, so that text does not trigger it;
		// contentLength was set directly just above.
		contentEditText.addTextChangedListener(new ContentTextWatcher(this));
		String numberString = contentLength + "<font color='#000000'>"
		+ getResources().getString(R.string.share_sms_total_text_size)
		+ "</font>";
		numberText.setText(Html.fromHtml(numberString));
		sendButton.setOnClickListener(this);
		//接收焦点
		contactEditText.requestFocus();
	}
	
	/**
	 * Cancels any pending share request, empties both contact lists and drops view references.
	 * After this, methods that touch these fields cannot run.
	 */
	protected void onDestroy() {			
		super.onDestroy();
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss2();
			}
			loadingDialog = null;
		}	
		
		if (shareTask != null) {
			shareTask.cancel();
			shareTask = null;
		}
		
		if (selectedContacts != null) {
			selectedContacts.clear();
			selectedContacts = null;
		}

		if (recentContacts != null) {
			recentContacts.clear();
			recentContacts = null;
		}

		if (searchLayout != null) {
			searchLayout.removeAllViews();
			searchLayout = null;
		}

		if (selectedLayout != null) {
			selectedLayout.removeAllViews();
			selectedLayout = null;
		}

		if (editLayout != null) {
			editLayout.removeAllViews();
			editLayout = null;
		}

		if (searchListView != null) {
			searchListView.setAdapter(null);
		}

		searchListView = null;
		searchAdapter = null;
		contactEditText = null;
		contentEditText = null;
		selectContactButton = null;
		sendButton = null;
		numberText = null;
	}
	
	void showSelectedContacts(ArrayList selected) {
		
		// Callers must clear selectedLayout before calling, because this method only appends rows.
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		//计算每行能放下多少联系人
		itemsPerRow = (int) ((dm.widthPixels - (
				getResources().getDimension(R.dimen.share_sms_select_icon_margin_right)
				+ getResources().getDimension(R.dimen.share_sms_contact_select_item_margin_left) * 2)) 
				/ getResources().getDimension(R.dimen.share_sms_contact_selected_width));
		// Rows are rounded up. For example, (720 - 40) / 200 gives 3 per row, and 7 contacts give
		// 7 / 3 + 1 = 3 rows.
		int rows = 1;
		if (selected.size() % itemsPerRow == 0) {
			rows = selected.size() / itemsPerRow;
		} else {
			rows = selected.size() / itemsPerRow + 1;
		}
		LinearLayout row = null;
		ViewGroup.LayoutParams params = this.editLayout.getLayoutParams();
		int margin = (int)getResources().getDimension(R.dimen.share_sms_contact_edit_bg_margin_bottom);
		//边距按1.2倍计算
		final int coeff = 6;
		final int divisor = 5;
		final int maxVisibel = 3;
		// The edit area is one title height per row plus one more, plus 1.2 times the bottom
		// margin. Above 3 rows it stays at 4 title heights, so 3 rows and 5 rows both give 4 title
		// heights. With no contacts, rows is 0 and the height is one title height plus the margin
		// part.
		if (rows > maxVisibel) {
			params.height = titleHeight * 4 + margin * coeff / divisor;
		} else {
			params.height = titleHeight * (rows + 1) + margin * coeff / divisor;			
		}
		editLayout.setLayoutParams(params);
		
		final int maxContacts = 50;
		for (int i = 0; i < selected.size() && i <= maxContacts; i++) {
			if (i % itemsPerRow == 0) {
				row = new LinearLayout(getBaseContext());					
				row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, titleHeight));
				row.setOrientation(LinearLayout.HORIZONTAL);
			}
			LinearLayout item = (LinearLayout) inflater.inflate(R.layout.contact_selected, null, false);
			TextView text = (TextView) item.findViewById(R.id.contact_name);
			ImageView remove = (ImageView) item.findViewById(R.id.remove_contact);
			text.setText(((ContactInfo) selected.get(i)).getName());
			remove.setTag(selected.get(i));
			remove.setOnClickListener(new RemoveContactClickListener(this));
			LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(
					(int) getResources().getDimension(R.dimen.share_sms_contact_selected_width),
					(int) getResources().getDimension(R.dimen.share_sms_contact_selected_height));
			subParams.setMargins((int)getResources().getDimension(
					R.dimen.share_sms_contact_select_item_margin_left), 0, 0, 0); 
			subParams.gravity = Gravity.BOTTOM;
			row.addView(item, subParams);
			// A row is added when it is full, at the last contact, or at index maxContacts.
			if ((i % itemsPerRow == itemsPerRow -1) || (i == selected.size() - 1) || (i == maxContacts)) {
				selectedLayout.addView(row);	
			}				
		}
		this.selectedLayout.setGravity(Gravity.CENTER_VERTICAL);
		this.selectedLayout.invalidate();
	}
	
	/**
	 * Needs the loading dialog and shareObj to be non-null; the reply arrives later on
	 * shareHandler.
	 */
	final void startShare() {		
		cancelled = false;
		loadingDialog.show();
		Bundle bundle = new Bundle();
		shareTask = new ShareTask(this.getBaseContext(), shareHandler);
		// Share object "6" uses actionType "2", and every other object uses "1".
		if (this.shareObj.equalsIgnoreCase("6")) {
			bundle.putString("actionType", "2");
		} else {
			bundle.putString("actionType", "1");
		}
		bundle.putString("shareObj", this.shareObj);
		bundle.putString("bid", this.contentId);
		bundle.putString("cid", this.chapterId);
		bundle.putString("rtid", this.rtid);
		bundle.putString("ppid", this.ppid);
		bundle.putString("std", this.stdCode);
		bundle.putString("type", this.contentType);
		bundle.putString("shareType", "1");
		bundle.putString("extend", this.extend);
		shareTask.request(bundle);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			case 1:				
				switch (resultCode) {
					case RESULT_OK:
						//清空上一次的保存值
						if (selectedContacts != null) {
							selectedContacts.clear();
						}
						// The returned list replaces the selection, and recent contacts are
						// replaced only when the result carries them.
						selectedContacts = (ArrayList) data.getParcelableArrayListExtra("result");	
						if (data.getParcelableArrayListExtra("recent") != null) {
							recentContacts = (ArrayList) data.getParcelableArrayListExtra("recent");	
						}											
						// If the returned list is empty or null, the old contact views are removed
						// and the selection is shown as empty.
						if (selectedContacts == null) {
							selectedContacts = new ArrayList();
						}
						if (selectedLayout != null) {
							if (selectedLayout.getChildCount() > 0) {
								selectedLayout.removeAllViews();
							}
							showSelectedContacts(selectedContacts);
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Moves each selected contact to the end of the recent list, matching name and phone without
	 * case, then keeps the last three. For example, recent [A,B,C] and selected [B,D] give
	 * [A,C,B,D], and [C,B,D] is kept.
	 */
	private void saveRecentContacts() {		
		if (selectedContacts != null && selectedContacts.size() > 0) {
			//原有最近联系人保持最近使用的联系人在最后面
			if (recentContacts == null || recentContacts.size() == 0) {
				// With no earlier recent contacts, both fields refer to the same list object.
				recentContacts = selectedContacts;
			} else {			
				for (int i = 0; i < selectedContacts.size(); i++ ) {
					boolean bFound = false;
					int foundIndex = -1;
					for (int j = 0; j < recentContacts.size(); j++) {
						if (((ContactInfo) recentContacts.get(j)).getName().equalsIgnoreCase(((ContactInfo) selectedContacts.get(i)).getName()) && 
								((ContactInfo) recentContacts.get(j)).getPhone().equalsIgnoreCase(((ContactInfo) selectedContacts.get(i)).getPhone())) {
							bFound = true;
							foundIndex = j;
							break;
						}
					}
					if (bFound) {
						recentContacts.remove(foundIndex);
					}
					recentContacts.add(selectedContacts.get(i));
				}
			}
		}
		
		// Stored as {"recents":[{"name","phone"},...]} under the key "recent" in the
		// "recent_contacts" preferences. clear() drops any other keys first. If building the JSON
		// throws, null is stored.
		if (recentContacts != null && recentContacts.size() != 0) {
			//最多只保留3个最近联系人
			if (recentContacts.size() > 3) {
				ArrayList l = new ArrayList();
				int n = recentContacts.size();
				for (int i = 0; i < 3; i++) {
					l.add(recentContacts.get(n - (3-i)));
				}
				recentContacts.clear();
				recentContacts = l;
			} 
			
			SharedPreferences preference = getSharedPreferences("recent_contacts", 0);
			SharedPreferences.Editor editor = preference.edit();
			String recent = null;
			try {
				JSONObject jsonObj = null;
				JSONObject albums = new JSONObject();
				JSONArray arrays = new JSONArray();				
				for (int i = 0; i < recentContacts.size(); i++) {
					String name = ((ContactInfo) recentContacts.get(i)).getName();
					String phone = ((ContactInfo) recentContacts.get(i)).getPhone();
					jsonObj = new JSONObject();		
					jsonObj.put("name", name);
					jsonObj.put("phone", phone);
					arrays.put(jsonObj);
				}									
				albums.put("recents", arrays);
				recent = albums.toString();			
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			editor.clear();
			editor.putString("recent", recent);
			editor.commit();
		}		
	}
		
	/**
	 * Copies the parsed record fields only when the parser returns one, then appends a single link
	 * to shareContent. The caller's shortLink comes first, then the server's short URL. With
	 * neither, a toast appears and the text is sent without a link.
	 */
	void applyShareResult(ResponseData result) {	
		ShareResultParser resultParser = new ShareResultParser(); 							
		recommendTran info = resultParser.parseRecommendTran(result);
		if (info != null) {
			transId = info.getTransId();
			recommendTime = info.getRecommendTime();
			recommendType = info.getRecommendType();
			recommendWay = info.getRecommendWay();
			status = info.getStatus();
			portalType = info.getPortalType();
			contentId = info.getContentId();
			catalogId = info.getCatalogId();
		}
		
		//截取短链地址
        shortUrl= resultParser.parseShortLink(result);
		if (shortLink != null && !shortLink.equalsIgnoreCase("")) {
			shareContent += " " + shortLink;
		} else if (shortUrl != null && !shortUrl.equalsIgnoreCase("")) {
			shareContent += " " + shortUrl;
		} else { 			
			Toast.makeText(this.getBaseContext(), getResources().getString(
					R.string.share_sms_get_short_link_failed), Toast.LENGTH_SHORT).show();
			
		}
	}
	
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.select_contact:
			Intent intent = new Intent(this.getBaseContext(), ContactsActivity.class);
			intent.putExtra("selected", selectedContacts);
			intent.putExtra("page_from", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.share_sms_send:
			// Full-match digits only, so "12345678901" passes while "+12345678901" or a 10-digit
			// number is rejected.
			final Pattern pattern = Pattern.compile("[0-9]*");
			//检查有无选择接收人
			this.shareContent = contentEditText.getText().toString();
			// No receiver means an empty selection and an empty or null typed number.
			if (selectedContacts != null && selectedContacts.size() == 0 && 
					(this.receiverNumber == null || (this.receiverNumber != null && this.receiverNumber.length() <= 0))) {
				Toast.makeText(this.getBaseContext(), getResources().getString(
						R.string.share_sms_no_receiver), Toast.LENGTH_LONG).show();
			} else if (this.receiverNumber != null && !this.receiverNumber.equalsIgnoreCase("")
				&& (!pattern.matcher(this.receiverNumber).matches() || this.receiverNumber.length() < 11)
				) {
				Toast.makeText(this.getBaseContext(), getResources().getString(
						R.string.share_sms_wrong_receiver), Toast.LENGTH_LONG).show();
			} else if (shareContent != null && shareContent.length() != 0) {
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Share object "10" needs no server record, so the link passed in is appended
				// directly.
				if (!shareObj.equalsIgnoreCase("10")) {
					startShare();
				} else {
					//shortLink处理
					shareContent += " " + shortLink;
					sendSms();
				}
			} else {
				Toast.makeText(this.getBaseContext(), getResources().getString(
						R.string.share_sms_no_share_content), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	/**
	 * Everything the service needs travels as intent extras. "contact" is added only when a number
	 * was typed.
	 */
	final void sendSms() {
		//以后台服务的方式发送
		Intent intent = new Intent(this, SendSMSService.class);
		intent.putExtra("transId", transId);
		intent.putExtra("recommendTime", recommendTime);
		intent.putExtra("recommendType", recommendType);
		intent.putExtra("recommendWay", recommendWay);
		intent.putExtra("status", status);
		intent.putExtra("portalType", portalType);
		intent.putExtra("contentId", contentId);
		intent.putExtra("catalogId", catalogId);
		intent.putExtra("shareContent", shareContent);
		intent.putExtra("result", selectedContacts);			
		intent.putExtra("shareObj", shareObj);
		if (this.receiverNumber != null) {
			intent.putExtra("contact", this.receiverNumber);
		}			
		startService(intent);
		// Recent contacts are saved after the service is started and before finish, so they
		// reflect the contacts just sent to.
		saveRecentContacts();
		finish();		
	}
	
	final void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss2();
		}
	}
	
	/**
	 * DEL on the focused, empty contact field removes the last chosen contact. The decision is
	 * made on key down and acted on at key up, and returning true consumes that key-up. BACK first
	 * closes a visible search list instead of leaving the screen.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (contactEditText.hasFocus() && 
						((receiverNumber != null && receiverNumber.length() == 0) ||
						(receiverNumber == null)) && 
						selectedContacts != null) {					
					deleteOnKey = true;
				} else {
					deleteOnKey = false;
				}
			} else if (KeyEvent.ACTION_UP == event.getAction()) {
				if (deleteOnKey && selectedContacts.size() > 0) {
					selectedContacts.remove(selectedContacts.size() -1);
					selectedLayout.removeAllViews();
					showSelectedContacts(selectedContacts);
					deleteOnKey = false;
					return true;
				}
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (searchLayout.getVisibility() == View.VISIBLE) {
				searchLayout.setVisibility(View.GONE);	
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
}
