package com.norvovik.client.httpservice.aidl;

import com.obletec.bplusc.presenter.nativerequest.NativeRequest;

public interface NativeService {
	
	/**
	 * sendRequest and processRequest share a signature; results arrive through ICallBack.
	 */
	public void sendRequest(final NativeRequest requst, final ICallBack callBack);
	
	public void processRequest(final NativeRequest requst, final ICallBack callBack);
	
	public boolean isConnected();
	
	public void disconnect();

}
