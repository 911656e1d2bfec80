package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.gexin.GexinItem;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.nativerequest.getRecommendMsgList;
import com.obletec.bplusc.util.Logger;

/**
 * 广告轮播组件，接收服务器推送更新
 * 
 */
class LocalAdvertiseUpdateReceiver extends BroadcastReceiver {
	final LocalAdvertiseView view;

	LocalAdvertiseUpdateReceiver(LocalAdvertiseView view) {
		this.view = view;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The push-update action refreshes from local read records; every other action is treated
		// as a finished recommendation request.
		if ("action_local_advertise_updatecom.norvovik.client".equals(action)) {
			/** 本地推送消息更新成功 */
			Logger.info("xr", "[LocalAdvertiseView] receiver() ACTION_LOCAL_ADVERTISE_UPDATE");
			view.reloadReadRecords();
			if (null != view.readRecords && !view.readRecords.isEmpty()) {
				// The newest read record is inserted after the current item before switching, so
				// the carousel shows it next.
				LocalAdvertiseView.accessAddRecordAsNext(view, (GexinItem) view.readRecords.get(0));
				view.switchToNext();
			}
		} else {
			Logger.info("xr", "[LocalAdvertiseView] receiver() action = " + action);
			view.autoSwitch = true;
			// With no "req_id" extra the id is 0, and loadCachedDocument may return null, in which
			// case only the local reload runs.
			long requestId = intent.getLongExtra("req_id", 0);
			ResponseData responseData = HttpUtils.loadCachedDocument(getRecommendMsgList.class, requestId, null);
			if (null != responseData) {
				LocalAdvertiseView.accessApplyParsedList(view, responseData);
				// The response is released right after the parse, so the parsed list must not
				// keep a reference to it.
				responseData.release();
			}
			view.loadAdvertises();
			view.refreshView2();
		}
	}
}
