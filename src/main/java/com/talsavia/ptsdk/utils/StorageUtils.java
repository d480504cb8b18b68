/*
 * Reports free space on external and internal data storage, launches the package installer for an
 * APK file, and deletes files by name prefix. Both space figures are in bytes and hold back four
 * blocks.
 */
package com.talsavia.ptsdk.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.talsavia.ptsdk.manager.globaldata.GlobalData;

import java.io.File;

public class StorageUtils {

	public static long getAvailableExternalSize() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// -1 marks unmounted external storage and can't be confused with a real size.
			return -1;
		}
		
		String externalPath = Environment.getExternalStorageDirectory().getPath();
		File path = new File(externalPath);
		StatFs stat = new StatFs(path.getPath());
		
		long blockSize = stat.getBlockSize();
		// Four blocks are held back, e.g. 4096-byte blocks with 1000 free report 4096 * 996 bytes.
		long availableBlocks = stat.getAvailableBlocks() - 4;
		
		return blockSize * availableBlocks;
	}

	public static void installApk(String filePath) {
		File file = new File(filePath);
		// Made readable by all so the installer, running as another app, can open the file.
		file.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// GlobalData.currentActivity must be set before this call.
		GlobalData.currentActivity.startActivity(intent);
	}

	public static void deleteFilesWithPrefix(String path, String prefix) {
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			String[] fileNames = file.list();
			for (String fileName : fileNames) {
				// The prefix match is case-sensitive and covers every entry in the directory,
				// including subdirectories.
				if (fileName.startsWith(prefix)) {
					new File(path + "/" + fileName).delete();
				}
			}
		}
	}
	
	public static long getAvailableDataSize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks() - 4;
		
		return (blockSize * availableBlocks);
	}
	
}
