/*
 * Obtains the user's registration code, a string kept in a "regcode" file under DrmService's cache
 * directory. requestRegCode dispatches a request to /drmc/authenticate with a digest header.
 * onResponse checks the result code, and verifyRegCode compares the returned digest with one
 * computed over the code plus the app key; only a verified code is written to the file.
 * fetchRegCode reads the file after any request and returns what it then holds. Errors go to the
 * ChapterViewHolder that the latest fetchRegCode call stored, which clearCallback removes.
 */
package com.obletec.bplusc.drm;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.core.callback.ChapterViewHolder;
import com.obletec.bplusc.core.callback.HttpObserver;
import com.obletec.bplusc.drm.net.HttpRequest;
import com.obletec.bplusc.drm.net.HttpResponse;
import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * RegCode服务
 * 
 */
public class RegCodeService implements HttpObserver {
	private static RegCodeService instance;

	private final String tag;

	/**
	 * Set by each fetchRegCode call; onResponse and verifyRegCode report errors to it.
	 */
	private ChapterViewHolder callback;

	private RegCodeService() {
		tag = "RegCodeService";

		DrmService.initDirectories();
	}

	public static RegCodeService getInstance() {
		if (instance == null) {
			instance = new RegCodeService();
		}
		return instance;
	}

	public static void clearCallback() {
		if (instance != null) {
			instance.callback = null;
		}
	}

	/**
	 * With isfetch true, a request is made when the network is available, the file is read, and
	 * code 92 is reported if the result is null or shorter than 12 characters. With isfetch false,
	 * the file is read first and a request is made only when the code is missing or too short.
	 * Offline, that case reports 92 instead.
	 */
	public String fetchRegCode(ChapterViewHolder listener, boolean isfetch) {
		callback = listener;

		String regcode = null;

		if (isfetch) {
			if (NetworkManager.getInstance().isNetworkAvailable()) {
				requestRegCode();
			}
			
			regcode = readRegCodeFile();
						
			if ((regcode == null || regcode.length() < 12)
					&& callback != null) {
				callback
						.onError(92);
			}
			return regcode;
		}

		regcode = readRegCodeFile();

		if (regcode == null || regcode.length() < 12) {
			if (NetworkManager.getInstance().isNetworkAvailable()) {
				requestRegCode();
				regcode = readRegCodeFile();
			} else if (callback != null) {
				callback.onError(92);
			}
		}

		return regcode;
	}

	public String getRegCode(){
		return readRegCodeFile();
	}
	
	/**
	 * The ReqDigest header carries makeDigest's bytes as a String. The two expected response
	 * fields, RegCode and RspDigest, are read by verifyRegCode as fields[0] and fields[1].
	 */
	private void requestRegCode() {
		byte[] digest = makeDigest();
		String reqRegCode = new String(digest);

		StringBuffer urlBuffer = new StringBuffer(AppConfig.getDownloadHost());
		urlBuffer.append("/drmc/authenticate");

		String[] reqHeaders = { "ReqDigest", reqRegCode };
		HttpRequest request = new HttpRequest(urlBuffer.toString(), reqHeaders,
				this);

		request.requestType = 0;
		request.responseFields = new String[] { "RegCode", "RspDigest" };

		RequestDispatcher.getInstance().dispatch(request);
	}

	/**
	 * Digest input is appVersion + userId + appKey.
	 */
	public byte[] makeDigest() {
		StringBuffer buffer = new StringBuffer(AppConfig.getAppVersion());
		buffer.append(AppSettings.getUserId());
		buffer.append(AppConfig.getAppKey());

		return CryptoHelper.getInstance().digest(buffer.toString().getBytes());
	}

