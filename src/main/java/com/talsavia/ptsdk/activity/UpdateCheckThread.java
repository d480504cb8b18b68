/*
 * Background thread that fetches version info from a server, decides whether an update is due and
 * reports the outcome to the activity's handler as message 2001. run stores the result of
 * fetchVersionInfo in activity.downloadUrl; fetchVersionInfo parses a JSON object into the
 * activity's version, sdk, url and sign fields. Only when a URL comes back does run call
 * fetchFileSize. The handler reads downloadUrl and downloadSize after the message arrives, so both
 * are written before it is sent.
 */
package com.talsavia.ptsdk.activity;

import android.os.Message;

import com.talsavia.ptsdk.manager.AppConfig;
import com.talsavia.ptsdk.utils.LogUtils;
import com.talsavia.ptsdk.utils.StorageUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

class UpdateCheckThread extends Thread {
	public UpdateCheckThread(PTMainActivity activity, MainMessageHandler handler, String url) {
		this.activity = activity;
		// The constructor installs the given handler on the activity itself, so every later
		// message sent through activity.handler, including those from DownloadCallback, goes to
		// it.
		activity.handler = handler;
		this.url = url;
	}

	// returns -2 on an HTTP error response, -1 if the size is unknown
	private long fetchFileSize() {
		HttpURLConnection urlConn = null;
		try {
			urlConn = (HttpURLConnection) new URL(this.activity.downloadUrl)
					.openConnection();
			urlConn.setRequestProperty("Connection", "close");
			urlConn.setConnectTimeout(4000);
			urlConn.setReadTimeout(5000);
			urlConn.setRequestProperty("User-Agent", "Liter");
			if (urlConn.getResponseCode() >= 400) {
				urlConn.disconnect();
				return -2L;
			}
			// Header index 0 holds the status line, so the scan starts at 1 and stops at the first
			// null key; a missing Content-Length falls through to -1.
			for (int i = 1;; i++) {
				String key = urlConn.getHeaderFieldKey(i);
				if (key == null) {
					break;
				}
				if (!(key.equalsIgnoreCase("Content-Length"))) {
					continue;
				}
				// parseInt limits the size to the int range; a larger or malformed value throws,
				// is caught below and gives -1.
				long size = Integer.parseInt(urlConn.getHeaderField(key));
				urlConn.disconnect();
				return size;
			}
			urlConn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			if (urlConn != null)
				urlConn.disconnect();
		}
		return -1L;
	}

	private String fetchVersionInfo(String url) {
		JSONObject json = null;
		HttpURLConnection urlConn = null;
		try {
			urlConn = (HttpURLConnection) new URL(url).openConnection();
			urlConn.setRequestProperty("Connection", "close");
			urlConn.setConnectTimeout(4000);
			urlConn.setReadTimeout(7000);
			InputStream inputStream = urlConn.getInputStream();

			BufferedInputStream bufferedStream = new BufferedInputStream(
					inputStream);
			ByteArrayBuffer dataBuffer = new ByteArrayBuffer(128);
			int data;
			// The body is read byte by byte into a buffer that starts at 128 bytes and grows as
			// needed.
			while ((data = bufferedStream.read()) != -1) {
				dataBuffer.append((byte) data);
			}

			bufferedStream.close();
			inputStream.close();

			if (urlConn != null) {
				urlConn.disconnect();
			}

			// The bytes are decoded with the platform default charset.
			String content = new String(dataBuffer.toByteArray());
			LogUtils.logInfo(PTMainActivity.logTag, content);
			try {
				json = new JSONObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (json == null) {
				return null;
			}
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
			if (urlConn != null)
				urlConn.disconnect();
		}

		// Each field is read on its own, so a missing key leaves that activity field at its
		// previous value while the others still update.
		if (json != null) {
			try {
				this.activity.lastVersion = json.getString("version");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				this.activity.lastSdkVersion = json.getString("sdk");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				this.activity.downloadUrl = json.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				this.activity.apkSign = json.getString("sign");
				// apkBaseName is static and takes the form packageName=sign.apk; for sign abc it
				// becomes the package name followed by =abc.apk.
				PTMainActivity.apkBaseName = AppConfig.packageName + '='
						+ this.activity.apkSign + ".apk";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// If both versions are null, there is no update. If only one is null or either is not a
		// number, Integer.valueOf throws NumberFormatException, which run catches.
		if ((this.activity.lastVersion == null)
				&& (this.activity.lastSdkVersion == null)) {
			return null;
		} else if ((Integer.valueOf(this.activity.lastVersion).intValue() > AppConfig.versionCode)
				|| (Integer.valueOf(this.activity.lastSdkVersion).intValue() > AppConfig.ptsdkVersion)) {
			// The URL is returned only if this call parsed JSON; values left from an earlier check
			// are not enough.
			if (json != null)
				return this.activity.downloadUrl;
			return null;
		} else {
			StorageUtils.deleteFilesWithPrefix(this.activity.saveDir,
					AppConfig.packageName);
		}
		return null;
	}

	public void run() {
		try {
			this.activity.downloadUrl = fetchVersionInfo(this.url);
		} catch (NumberFormatException e) {
			// a version that is no number: no update
			e.printStackTrace();
			this.activity.downloadUrl = null;
		}
		// The size request runs only when an update was found, so otherwise downloadSize keeps its
		// old value.
		if (this.activity.downloadUrl != null)
			this.activity.downloadSize = fetchFileSize();
		Message message = Message.obtain();
		message.what = 2001;
		this.activity.handler.sendMessage(message);
	}

	final PTMainActivity activity;
	private String url;
}
