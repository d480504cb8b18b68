/*
 * Ties the SDK's input, overlay and remote-control parts to the host activity's lifecycle, through
 * one lazily created instance. onActivityResume attaches the activity, which stores it here and in
 * GlobalData, hands it to both translators and builds the overlay. It then starts mouse polling
 * and the remote service. onActivityPause releases mouse events, stops polling, closes an open
 * menu and turns off test mode. Key and motion events are routed by whether EventManager treats
 * their device id as a gamepad. The static forcePause and forceResume act on
 * GlobalData.currentActivity, so they need an activity to have been attached.
 */
package com.talsavia.ptsdk.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.talsavia.ptsdk.analytics.Analytics;
import com.talsavia.ptsdk.activity.GrapeBaseActivity;
import com.talsavia.ptsdk.activity.GrapeBaseOriginalActivity;
import com.talsavia.ptsdk.event.translator.KeyEventTranslator;
import com.talsavia.ptsdk.event.translator.MotionEventTranslator;
import com.talsavia.ptsdk.input.control.EventListener;
import com.talsavia.ptsdk.input.control.EventManager;
import com.talsavia.ptsdk.input.control.GamepadDevice;
import com.talsavia.ptsdk.input.control.MouseController;
import com.talsavia.ptsdk.manager.globaldata.ControlConfig;
import com.talsavia.ptsdk.manager.globaldata.GlobalData;
import com.talsavia.ptsdk.remote.RcManager;
import com.talsavia.ptsdk.tips.TipsController;
import com.talsavia.ptsdk.utils.GLScreenShot;
import com.talsavia.ptsdk.utils.LogUtils;

