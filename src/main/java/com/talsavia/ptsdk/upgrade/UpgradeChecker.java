package com.talsavia.ptsdk.upgrade;

import android.os.Handler;

import com.talsavia.ptsdk.manager.globaldata.GlobalData;
import com.talsavia.ptsdk.model.ResourceHelper;
import com.talsavia.ptsdk.utils.DownloadListener;
import com.talsavia.ptsdk.utils.LogUtils;
import com.talsavia.ptsdk.utils.Md5Utils;
import com.talsavia.ptsdk.utils.UpgradeHelper;
import com.talsavia.ptsdk.utils.UpgradeInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Resource update: asks the server for a newer ptsdk resource bundle of this package and vary,
 * downloads it (UpgradeHelper: resume, MD5 check) and unpacks it into the folder ResourceUtils
 * reads first, then sends 1688 to the handler, also when nothing was fetched. The bundle is kept
 * as r.z; its MD5 is the sign sent with the next check.
 */
public class UpgradeChecker implements DownloadListener {
	private String dir;
	private UpgradeHelper helper;
	private Handler handler;

	public void check(String packageName, String packageVary, Handler handler) {
		this.handler = handler;
		this.dir = GlobalData.DATA_DIR + packageName + "/ptsdk/";
		// With no bundle kept, "0" is sent as the sign in place of an MD5.
		String sign = new File(dir + "r.z").exists() ? Md5Utils.getFileMd5(dir + "r.z") : "0";
		helper = new UpgradeHelper(GlobalData.currentActivity, this);
		helper.checkUpgrade(ResourceHelper.buildLayoutUrl(packageName, packageVary, sign));
	}

	public void onUpdateInfo(UpgradeInfo info) {
		// The folder may not exist before the first download. The bundle is written to r.z and
		// checked against info.sign.
		new File(dir).mkdirs();
		helper.startDownload(info.url, dir + "r.z", info.sign);
	}

	public void onProgress(float progress) {
	}

	public void onError(int code) {
		LogUtils.logInfo("UpgradeChecker", "No resource update: " + code);
		// Any error still sends 1688, so whatever waits on the handler goes on without an update.
		handler.sendEmptyMessage(1688);
	}

	public void onComplete(String filePath) {
		byte[] buffer = new byte[4096];
		try {
			ZipInputStream zip = new ZipInputStream(new FileInputStream(filePath));
			ZipEntry entry;
			// Each entry is written under dir by its own name and replaces any file already there.
			// The archive r.z is kept beside them.
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(dir + entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are made here because an archive may list a file with no entry
				// for its folder.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				int length;
				while ((length = zip.read(buffer)) > 0)
					out.write(buffer, 0, length);
				out.close();
			}
			zip.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Sent after unpacking, whether or not it succeeded.
		handler.sendEmptyMessage(1688);
	}
}
