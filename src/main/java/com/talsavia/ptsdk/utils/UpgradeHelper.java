/*
 * Fetches upgrade metadata over HTTP and downloads the update file with resume support, reporting
 * through a DownloadListener. checkUpgrade and startDownload each start a background thread so the
 * caller isn't blocked. startDownload sets savePath and tempPath, which download and
 * getTempFileLength read, so it has to run first. Data goes into the temp file, which is renamed
 * to savePath only when the byte count matches the remote length and the optional MD5 passes.
 */
package com.talsavia.ptsdk.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeHelper {

	DownloadListener listener;
	private boolean downloading = false;
	private String savePath;
	private String tempPath;
	private Context context;

	public UpgradeHelper(Context context, DownloadListener listener) {
		this.listener = listener;
		this.context = context;
	}

	/**
	 * 获取已下载内容长度
	 */
	private long getTempFileLength() {
		// The bytes already in the temp file mark where a resumed download continues; tempPath
		// must already be set.
		File file = new File(tempPath);
		if (!file.exists()) {
			return 0;
		}
		return file.length();
	}

	/**
	 * 断点拷贝
	 */
	final void download(String url, String md5) {
		// Error codes sent to the listener: 3 null URL, 5 unknown remote length, 1 low space, 7
		// temp file can't be opened, 6 transfer failure or early end of stream, 2 digest mismatch.
		if (url == null) {
			listener.onError(3);
			return;
		}
		// 获取远程文件大小
		long length = getRemoteFileLength(url);
		if (length < 0) {
			listener.onError(5);
			return;
		}
		// 判断空间是否足够
		if (!hasEnoughSpace(length)) {
			listener.onError(1);
			return;
		}

		long lengthTemp = getTempFileLength();
		InputStream inputStream = null;

		// 判断是否是断点拷贝
		RandomAccessFile outputStream;
		try {
			outputStream = new RandomAccessFile(this.tempPath, "rw");
			// Seeking to the existing length writes after the bytes already saved; a fresh
			// download starts at offset 0.
			outputStream.seek(lengthTemp);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError(7);
			return;
		}
		// 从断点位置拷贝
		try {
			HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url)
					.openConnection();
			httpURLConnection.setRequestProperty("Connection", "close");
			httpURLConnection.setConnectTimeout(4000);
			httpURLConnection.setReadTimeout(5000);
			httpURLConnection.setRequestProperty("User-Agent", "Liter");
			// Asks the server only for the rest of the file, e.g. "bytes=1048576-" after 1 MB is
			// already on disk.
			httpURLConnection.setRequestProperty("RANGE", "bytes="
					+ lengthTemp + "-");
			inputStream = httpURLConnection.getInputStream();
			// a server that ignores the range sends the whole file: write it from the start
			if (lengthTemp > 0 && httpURLConnection.getResponseCode() != 206) {
				lengthTemp = 0;
				outputStream.seek(0);
			}
			byte[] buffer = new byte[20480];
			int count = 0;
			float progress = 0;
			downloading = true;
			// Reading stops at end of stream or once the expected byte count is reached.
			while ((count = inputStream.read(buffer, 0, 20480)) > 0
					&& lengthTemp < length && downloading) {
				outputStream.write(buffer, 0, count);
				lengthTemp += count;
				// A percentage with one decimal place: 512 of 2048 bytes gives round(250.0) / 10 =
				// 25.0.
				progress = Math.round((float) lengthTemp / length * 1000) / 10.0F;
				listener.onProgress(progress);
			}
			inputStream.close();
			outputStream.close();
			httpURLConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError(6);
			return;
		}

		// 判断是否下载完毕
		if (downloading && lengthTemp == length) {
			// md5校验
			if (md5 == null
					|| Md5Utils.verifyMd5(md5, this.tempPath)) {
				// 校验成功
				new File(tempPath).renameTo(new File(this.savePath));
				listener.onComplete(savePath);
			} else {
				// 校验失败
				new File(this.tempPath).delete();
				listener.onError(2);
			}
		} else if (downloading) {
			// the stream ended before the whole file came
			listener.onError(6);
		}
		// Cleared after every attempt that reaches this point, so the next call begins with the
		// flag off.
		downloading = false;
		return;
	}

	/**
	 * 当前空间是否足够
	 */
	private boolean hasEnoughSpace(long length) {
		long freeSpace = StorageUtils.getAvailableDataSize();
		// Needs about 10 MB beyond the full file size, e.g. a 50,000,000-byte file needs more than
		// 60,000,000 free bytes.
		if (freeSpace > length + 10000000) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the whole response and expects JSON with "url" and "sign" keys. It returns null on
	 * URL, network or JSON errors, including a missing key. The file path is left empty and the
	 * version is 0.
	 */
	final UpgradeInfo fetchUpgradeInfo(String url) {
		UpgradeInfo ui = null;

		try {

			HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url)
					.openConnection();
			httpURLConnection.setRequestProperty("Connection", "close");
			httpURLConnection.setConnectTimeout(2000);
			httpURLConnection.setReadTimeout(2000);

			InputStream in = httpURLConnection.getInputStream();
			BufferedInputStream bufferedStream = new BufferedInputStream(in);
			ByteArrayBuffer dataBuffer = new ByteArrayBuffer(128);

			int current = 0;
			while ((current = bufferedStream.read()) != -1) {
				dataBuffer.append((byte) current);
			}
			bufferedStream.close();
			in.close();
			

			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}

			String info = new String(dataBuffer.toByteArray());
			LogUtils.logInfo("UpgradeHelper", info);
			JSONObject jsonObject = new JSONObject(info);

			if (jsonObject == null) {
				return null;
			}
			
			String upgradeUrl = jsonObject.getString("url");
			String sign = jsonObject.getString("sign");
			ui = new UpgradeInfo(this, sign, upgradeUrl, "", 0);

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ui;
	}

	/**
	 * Returns -2 for an HTTP status of 400 or more, and -1 when no Content-Length header is found
	 * or an error occurs; download treats any negative value as failure.
	 */
	private long getRemoteFileLength(String url) {
		long length = -1;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setReadTimeout(5000);
			conn.setRequestProperty("User-Agent", "Liter");
			// 不能用contentlength获取长度，用key迭代
			int respCode = conn.getResponseCode();
			if (respCode >= 400) {
				conn.disconnect();
				return -2;
			}
			// Scanning starts at index 1 because index 0 is the status line, whose key is null.
			for (int i = 1;; i++) {
				String key = conn.getHeaderFieldKey(i);
				if (key == null) {
					length = -1;
					break;
				}
				if (key.equalsIgnoreCase("Content-Length")) {
					// parseInt throws on a value above the int range or a non-numeric one, leaving
					// the result at -1.
					length = Integer.parseInt(conn.getHeaderField(key));
					break;
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (conn != null) {
				conn.disconnect();
			}
		}
		return length;
	}

	public void checkUpgrade(String url) {
		// The lookup runs on a separate thread named "PTUPDIF", so this returns at once.
		new ResourceLoaderThread(this, "PTUPDIF", url)
				.start();
	}

	public void startDownload(String url, String filePath, String sign) {
		this.savePath = filePath;
		// Calling again with the same file path resumes from the existing "_tmp" file.
		this.tempPath = filePath + "_tmp";
		new ActionThread(this, "PTUPDDLD", url, sign)
				.start();
	}

	public void deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

}
