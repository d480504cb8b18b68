/*
 * Holds app-wide settings as static fields that start at their defaults and are filled in by
 * loadConfig. loadConfig reads the PTSDK_VERSION meta-data, flags emulator packages by package
 * prefix, and records the version code and name. It then parses a line-based "key:value" config
 * opened through ResourceUtils, and finally lets the optional asset ptsdk/tc override the touch
 * mode. Other classes read these fields directly; GrapeManager uses mouseShow, rcMode, packageName
 * and gameTitle, so loadConfig must run before them.
 */
package com.talsavia.ptsdk.manager;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talsavia.ptsdk.utils.LogUtils;
import com.talsavia.ptsdk.utils.ResourceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppConfig {

    /**
     * TOUCH_DISABLED and TOUCH_ENABLED are the only values loadConfig stores in touchMode.
     */
    public static int TOUCH_DISABLED = 0;

    public static int TOUCH_ENABLED = 1;

    public static int touchMode = TOUCH_DISABLED;

    /**
     * RC_OFF, RC_ON and RC_ALT are the values of rcMode; GrapeManager.dispatchKeyEvent consumes
     * non-gamepad keys under RC_OFF, returns them to the system under RC_ON and translates them
     * under RC_ALT.
     */
    public static int RC_OFF = 0;

    public static int RC_ON = 1;

    public static int RC_ALT = 2;

    /**
     * Becomes false only when the config has a gamepad line ending in ":1"; when false,
     * GrapeManager.startPolling starts no mouse controller or polling thread.
     */
    public static boolean mouseShow = true;

    /**
     * Set to keep the restore (menu key, function 3) from pausing and resuming the activity.
     */
    public static boolean skipPauseResume = false;

    public static int rcMode = RC_OFF;

    public static String packageName;

    /**
     * Stays empty unless a "vary:" line exists; then it holds everything after the first colon, so
     * "vary:hd" gives "hd".
     */
    public static String packageVary = "";

    /**
     * Null until a "title:" line is read; GrapeManager passes it to the overlay as the menu tag.
     */
    public static String gameTitle;

    public static boolean emulatorPackage = false;

    public static int ptsdkVersion = 0;

    public static int versionCode = 0;

    public static String versionName;

    /**
     * Returns 0 when the package lookup fails, when the app has no meta-data, or when the key is
     * absent.
     */
    private static int readPtsdkVersion(Activity activity) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int result = 0;
        if (appInfo != null && appInfo.metaData != null) {
            // If the meta-data key is missing, getInt returns 0, as it is without any meta-data.
            result = appInfo.metaData.getInt(
                    "PTSDK_VERSION");
        }
        LogUtils.logInfo("AppConfig", "PTSDK_META_VERSION: " + result);
        return result;
    }

    public static void loadConfig(Activity activity, String config) {
        // Read first so the logged value reflects this call even if the config parse below stops
        // early.
        ptsdkVersion = readPtsdkVersion(activity);

        // 检查是否为模拟器
        packageName = activity.getPackageName();
        if (packageName.startsWith("com.seleuco") ||
                packageName.startsWith("com.talsavia.emu") ||
                packageName.startsWith("com.talsavia.emu2")) {
            emulatorPackage = true;
        } else {
            emulatorPackage = false;
        }

        // On lookup failure versionCode and versionName keep their earlier values (0 and null on a
        // first call).
        try {
            PackageInfo pack = activity.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (pack != null) {
                versionCode = pack.versionCode;
                versionName = pack.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        LogUtils.logInfo("PTSDK_VERSION", versionCode + "");
        // 读取配置文件中的配置信息
        BufferedReader reader = ResourceUtils.openReader(activity, config);
        // Each trimmed line is tested against the prefixes in this order, and the first match
        // wins; unmatched lines are ignored. For example, "rc:2" sets RC_ALT, while "rc:5" matches
        // no branch and leaves rcMode unchanged.
        for (; ; ) {
            try {
                String line = reader.readLine();
                if (line == null) {
                    break; // 到达文件末尾
                }
                line = line.trim();
                // The code value is deliberately ignored; these lines are only skipped.
                if (line.startsWith("code:")) {
                    // code行不处理
                    continue;
                } else if (line.startsWith("vary:")) {
                    packageVary = line.substring(line.indexOf(":") + 1);
                    continue;
                } else if (line.startsWith("title:")) {
                    // 游戏名称
                    gameTitle = line.substring(line.indexOf(":") + 1);
                    continue;
                } else if (line.startsWith("gamepad:")) {
                    // 是否为游戏手柄游戏
                    if (line.endsWith(":1")) {
                        mouseShow = false;
                    } else {
                        mouseShow = true;
                    }
                    continue;
                } else if (line.startsWith("touch")) {
                    // 是否启用触摸屏
                    if (line.endsWith(":0")) {
                        touchMode = TOUCH_DISABLED;
                    } else {
                        touchMode = TOUCH_ENABLED;
                    }
                    continue;
                } else if (line.startsWith("rc:")) {
                    if (line.endsWith(":0")) {
                        rcMode = RC_OFF;
                    } else if (line.endsWith(":1")) {
                        rcMode = RC_ON;
                    } else if (line.endsWith(":2")) {
                        rcMode = RC_ALT;
                    }
                    continue;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break; // a reader that fails gives no more lines
            }
        }
        try {
            reader.close(); // 关闭文件读取流
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This step runs after the config is parsed, so when the asset exists its first line
        // decides touchMode. If the asset cannot be opened, is stays null and the config's touch
        // value is kept.
        InputStream is = null;
        try {
            is = activity.getAssets().open("ptsdk/tc");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null != is) {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            try {
                String tcString = br.readLine();
                if (null != tcString) {
                    tcString = tcString.trim();
                }
                // "0" after trimming disables touch; any other text, an empty line or an empty
                // file (null) enables it.
                if ("0".equals(tcString)) {
                    touchMode = TOUCH_DISABLED;
                } else {
                    touchMode = TOUCH_ENABLED;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LogUtils.logInfo("AppConfig", "PTSDK_GAME_NAME: " + gameTitle);
        LogUtils.logInfo("AppConfig", "PTSDK_PACKAGE_VARY: " + packageVary);
        LogUtils.logInfo("AppConfig", "PTSDK_MOUSE_SHOW: " + mouseShow);
        LogUtils.logInfo("AppConfig", "PTSDK_TOUCH: " + touchMode);
    }
}
