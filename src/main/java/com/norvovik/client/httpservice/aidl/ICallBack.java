/*
 * Delivers a response with its request id, a BlockParcel and a Bundle.
 */
package com.norvovik.client.httpservice.aidl;

import android.os.Bundle;

public interface ICallBack {
	
	public void onResponse(String requestId,BlockParcel blockParcel,Bundle bundle);

}
