/*
 * Adds or deletes the bookmark on the reader's current page behind a network check and a login
 * check, and records in started whether the change ran. Each method resets started to false and
 * returns early when there is no current page or no network. Without a valid session it shows a
 * login dialog whose callback receives this controller; otherwise it makes the change.
 * updateBookMarkState runs on every path after the first two early returns.
 */
package com.obletec.bplusc.reader.book;

import android.widget.Toast;

import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginModel;
import com.norvovik.client.R;

final class TtsToggleController implements PlayControl {
	final BookReader reader;
	/** 本次操作是否已执行 */
	boolean started ;
	TtsToggleController(BookReader r){
		reader = r;
		started = false;
	}


	
	/**
     * 未登录时先登录，否则删除当前书签
     *
     * @return boolean 是否已执行
     */
	@Override
	public boolean deleteBookmark(){
		started = false;
		if (reader.currentPage == null) {
			return started;
		}
		
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			// Offline, the bookmark view is given state true and false is returned with no login
			// attempt; addBookmark does the same with false.
			reader.bookmarkView.setBookMarkState(true);
			Toast.makeText(reader.context,
					reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG)
					.show();
			return started;
		}

		if (!LoginModel.hasValidSession()) {
			// With no session the method returns false, and PlayLoginCallback receives this
			// controller.
			final LoginCallback callback = new PlayLoginCallback(this); 
			LoginHelper.showLoginDialog(reader, callback);
		} else {
			if (!NetworkManager.getInstance()
					.isNetworkAvailable()) {
				Toast.makeText(reader.context,
						reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG)
						.show();
				reader.updateBookMarkState();
				return started;
			}
			started = true;
			reader.deleteCurrentBookMark();
			
		}

		reader.updateBookMarkState();
		
		
		return started;
	}
	/**
     * 未登录时先登录，否则添加当前书签
     *
     * @return boolean 是否已执行
     */
	@Override
	public boolean addBookmark(){
		started = false;
		if (reader.currentPage == null) {
			return started;
		}
		
		if (!NetworkManager.getInstance().isNetworkAvailable()) {
			reader.bookmarkView.setBookMarkState(false);
			Toast.makeText(reader.context,
					reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG)
					.show();
			return started;
		}

		if (!LoginModel.hasValidSession()) {
			final LoginCallback callback = new PauseLoginCallback(this); 
			LoginHelper.showLoginDialog(reader, callback);
		} else {
			if (!NetworkManager.getInstance()
					.isNetworkAvailable()) {
				Toast.makeText(reader.context,
						reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG)
						.show();
				reader.updateBookMarkState();
				return started;
			}
			started = true;
			reader.addCurrentBookMark();
		}

		reader.updateBookMarkState();
		
		
		return started;
	}
	
}
