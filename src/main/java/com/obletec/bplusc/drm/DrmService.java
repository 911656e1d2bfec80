/*
 * Produces the content key for a certificate ID by combining a DRM ticket from TicketService with
 * the user's registration code from RegCodeService. The ticket's first 16 bytes are used as an
 * initialization vector and the rest as ciphertext. The registration code, joined with the app key
 * and the static userId and passed through CryptoHelper.encrypt, becomes the key bytes handed to
 * CryptoHelper.decrypt. The result is the text between the KeyValue tags of the decrypted XML. The
 * derived key bytes are cached per certificate in a ".rk" file and the ticket in a file named by
 * the certificate ID, both under the per-user cache directory. initDirectories must run before any
 * path is built, because getCacheDir embeds the userId it sets.
 */
package com.obletec.bplusc.drm;

import com.obletec.bplusc.core.callback.ChapterViewHolder;
import com.obletec.bplusc.httpservice.download.HttpDownloadQueue2;
import com.obletec.bplusc.httpservice.download.HttpUtils;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.AppConstants;
import com.obletec.bplusc.util.ErrorInfo;
import com.obletec.bplusc.util.ErrorReporter;
import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * DRM服务
 * 
 */
public class DrmService {
	/**
	 * Created lazily by getInstance; the constructor also runs initDirectories, so the first
	 * access sets userId.
	 */
	private static DrmService instance;

	private final String tag;

	/**
	 * Set only by initDirectories from AppSettings; encryptRegCode and getCacheDir both read it,
	 * so after a user change initDirectories must run again before keys or paths are computed.
	 */
	public static String userId = null;

	private DrmService() {
		tag = "DRMService";
		initDirectories();
	}

	public static DrmService getInstance() {
		if (instance == null) {
			instance = new DrmService();
		}
		return instance;
	}

	/**
	 * 获取内容密钥
	 * 
	 * @param certId
	 *            内容ID
	 * @param listener
	 *            监听器
	 */
	public synchronized String getCeKey(String certId, ChapterViewHolder listener, boolean deleteTicket, boolean isForceGetTicket) {
		Logger.debug(tag, "certID: " + certId + " userID: " + userId);
		// 获取消息票据
		TicketService service = TicketService.getInstance();
		// isForceGetTicket selects fetchTicket, which off the main thread may make up to three
		// network attempts with waits, instead of fetchTicketOnce, which makes at most one.
		byte[] ticket;
		if (isForceGetTicket){
			ticket = service.fetchTicket(certId, false);
		} else {
			ticket = service.fetchTicketOnce(certId, false);
		}

		String keyValue = null;
		// An empty ticket ends the call unless the result code is 401; on 401 the cached-key step
		// below is skipped and the recovery loop starts with a forced registration-code request.
		if (ticket == null || ticket.length == 0) {
			if (service.getResultCode() != 401) {
				if (deleteTicket) {
					/* 删除ticket缓存 */
					TicketService.deleteTicketFiles(certId);
				}
				
				if (listener != null) {
					listener.onError(service.getResultCode());
				}
				Logger.error(tag, "can't get ticket");
				return null;
			}
		} else if (service.bytesEqual(ticket, "Order Relation doesn't exist".getBytes())) {
			if (deleteTicket) {

				/* 删除ticket缓存 */
				TicketService.deleteTicketFiles(certId);
			}
			if (listener != null) {
				if (listener instanceof HttpDownloadQueue2){
					listener.onError(101);
				}else{
					listener.onError(service.getResultCode());
				}
			}
			keyValue = null;
			Logger.error(tag, "can't get ticket" + " ---- " + "Order Relation doesn't exist");
			return null;
		}
		
		
		// regcode holds the derived key bytes from encryptRegCode, not the raw registration code;
		// a cached .rk file skips both the fetch and the encryption.
		byte[] regcode = null;
		if (service.getResultCode() != 401) {
			regcode = readCachedKey(certId);
			if (regcode == null) {
				String regCodeStr = RegCodeService.getInstance().fetchRegCode(listener, false);
				if (regCodeStr == null || regCodeStr.trim().length() == 0) {

					if (deleteTicket) {
						/* 删除regcode缓存 */
						RegCodeService.deleteRegCodeFile();
					}
					Logger.error(tag, "can't get regcode");
					return null;
				}

				regcode = encryptRegCode(regCodeStr);

				// Each time the key has to be derived from a freshly read registration code, a
				// report tagged ERROR_CODE_BASE + 5 is sent with the certificate ID.
				String tagName = AppConstants.ERROR_CODE_PREFIX + (AppConstants.ERROR_CODE_BASE + 5);
				String errMsg = "DRMService.getCEKey() entered: cartID=" + certId;
				ErrorReporter.getInstance().report(HttpUtils.getContext(), new ErrorInfo("Service", tagName, null), null, errMsg);
			}

			keyValue = parseKeyValue(ticket, regcode);
		}

		// Runs at most twice while the key is empty. The first pass passes true to fetchRegCode,
		// forcing a network request. Later passes force it only if the refetched ticket was null
		// with result code 401. A new parse needs both a non-empty code and a non-empty ticket.
		boolean toFetchRegCode = true;
		int recoverNum = 0;
		while ((keyValue == null || keyValue.equals("")) && recoverNum < 2) {
			Logger.warn(tag, "try to decode cekey, retry is " + recoverNum);

			// try to recover the regcode
			String regCodeStr = RegCodeService.getInstance().fetchRegCode(listener, toFetchRegCode);

			if (regCodeStr != null) {
				if (isForceGetTicket){
					ticket = service.fetchTicket(certId, false);
				} else {
					ticket = service.fetchTicketOnce(certId, false);
				}

				toFetchRegCode = ticket == null && service.getResultCode() == 401;

				if (regCodeStr != null && ticket != null) {
					if (regCodeStr.trim().length() != 0 && ticket.length != 0) {
						regcode = encryptRegCode(regCodeStr);
						keyValue = parseKeyValue(ticket, regcode);
					}
				}
			}

			recoverNum++;
		}

		// After up to two recovery passes, a null key is reported as code 2.
		if (keyValue == null) {
			if (listener != null) {
				listener.onError(2);
			}
			Logger.error(tag, "decode ticket fail");
			return null;
		}

		// Save the regcode.
		saveCachedKey(regcode, certId);

		// Save the ticket.
		TicketService.saveTicketFile(certId, ticket);

		// On this path the derived key bytes and the ticket that decoded them have been written to
		// cache, so getLocalCeKey can later rebuild the key from files alone.
		return keyValue;
	}
	
