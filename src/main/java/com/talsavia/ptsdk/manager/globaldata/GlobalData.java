/*
 * Static fields shared across the SDK: the current activity, screen size, event injector and
 * overlay objects. GrapeManager.attachActivity fills currentActivity, overlayManager and
 * overlayView, and setCurrentActivity also measures the display.
 */
package com.talsavia.ptsdk.manager.globaldata;

import android.app.Activity;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.talsavia.ptsdk.event.translator.EventInjector;
import com.talsavia.ptsdk.manager.ActivityMonitor;
import com.talsavia.ptsdk.tips.TipsController;
import com.talsavia.ptsdk.utils.LogUtils;

/**
 * 一些全局数据
 *
 */
public class GlobalData {
    /**
     * 数据目录
     */
    public final static String DATA_DIR = Environment
            .getDataDirectory() + "/data/";
    /**
     * 屏幕宽度
     */
    public static int screenWidth;
    /**
     * 屏幕高度
     */
    public static int screenHeight;
    /**
     * 当前Activity对象
     */
    public static Activity currentActivity;
    /**
     * 全局事件注入者
     */
    public static EventInjector inputDispatcher;
    /**
     * 悬浮窗控制器
     */
    public static TipsController overlayManager;
    /**
     * 悬浮窗
     */
    public static ActivityMonitor overlayView;

    /**
     * 设置当前Activity
     *
     * @param activity Activity
     */
    public static void setCurrentActivity(Activity activity) {
        // The activity is stored before the display is measured.
        currentActivity = activity;
        // 测量分辨率
        DisplayMetrics dm = new DisplayMetrics();
        // The width and height come from the activity's default display at the time of this call
        // and are not updated later here.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        LogUtils.logInfo("GlobalData", "Resolution: " + screenWidth + "x" +
                screenHeight);
    }
}