	@Override
	public void onResponse(HttpResponse response) {
		int resCode = -1;

		// Status 1 with a non-zero resultMsg reports that code; with a zero or null result it goes
		// on to verification. Status 11 reports 104. Status 2 reports 90, or 91 when signCode is
		// 10 or 0, and sends a report tagged ERROR_CODE_BASE + 7. Any other status reports 1.
		switch (response.status) {
		case 1:
			if (response.resultMsg != null) {
				resCode = Integer.parseInt(response.resultMsg);
				if (resCode != 0) {
					if (callback != null) {
						callback.onError(resCode);
					}
					break;
				}
			}

			String regcode = verifyRegCode(response);

			if (regcode != null) {
				writeRegCodeFile(regcode);
			}
			break;
		case 11:
			Logger.debug(tag, "HttpObserver.TIMEOUT");
			if (callback != null) {
				callback.onError(104);
			}
			break;
		case 2:
			if (response.signCode != 10
					&& response.signCode != 0) {
				if (callback != null) {
					callback.onError(90);
				}
			} else {
				if(callback != null) {
					callback.onError(91);
				}
			}
			String tagName = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 7);
			String errMsg = "RegCodeService.response() entered: sign=" + response.signCode;
			ErrorReporter.getInstance().report(LocalMainActivity.getInstance().getApplicationContext(), new ErrorInfo("Service", tagName, null), null, errMsg);
			break;
		default:
			if (callback != null) {
				callback.onError(1);
			}
			break;
		}
	}

	/**
	 * Fewer than two fields reports 90. Otherwise the code is accepted only if the digest of
	 * regcode + appKey, as a String, equals the second field; a mismatch reports 92.
	 */
	private String verifyRegCode(HttpResponse response) {
		if (response.fields == null || response.fields.length < 2) {
			if (callback != null) {
				callback.onError(90);
				return null;
			}
		} else {
			String regcode = response.fields[0];
			String digest = response.fields[1];

			StringBuffer buffer = new StringBuffer(regcode);
			buffer.append(AppConfig.getAppKey());
			byte[] md5 = CryptoHelper.getInstance().digest(
					buffer.toString().getBytes());
			if (new String(md5).equals(digest)) {
				return regcode;
			} else {
				if (callback != null) {
					callback.onError(92);
				}
			}
		}

		return null;
	}

	/**
	 * If the per-user file is missing, it looks for a "regcode" file directly under the meb
	 * directory, opens it and moves it into the per-user directory. It returns null only when
	 * neither file exists; otherwise it returns the whole contents, read in 4 KB chunks until read
	 * returns -1, which may be an empty string.
	 */
	private String readRegCodeFile() {
		Logger.debug(tag, "getRegCode Begin");
		String filename = "regcode";
		String fullpath = DrmService.getCacheDir() + filename;
		
		byte[] buff = new byte[1024 * 4];
		int realLen;
		File file = new File(fullpath);
		InputStream input;

		StringBuffer regCodeStr = new StringBuffer();

		try {			
			if (file.exists()){
				input = new FileInputStream(file);
			} else {
				String oldFilePath = "/data/data/com.norvovik.client/meb/" + filename;
				file = new File(oldFilePath);
				if (!file.exists()){
					return null;
				} else {
					input = new FileInputStream(file);
					file.renameTo(new File(fullpath));
				}
			}
			
			realLen = 0;
			do {
				try {
					realLen = input.read(buff);

					if (realLen > 0) {
						regCodeStr.append(new String(buff, 0, realLen));
					}
				} catch (Exception e) {
					continue;
				}
			} while (realLen >= 0);
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return regCodeStr.toString();
	}

	/**
	 * The file is deleted and recreated before writing, so append mode writes into an empty file.
	 */
	private void writeRegCodeFile(String regcode) {
		String filename = "regcode";
		String fullpath = DrmService.getCacheDir() + filename;

		File file = new File(fullpath);
		OutputStream output;
		try {
			File dir = new File(DrmService.getCacheDir());
			if (!dir.exists()) {
				dir.mkdirs();
			}

			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			
			output = new FileOutputStream(file, true);
			output.write(regcode.getBytes());
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes only the per-user file; the next fetchRegCode(…, false) then requests a new code
	 * when online.
	 */
	public static void deleteRegCodeFile() {
		String filename = "regcode";
		String fullpath = DrmService.getCacheDir() + filename;

		File file = new File(fullpath);
		try {
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