	// 这个是阅读器的读书时需要读取的内容密钥
	public synchronized String getLocalCeKey(String certId) {
		Logger.debug(tag, "certID: " + certId + " userID: " + userId);
		// Reads the ticket only from the cache files via loadTicket, makes no network request and
		// reports nothing to a listener. When no .rk key is cached, the registration code comes
		// straight from its file. Nothing is saved.
		TicketService service = TicketService.getInstance();
		byte[] ticket = service.loadTicket(certId);

		String keyValue = null;
		if (ticket == null || ticket.length == 0) {
			Logger.error(tag, "can't get ticket");
			return null;
		}
		byte[] regcode = readCachedKey(certId);
		if (regcode == null) {
			String regCodeStr = RegCodeService.getInstance().getRegCode();
			if (regCodeStr == null || regCodeStr.trim().length() == 0) {

				Logger.error(tag, "can't get regcode");
				return null;
			}

			regcode = encryptRegCode(regCodeStr);
		}

		// Parse cekey
		keyValue = parseKeyValue(ticket, regcode);
		// Only whether a key was found is logged; the key itself is replaced by asterisks.
		Logger.error(tag, "zxc getLocalCEKey = " + (keyValue != null ? "***" : null));
		return keyValue;
	}

	/**
	 * Expects a ticket of at least 16 bytes: bytes 0 to 15 become the IV and the rest the
	 * encrypted payload. Any exception from decryption or parsing yields null.
	 */
	private String parseKeyValue(byte[] ticket, byte[] regcode) {
		String keyValue = null;
		if (ticket != null) {
			byte[] initVector = new byte[16];
			System.arraycopy(ticket, 0, initVector, 0, initVector.length);

			byte[] enpayload = new byte[ticket.length - initVector.length];
			System.arraycopy(ticket, 16, enpayload, 0, enpayload.length);

			try {
				byte[] payload = CryptoHelper.getInstance().decrypt(initVector, regcode, enpayload);
				String xmlString = new String(payload);
				int from = xmlString.indexOf("<KeyValue>");
				// The closing tag is searched from from + 11, after the opening tag. The value
				// starts at from + 10, the length of "<KeyValue>". For example, the decrypted text
				// "<KeyValue>ab12</KeyValue>" gives from = 0, to = 14 and returns "ab12".
				int to = xmlString.indexOf("</KeyValue>", from + 11);

				if (from != -1 && to > from) {
					keyValue = xmlString.substring(from + 10, to);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return keyValue;
	}

	/**
	 * The key bytes are encrypt(regCode + appKey + userId); a null userId is appended as the text
	 * "null", so the result depends on initDirectories having run for the current user.
	 */
	private byte[] encryptRegCode(String regCode) {
		StringBuffer buffer = new StringBuffer(regCode);
		buffer.append(AppConfig.getAppKey());
		buffer.append(userId);
		return CryptoHelper.getInstance().encrypt(buffer.toString().getBytes());
	}

	/**
	 * Returns null when no .rk file exists for the certificate; otherwise it fills a buffer sized
	 * to the file with a single read call.
	 */
	private byte[] readCachedKey(String certId) {
		String filename = certId + ".rk";
		String fullPath = getCacheDir() + filename; // regcode

		File file = new File(fullPath);
		byte[] buffer = null;
		try {
			if (file.exists()) {
				buffer = new byte[(int) file.length()];
				FileInputStream input = new FileInputStream(file);
				input.read(buffer);
				input.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buffer;
	}

	/**
	 * Creates the cache directory if needed, then deletes and recreates the file so the new key
	 * bytes replace any earlier ones.
	 */
	private void saveCachedKey(byte[] regCode, String certId) {
		String filename = certId + ".rk";
		String fullpath = getCacheDir() + filename;

		File dir = new File(getCacheDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(fullpath);
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			FileOutputStream output = new FileOutputStream(file, false);
			output.write(regCode);
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * userId is set first because getCacheDir embeds it. mkdir creates only one level, so the meb
	 * directory is made before the per-user directory inside it.
	 */
	public static void initDirectories() {
		userId = AppSettings.getUserId();
		
		try {
			File file = new File("/data/data/com.norvovik.client/meb/");
			if (!file.exists()) {
				file.mkdir();
			}

			file = new File(getCacheDir());
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends with a slash, so callers append file names such as the certificate ID directly.
	 */
	public static String getCacheDir() {
		return "/data/data/com.norvovik.client/meb/" + userId + "/";
	}
}
