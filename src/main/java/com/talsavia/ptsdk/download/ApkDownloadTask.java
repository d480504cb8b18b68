/*
 * Runs one HTTP download on a background thread, resuming a partial file with a Range request,
 * then checks the MD5 before reporting success; start sets running, and stop both ends the read
 * loop and silences every later send.
 */
package com.talsavia.ptsdk.download;

import android.os.Handler;
import android.os.Message;

import com.talsavia.ptsdk.utils.LogUtils;
import com.talsavia.ptsdk.utils.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK update to saveDir + fileName on its own thread, resuming a partial file, and
 * reports to the handler: 2003 start (arg1 total), 2002 progress (arg1 done, arg2 total), 2004
 * done and checked against md5, 3001 error (arg1: 1 checksum wrong, 2 network, 3 file).
 */
public class ApkDownloadTask implements Runnable {
	private final String url;
	private final String saveDir;
	private final String fileName;
	private final String md5;
	private final Handler handler;
	/**
	 * Volatile because stop runs on another thread than run; false also mutes send, so a stopped
	 * task posts no further messages.
	 */
	private volatile boolean running;

	public ApkDownloadTask(String url, String saveDir, String fileName, String md5, Handler handler) {
		this.url = url;
		this.saveDir = saveDir;
		this.fileName = fileName;
		this.md5 = md5;
		this.handler = handler;
	}

	public void start() {
		running = true;
		new Thread(this, "PTAPKDLD").start();
	}

	public void stop() {
		running = false;
	}

	private void send(int what, int arg1, int arg2) {
		if (running)
			handler.sendMessage(Message.obtain(handler, what, arg1, arg2));
	}

	public void run() {
		new File(saveDir).mkdirs();
		File file = new File(saveDir + fileName);
		// The existing length is the resume offset; it is 0 when the file is absent.
		long done = file.length();
		HttpURLConnection conn = null;
		RandomAccessFile out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestProperty("Connection", "close");
			conn.setConnectTimeout(4000);
			conn.setReadTimeout(5000);
			conn.setRequestProperty("User-Agent", "Liter");
			if (done > 0)
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			if (conn.getResponseCode() >= 400) {
				send(3001, 2, 0);
				return;
			}
			// a server that ignores the range sends the whole file again
			if (conn.getResponseCode() != 206)
				done = 0;
			// Example: 1000 bytes on disk and a 206 reply of 4000 bytes give a total of 5000.
			long total = done + conn.getContentLengthLong();
			send(2003, (int) total, 0);
			InputStream in = conn.getInputStream();
			try {
				out = new RandomAccessFile(file, "rw");
				// setLength(done) cuts the file back to 0 when a full reply replaces the partial
				// one, so no stale tail remains.
				out.setLength(done);
				out.seek(done);
			} catch (IOException e) {
				send(3001, 3, 0);
				return;
			}
			byte[] buffer = new byte[20480];
			int length;
			while (running && (length = in.read(buffer)) > 0) {
				try {
					out.write(buffer, 0, length);
				} catch (IOException e) {
					send(3001, 3, 0);
					return;
				}
				done += length;
				send(2002, (int) done, (int) total);
			}
			// A stopped download neither checks nor deletes the partial file, so a later run can
			// resume it.
			if (!running)
				return;
			// A stream that ends early is reported as a network error, and the partial file is
			// kept.
			if (done < total) {
				send(3001, 2, 0);
				return;
			}
		} catch (IOException e) {
			LogUtils.logInfo("ApkDownloadTask", "Download error: " + e);
			send(3001, 2, 0);
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null)
				conn.disconnect();
		}
		// Runs after the finally has closed the file, so the checksum reads the complete data; a
		// mismatch deletes the file so the next run starts from zero.
		if (Md5Utils.verifyMd5(md5, file.getPath())) {
			send(2004, 0, 0);
		} else {
			file.delete();
			send(3001, 1, 0);
		}
	}
}
