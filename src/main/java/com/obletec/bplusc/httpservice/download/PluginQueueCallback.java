/*
 * Handles plugin download messages for an HttpDownloadQueue while holding that queue's lock,
 * keeping the current task in the queue's fields. Control codes 777777, 888888 and 999999 first
 * drop whatever task is held. A message carrying a PlugInDownloadContent loads it into the queue,
 * checks the network and the delete flag, sends the request and processes the response. It then
 * reports the data through notifyProgress, unless a delete ends the task first. Each return clears
 * the task fields and returns false.
 */
package com.obletec.bplusc.httpservice.download;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.constant.DownloadState;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.PlugInDownloadContent;
import com.obletec.bplusc.util.Logger;
import com.norvovik.client.httpservice.aidl.ICallBack;

/**
 * Handler callback that runs plugin downloads for {@link HttpDownloadQueue}.
 */
class PluginQueueCallback implements Handler.Callback {

	@Override
	public boolean handleMessage(Message msg) {

		// Any code synchronized on the same queue waits until this message finishes, including the
		// network call and the sleep below.
		synchronized (queue) {

			Logger.debug("dev_a_9","handleMessage msg what is "+msg.what);
			// each of these messages resets its pending flag and clears the current task
			switch (msg.what) {
			case 777777:
				HttpDownloadQueue.pauseRequested = false;
				queue.downloadData = null;
				queue.downloadRequest = null;
				queue.currentUrl = null;
				queue.downloadType = null;
				break;
			case 888888:
				HttpDownloadQueue.deleteRequested = false;
				queue.downloadData = null;
				queue.downloadRequest = null;
				queue.currentUrl = null;
				queue.downloadType = null;
				break;
			case 999999:
				HttpDownloadQueue.allPauseRequested = false;
				queue.downloadData = null;
				queue.downloadRequest = null;
				queue.currentUrl = null;
				queue.downloadType = null;
				break;
			}
			// The request is read from "download" even after a control code, so a control message
			// that also carries a plugin request starts it at once.
			NativeRequest reqObject = (NativeRequest)msg.getData().getSerializable("download");
			if (reqObject != null && reqObject instanceof PlugInDownloadContent)
			{
				queue.downloadRequest = (PlugInDownloadContent) reqObject;
				queue.downloadType = queue.downloadRequest.getRequestMsgType();
				queue.downloadData = queue.downloadRequest.getmDownloadData();
				queue.downloadData.status = DownloadState.DOWNLOAD_STARTING.ordinal();
				queue.callBack = (ICallBack) msg.obj;
				queue.fileSuffix = queue.downloadRequest.getCustomSuffix();
				Logger.info("HttpDownloadPluginQueue","suffix is "+queue.fileSuffix);
				// An empty or missing totalSize leaves totalSize at whatever the previous task
				// set; a non-numeric value throws NumberFormatException.
				if (queue.downloadData.totalSize != null && !"".equals(queue.downloadData.totalSize)) {
				    // A value such as "1048576" sets totalSize to 1048576 before the request is
				    // sent.
				    queue.totalSize = Long.parseLong(queue.downloadData.totalSize);
				}
				queue.currentUrl = queue.downloadData.url;
				
				// The body runs only for i = 1, so the continue after the sleep ends the loop
				// instead of retrying.
				for (int i = 1; i < 2; i++) {
					// A restricted or unavailable network marks the task paused and skips the
					// request; the paused data is still reported below.
					if (NetworkManager.getInstance().isRestricted(HttpUtils.getContext()) || !NetworkManager.getInstance().isNetworkAvailable()) {
						queue.downloadData.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
						break;
					} else {
						// The delete flag is checked both before sending and after a failed
						// attempt; a set flag drops the task with no progress report.
						if (queue.consumeDeleteFlag()) {
							queue.downloadData = null;
							queue.downloadRequest = null;
							queue.currentUrl = null;
							queue.downloadType = null;
							return false;
						}
						if (queue.currentUrl != null) {
							if (queue.sendDownloadRequest()) {
								if (queue.handleDownloadResponse()) {
									// After a handled response, a DELETE command drops the task
									// silently, while a PAUSE command reports the data first.
									if (queue.downloadType == RequestType.DOWNLOAD_DELETE) {
										queue.downloadData = null;
										queue.downloadRequest = null;
										queue.currentUrl = null;
										queue.downloadType = null;
										return false;
									}
									if (queue.downloadType == RequestType.DOWNLOAD_PAUSE) {
										queue.downloadRequest.setmDownloadData(queue.downloadData);
										queue.notifyProgress(queue.downloadRequest);
										queue.downloadData = null;
										queue.downloadRequest = null;
										queue.currentUrl = null;
										queue.downloadType = null;
										return false;
									}
									break;
								}
								try{
									// A failed response waits 4000 ms (2 × 2000) before the loop
									// ends.
									Thread.sleep(2 * 2000);
								}catch(InterruptedException e){
									e.printStackTrace();
								}
								continue;
							}
						}
						if (queue.consumeDeleteFlag()) {
							queue.downloadData = null;
							queue.downloadRequest = null;
							queue.currentUrl = null;
							queue.downloadType = null;
							return false;
						}
					}
				}
				// Reached after a network pause, a completed download or a failed attempt; the
				// request is given the latest downloadData before notifyProgress.
				queue.downloadRequest.setmDownloadData(queue.downloadData);
				queue.notifyProgress(queue.downloadRequest);
			}
			queue.downloadData = null;
			queue.downloadRequest = null;
			queue.currentUrl = null;
			queue.downloadType = null;
			return false;
		}
	}

	PluginQueueCallback(HttpDownloadQueue queue) {
		this.queue = queue;
	}

	final HttpDownloadQueue queue;
}