/**
 * Grape主管理器
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class GrapeManager {
    /**
     * Grape2Manager实例
     */
    private static GrapeManager instance = null;

    /**
     * 鼠标报点器
     */
    public MouseController mouseController;
    /**
     * 轮询报点线程
     */
    private PollingThread pollingThread;
    /**
     * 设备管理器
     */
    private EventManager deviceManager = EventManager.getInstance();
    /**
     * 手柄按键转换器
     */
    private KeyEventTranslator keyHandler;
    /**
     * 触摸事件转换器
     */
    private MotionEventTranslator touchHandler =
            new MotionEventTranslator();
    /**
     * 配置数据
     */
    private ControlConfig controlConfig = new ControlConfig(1, 0, 0);
    /**
     * 开关状态管理器
     */
    private RcManager rcManager;
    /**
     * 当前活动的Activity
     */
    private Activity activity;

    /**
     * 私有构造方法
     */
    private GrapeManager() {
        // The same controlConfig object is later given to each PollingThread, so the touch
        // translator and the polling thread share one configuration.
        touchHandler.setMouseConfig(controlConfig);
        keyHandler = new KeyEventTranslator();
        rcManager = RcManager.getInstance();
    }

    /**
     * 获取Grape2Manager实例
     */
    public static GrapeManager getInstance() {
        // The instance is created on the first call; later calls return that same object.
        return instance != null ? instance :
                (instance = new GrapeManager());
    }

    /**
     * 暂停游戏
     */
    public static void forcePause() {
        // Calls pauseActivity on whichever of the two base activity classes
        // GlobalData.currentActivity belongs to, checking GrapeBaseActivity first. If it belongs
        // to neither, nothing happens. currentActivity must already be set.
        Class cls = null;
        Class cls2 = null;
        try {
            cls = Class.forName(
                    "com.talsavia.ptsdk.activity.GrapeBaseActivity");
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }

        try {
            cls2 = Class.forName(
                    "com.talsavia.ptsdk.activity.GrapeBaseOriginalActivity");
        } catch (ClassNotFoundException e2) {
            e2.printStackTrace();
        }
        if (cls.isAssignableFrom(GlobalData.currentActivity.getClass())) {
            ((GrapeBaseActivity)GlobalData.currentActivity).pauseActivity();
            LogUtils.logInfo("Grape2Manager", "GrapeBaseActivity force pause");
        } else if (cls2.isAssignableFrom(
                GlobalData.currentActivity.getClass())) {
            ((GrapeBaseOriginalActivity)GlobalData.currentActivity)
                    .pauseActivity();
            LogUtils.logInfo("Grape2Manager", "GrapeBaseOriginalActivity " +
                    "force pause");
        }
    }

    /**
     * 恢复游戏
     */
    public static void forceResume() {
        // Mirrors forcePause, calling resumeActivity with the same class checks and the same
        // order.
        Class cls = null;
        Class cls2 = null;
        try {
            cls = Class.forName(
                    "com.talsavia.ptsdk.activity.GrapeBaseActivity");
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }

        try {
            cls2 = Class.forName(
                    "com.talsavia.ptsdk.activity.GrapeBaseOriginalActivity");
        } catch (ClassNotFoundException e2) {
            e2.printStackTrace();
        }
        if (cls.isAssignableFrom(GlobalData.currentActivity.getClass())) {
            ((GrapeBaseActivity)GlobalData.currentActivity).resumeActivity();
            LogUtils.logInfo("Grape2Manager", "GrapeBaseActivity force resume");
        } else if (cls2.isAssignableFrom(
                GlobalData.currentActivity.getClass())) {
            ((GrapeBaseOriginalActivity)GlobalData.currentActivity)
                    .resumeActivity();
            LogUtils.logInfo("Grape2Manager",
                    "GrapeBaseOriginalActivity force resume");
        }
    }

    /**
     * 截图
     *
     * @param mode 截图模式
     */
    public void takeScreenshot(int mode) {
        // Mode and callback are set on the shared GLScreenShot before requestShot, so this request
        // uses them; the listener receives this manager.
        GLScreenShot screenShot = GLScreenShot.getInstance();
        screenShot.setMode(mode);
        screenShot.setCallback(new ScreenShotListener(this));
        screenShot.requestShot();
    }

    /**
     * 初始化覆盖层控制器
     *
     * @param activity Activity
     */
    public void initOverlay(Activity activity) {
        // TipsController.init must run before getInstance returns the controller that is stored
        // globally. The gamepad count passed to the menu is read once, at attach time.
        WindowManager wm = (WindowManager)activity.getSystemService(
                Context.WINDOW_SERVICE);
        TipsController
                .init(activity, activity.getApplicationContext(), wm);
        GlobalData.overlayManager = TipsController.getInstance();
        GlobalData.overlayManager
                .setPackageName(AppConfig.packageName);
        GlobalData.overlayManager.showTipsFirst();
        GlobalData.overlayManager.setMenuTag(AppConfig.gameTitle);
        GlobalData.overlayManager.setMenuMode(2,
                deviceManager.getGamepadCount());
    }

    /**
     * 活动按键事件处理
     *
     * @param event KeyEvent
     * @return 是否消耗该事件
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys from non-gamepad devices are handled in a fixed order: the menu key is consumed,
        // volume keys go to the system, and then rcMode decides. For example, any other key with
        // rcMode RC_OFF falls through to the final return and is consumed, so the activity never
        // sees it.
        if (!deviceManager.isGamepadDevice(event.getDeviceId())) {
            // 上报虚拟设备的键盘事件
            if (keyHandler.handleMenuKey(event)) {
                // 处理菜单键
                return true;
            } else if (keyHandler.isVolumeKey(event)) {
                // 音量键需要交给系统处理
                return false;
            } else if (AppConfig.rcMode == AppConfig.RC_ALT) {
                // 转换虚拟键值并处理
                return keyHandler.translateRemoteKey(event);
            } else if (AppConfig.rcMode == AppConfig.RC_ON) {
                // 所有按键消息都交给系统处理
                return false;
            }
            return true;
        } else {
            // 上报外设手柄的键盘事件
            GamepadDevice device = deviceManager.getDevice(event.getDeviceId());
            // A device id that EventManager reports as a gamepad but has no registered device is
            // still consumed, just not translated.
            if (device != null) {
                keyHandler.translateKeyEvent(device, event);
            }
            return true;
        }
    }

    /**
     * 活动鼠标事件处理
     *
     * @param event MotionEvent
     * @return 是否消耗该事件
     */
    public boolean dispatchMotionEvent(MotionEvent event) {
        // Non-gamepad motion is returned unconsumed for normal view handling, and gamepad motion
        // is always consumed. It is translated only when EventManager has a device registered for
        // that id.
        if (!deviceManager.isGamepadDevice(event.getDeviceId())) {
            // 上报虚拟设备的鼠标事件
            return false;
        } else {
            // 上报外设手柄的鼠标事件
            GamepadDevice device = deviceManager.getDevice(event.getDeviceId());
            if (device != null) {
                touchHandler.translate(device, event);
            }
            return true;
        }
    }

    /**
     * 初始化并开启轮询报点
     */
    public void startPolling() {
        // When the config turns mouseShow off (gamepad:1), no mouse controller or polling thread
        // is started.
        if (AppConfig.mouseShow) {
            // Tears down any earlier mouse controller and thread first so repeated resumes do not
            // leave two polling threads running.
            stopPolling();
            mouseController = MouseController.getInstance();
            mouseController.attach(activity);
            // start is skipped when the controller is not ready after attaching to the stored
            // activity.
            if (mouseController.isReady()) {
                mouseController.start();
            }
            // The polling thread starts even when the mouse controller is not ready.
            pollingThread = new PollingThread(this, controlConfig);
            // A new thread is created on every call and shares controlConfig with the touch
            // translator.
            pollingThread.start();
        }
    }

    /**
     * 关闭轮询报点
     */
    public void stopPolling() {
        // The polling thread is only terminated when a mouse controller exists, so stopping depends
        // on mouseController having been set by startPolling.
        if (mouseController != null) {
            if (mouseController.isOpen()) {
                mouseController.close();
                // The argument to finish tells the mouse controller whether it had been open and was
                // just closed.
                mouseController.finish(true);
            } else {
                mouseController.finish(false);
            }
            // Clearing the reference makes a second stopPolling a no-op until startPolling runs
            // again. pollingThread keeps its reference and is only terminated while it is alive.
            mouseController = null;
            if (pollingThread != null) {
                if (pollingThread.isAlive()) {
                    pollingThread.terminate();
                }
            }
        }
    }

    /**
     * 活动暂停时进行处理
     *
     * @param activity Activity
     */
    public void onActivityPause(Activity activity) {
        LogUtils.logInfo("Grape2Manager", "onActivityPause() is called");
        MouseController.releaseAll();// 首先释放所有鼠标事件
        stopPolling();//关闭轮询报点
        // Uses the overlay manager set by initOverlay, so an activity must have been attached
        // before the first pause.
        if (GlobalData.overlayManager.isMenuShown()) {
            GlobalData.overlayManager.onMenuKey();
        }
        deviceManager.setPauseTimeout(2990);
        rcManager.setTestMode(false);
    }

    /**
     * 活动恢复时进行处理
     *
     * @param activity
     */
    public void onActivityResume(Activity activity) {
        LogUtils.logInfo("Grape2Manager", "onActivityResume() is called");
        // Attach comes first because startPolling hands the stored activity to the mouse controller,
        // and the overlay needs it too.
        attachActivity(activity);
        startPolling();
        // Each resume registers a fresh EventListener with the device manager.
        deviceManager.addListener(new EventListener());
        // Test mode is on while the activity is resumed and switched off again in onActivityPause.
        rcManager.setTestMode(true);
        rcManager.startService();
    }

    /**
     * 活动开始时进行处理
     *
     * @param activity
     */
    public void onActivityStart(Activity activity) {
        Analytics.onStart();
    }

    /**
     * 活动销毁时进行处理
     *
     * @param activity
     */
    public void onActivityDestroy(Activity activity) {
        // Also releases the device manager, after which its devices are no longer available to the
        // dispatch methods.
        Analytics.onDestroy();
        deviceManager.release();
    }

    /**
     * Releases mouse events and sends a last heartbeat before stopping the heartbeat thread.
     * System.exit(0) then ends the process and does not return, so no further lifecycle callbacks
     * here can be relied on.
     */
    public void exitGame() {
        MouseController.releaseAll();
        rcManager.sendHeartbeat();
        rcManager.stopHeartbeatThread();
        System.exit(0);
    }

    /**
     * 设置当前活动对象
     *
     * @param newActivity Activity
     */
    public void attachActivity(Activity newActivity) {
        // Sets GlobalData.currentActivity directly, which does not re-measure the screen the way
        // GlobalData.setCurrentActivity does.
        activity = newActivity;
        GlobalData.currentActivity = newActivity;
        touchHandler.setActivity(activity);// 设置当前Activity
        keyHandler.setActivity(activity);// 设置当前Activity
        initOverlay(newActivity);
        // A new ActivityMonitor is created on each attach and replaces the previous global overlay
        // view.
        GlobalData.overlayView =
                new ActivityMonitor(newActivity);// 新建悬浮层
    }
}
