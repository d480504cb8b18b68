/*
 * Looks up named resources first in an external per-package directory rooted at
 * GlobalData.DATA_DIR, then in the app's bundled assets under "ptsdk/". loadBitmap,
 * openResourceStream and openReader each try the external location first and use the asset
 * location only when that yields nothing. Each of them logs which source it used. getResourcePath
 * builds both locations so one name maps to both a file and an asset. Returned streams and readers
 * are left open for the caller to close.
 */
package com.talsavia.ptsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talsavia.ptsdk.manager.globaldata.GlobalData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceUtils 
{
	/**
	 * Returns null when neither an external file nor an asset decodes to a bitmap; the log line
	 * still names assets in that case.
	 */
	public static Bitmap loadBitmap(Context context, String name) {
		Bitmap bmp = loadExternalBitmap(context, name);
		if (bmp != null) {
			LogUtils.logInfo("ResourceUtils", "[" + name + "] Use external resource");
		}
		else {
			bmp = loadAssetBitmap(context, name);
			LogUtils.logInfo("ResourceUtils", "[" + name + "] Use assets resource");
		}
		
		return bmp;
	}
	
	private static String getResourcePath(Context context, String resName, boolean external) {
		if (external) {
			// E.g. package "com.x" and name "a.png" give DATA_DIR + "com.x/ptsdk/a.png". DATA_DIR
			// is joined directly, so it must end with a separator.
			return GlobalData.DATA_DIR + context.getPackageName() + "/ptsdk/" + resName;
		}
		else {
			// A relative path, which is the form AssetManager.open takes.
			return "ptsdk/" + resName;
		}
	}
	
	/**
	 * Falls back to assets when the external file is absent or can't be opened, and returns null
	 * if both fail.
	 */
	public static InputStream openResourceStream(Context context, String name) {
		InputStream is = openExternalStream(context, name);
		if (is != null) {
			LogUtils.logInfo("ResourceUtils", "[" + name + "] Use external resource");
		}
		else {
			is = openAssetStream(context, name);
			LogUtils.logInfo("ResourceUtils", "[" + name + "] Use assets resource");
		}
		
		return is;
	}
	
	private static Bitmap loadExternalBitmap(Context context, String name) {
		String path = getResourcePath(context, name, true);
		
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		
		// Can still return null if the file exists but won't decode, which makes loadBitmap fall
		// back to assets.
		return BitmapFactory.decodeFile(path);
	}
	
	private static Bitmap loadAssetBitmap(Context context, String name) {
		String path = getResourcePath(context, name, false);
		
		InputStream is = null;
		Bitmap bmp = null;
    	try {
    		is = context.getAssets().open(path);    		
    	}
    	catch (IOException e) {
    		is = null;
    	}

    	if (is == null) {
    		bmp = null;
    	}
    	else {
    		// The stream is closed right after decoding because the bitmap doesn't need it
    		// afterwards.
    		bmp = BitmapFactory.decodeStream(is);
    		try {
    			is.close();
    		} 
    		catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return bmp;
	}
	
	public static BufferedReader openReader(Context context, String name) {
		String path = getResourcePath(context, name, true);
		BufferedReader reader = null;
		
		File file = new File(path);
		// An external file that exists but can't be opened gives a null reader here, with no
		// fallback to assets.
		if (file.exists()) {
			try {
				reader = new BufferedReader(new FileReader(path));
			} 
			catch (FileNotFoundException e) {
			}
			
			LogUtils.logInfo("ResourceUtils", "[" + name + "] Use external resource, return=" + reader);
		}
		else {
			String pathAsset = getResourcePath(context, name, false);
			try {
				InputStream is = context.getAssets().open(pathAsset);
				InputStreamReader streamReader = new InputStreamReader(is);
				reader = new BufferedReader(streamReader);
			}
			catch (IOException e) {
				// A missing asset returns null without logging.
				return null;
			}
			
			LogUtils.logInfo("ResourceUtils", "[" + name + "] Use assets resource, return=" + reader);
		}
		
		return reader;
	}
	
	private static InputStream openExternalStream(Context context, String name) {
		String path = getResourcePath(context, name, true);
		
		InputStream is = null;
		File file = new File(path);
		if (file.exists()) {
			try {
				is = new FileInputStream(file);
			} 
			catch (FileNotFoundException e) {
				e.printStackTrace();
				is = null;
			}
		}
		
		return is;
	}
	
	private static InputStream openAssetStream(Context context, String name) {
		String path = getResourcePath(context, name, false);
		
		InputStream is = null;
		try {
			is = context.getAssets().open(path);    		
    	}
    	catch (IOException e) {
    		is = null;
    	}
		
		return is;
	}
}
