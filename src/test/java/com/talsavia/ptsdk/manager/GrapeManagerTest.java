/*
 * Tests the input handling of the Grape base activities under Robolectric. GameScreen records each
 * key and touch that reaches its handlers. The tests dispatch made keys from a gamepad (device 7,
 * registered with the InputManager in setUp) or from the virtual keyboard, plus joystick motion
 * events, and compare the recorded events, written as compact strings, with the expected ones.
 * Bindings are added to InputRouter's singleton through its private addBinding, one comma-split
 * line each. The singleton, AppConfig and the stick lock are process-wide, so tearDown removes the
 * TEST_CODES bindings and restores what the tests change. Each test must set controller, because
 * tearDown pauses, stops and destroys it.
 */
package com.talsavia.ptsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.input.InputManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.privenex.games.namnunmario.ScreenGL;
import com.talsavia.ptsdk.activity.GrapeBaseActivity;
import com.talsavia.ptsdk.activity.GrapeBaseNativeActivity;
import com.talsavia.ptsdk.activity.GrapeBaseOriginalActivity;
import com.talsavia.ptsdk.activity.GrapeFullBaseOriginalActivity;
import com.talsavia.ptsdk.input.control.MouseController;
import com.talsavia.ptsdk.tips.TipsController;
import com.talsavia.ptsdk.utils.GLScreenShot;
import com.talsavia.ptsdk.utils.LogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The input paths, each driven with made key and motion events into an activity extending a Grape
 * base, through GrapeManager, the translators and the bindings of the config file.
 */
@RunWith(RobolectricTestRunner.class)
public class GrapeManagerTest {
    /**
     * The id that setUp registers as a gamepad. In the expected strings, keys the SDK makes itself
     * carry device -2, and remote keys passed through carry -1.
     */
    private static final int PAD = 7;
    /**
     * Every code the tests bind. tearDown removes each one, so a binding cannot carry over into
     * another test.
     */
    private static final int[] TEST_CODES = { 100, 102, 103, 106, 241, 242 };

    /** A game screen that keeps what reaches it. */
    public static class GameScreen extends GrapeBaseActivity {
        final List<KeyEvent> keys = new ArrayList<KeyEvent>();
        final List<MotionEvent> touches = new ArrayList<MotionEvent>();
        int pauses;
        int resumes;

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Returning true marks the key as used, so nothing after this handler acts on it.
            keys.add(event);
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            keys.add(event);
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A copy is kept, since the incoming event may be recycled once dispatch returns.
            touches.add(MotionEvent.obtain(event));
            return true;
        }

        @Override
        public void onPause() {
            // Counted before super, so the count rises even if the base class's pause work throws.
            pauses++;
            super.onPause();
        }

        @Override
        public void onResume() {
            resumes++;
            super.onResume();
        }
    }

    /** A screen of the original kind: only back and start go through the SDK. */
    public static class OriginalScreen extends GrapeBaseOriginalActivity {
        /**
         * Only downs are kept, as "+code@device", the same form keys() writes.
         */
        final List<String> keys = new ArrayList<String>();

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            keys.add("+" + keyCode + "@" + event.getDeviceId());
            return true;
        }
    }

    private ActivityController<? extends Activity> controller;
    private GameScreen screen;
    /**
     * One PointerCoords serves every axis call, so earlier axes keep their values. After AXIS_X
     * -0.8, a later AXIS_HAT_Y event still carries X at its last value.
     */
    private final PointerCoords stick = new PointerCoords();
    /**
     * Read when JUnit creates the instance for each test, then written back in tearDown.
     */
    private final int rcMode = AppConfig.rcMode;
    private final boolean mouseShow = AppConfig.mouseShow;

    @Before
    public void setUp() {
        AppConfig.touchMode = AppConfig.TOUCH_DISABLED;
        // Registered so device 7 reports gamepad and joystick sources, which the SDK's input
        // handling can check.
        InputDevice pad = new InputDevice.Builder().setId(PAD).setName("Pad").setDescriptor("pad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class))
                .addInputDevice(pad);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        AppConfig.rcMode = rcMode;
        AppConfig.mouseShow = mouseShow;
        // The bindings are a SparseArray keyed by code and read by reflection; removing a code
        // that was never bound changes nothing.
        SparseArray<?> bindings = ReflectionHelpers.getField(InputRouter.getInstance(), "bindings");
        for (int code : TEST_CODES) {
            bindings.remove(code);
        }
        // A test that binds the left stick may leave it locked, so it is released for the next
        // test.
        InputRouter.getInstance().leftStickLocked = false;
    }

    private void start(String... lines) {
        // The screen is built only on the first call, so a later start(...) in the same test adds
        // bindings to the running screen.
        if (controller == null) {
            ActivityController<GameScreen> game = Robolectric.buildActivity(GameScreen.class);
            controller = game.setup();
            screen = game.get();
        }
        for (String line : lines) {
            // A line such as "241,3,500,400,100" reaches addBinding as the array
            // {"241","3","500","400","100"}.
            ReflectionHelpers.callInstanceMethod(InputRouter.getInstance(), "addBinding",
                    ClassParameter.from(String[].class, line.split(",")));
        }
    }

    private void key(int deviceId, int code, int action) {
        // The source follows the device: PAD sends as a gamepad, any other id as a keyboard.
        int source = deviceId == PAD ? InputDevice.SOURCE_GAMEPAD : InputDevice.SOURCE_KEYBOARD;
        long now = SystemClock.uptimeMillis();
        screen.dispatchKeyEvent(new KeyEvent(now, now, action, code, 0, 0, deviceId, 0, 0, source));
    }

    private void press(int deviceId, int code) {
        key(deviceId, code, KeyEvent.ACTION_DOWN);
        key(deviceId, code, KeyEvent.ACTION_UP);
    }

    private void axis(int axis, float value) {
        stick.setAxisValue(axis, value);
        PointerProperties properties = new PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        long now = SystemClock.uptimeMillis();
        // One pointer from PAD with the joystick source and ACTION_MOVE, carrying every axis set
        // so far on stick.
        screen.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new PointerProperties[] { properties }, new PointerCoords[] { stick }, 0, 0, 1f, 1f,
                PAD, 0, InputDevice.SOURCE_JOYSTICK, 0));
    }

    private String keys() {
        StringBuilder text = new StringBuilder();
        // A down of code 96 from device -2 is written "+96@-2", an up "-96@-2", separated by
        // spaces.
        for (KeyEvent event : screen.keys) {
            text.append(event.getAction() == KeyEvent.ACTION_DOWN ? "+" : "-")
                    .append(event.getKeyCode()).append('@').append(event.getDeviceId()).append(' ');
        }
        return text.toString().trim();
    }

    private String touches() {
        StringBuilder text = new StringBuilder();
        for (MotionEvent event : screen.touches) {
            // Written as masked action, then point: 0 is down, 1 up, 2 move, so "0:300,200" is a
            // down at 300,200.
            text.append(event.getActionMasked()).append(':').append((int) event.getX()).append(',')
                    .append((int) event.getY()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void baseActivitiesReportTheirStartOnStartAndTheirEndOnStop() throws Exception {
        // The marker file is created before initFromStorage reads storage; the assertions expect
        // Analytics log lines.
        new File(Environment.getExternalStorageDirectory(), "debugco").createNewFile();
        LogUtils.initFromStorage();
        for (Class<? extends Activity> type : List.of(GameScreen.class, OriginalScreen.class,
                GrapeFullBaseOriginalActivity.class, GrapeBaseNativeActivity.class)) {
            ShadowLog.reset();
            // Set up, then paused and stopped. The part of each Analytics message before ':' must
            // read start, then destroy.
            controller = Robolectric.buildActivity(type).setup().pause().stop();
            List<String> events = new ArrayList<String>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
                events.add(item.msg.substring(0, item.msg.indexOf(':')));
            }
            assertEquals(type.getSimpleName(), "[start, destroy]", events.toString());
            // Restarted and resumed so that tearDown's pause, stop and destroy act on a resumed
            // activity. Only the last type's controller is torn down.
            controller.restart().resume();
        }
    }

    @Test
    public void gamepadKeysBecomeTheEventsOfTheirBindings() {
        // Bindings are code, type, arguments: 100 (BUTTON_Y) gets type 2 with the point 300,200,
        // and 106 (BUTTON_THUMBL) gets type 0.
        start("100,2,300,200", "106,0");
        press(PAD, KeyEvent.KEYCODE_BUTTON_A);  // code:96,1,96 (config): key
        press(PAD, KeyEvent.KEYCODE_BUTTON_Y);  // touch at 300,200
        press(PAD, KeyEvent.KEYCODE_BUTTON_THUMBL);  // original
        press(PAD, KeyEvent.KEYCODE_BUTTON_R2);  // a gamepad code without a binding
        press(PAD, KeyEvent.KEYCODE_A);  // not a gamepad code

        // A comes out as 96 through the config's binding. Y gives no key, only a touch. THUMBL is
        // sent again as 106 from device -2. R2 and the plain A key reach nothing.
        assertEquals("+96@-2 -96@-2 +106@-2 -106@-2", keys());
        assertEquals("0:300,200 1:300,200", touches());

        TipsController tips = TipsController.getInstance();
        // Each SELECT press toggles the tips, so two presses end with them closed.
        press(PAD, KeyEvent.KEYCODE_BUTTON_SELECT);  // code:109,5,4 (config): show/hide the tips
        assertTrue(tips.isHandlerModeOpen());
        press(PAD, KeyEvent.KEYCODE_BUTTON_SELECT);
        assertFalse(tips.isHandlerModeOpen());
    }

    @Test
    public void sticksHatAndTriggersBecomeKeysAndJoystickTouches() {
        start();
        // Left stick: -0.8 presses 21 (DPAD_LEFT), -0.4 keeps it held, 0 lets it go. The press
        // point is between 0.4 and 0.8, and the release point is below 0.4.
        axis(MotionEvent.AXIS_X, -0.8f);  // left stick: D-pad left
        axis(MotionEvent.AXIS_X, -0.4f);  // between release and press: nothing
        axis(MotionEvent.AXIS_X, 0f);
        axis(MotionEvent.AXIS_HAT_Y, 1f);  // hat: D-pad down
        axis(MotionEvent.AXIS_HAT_Y, 0f);
        // Trigger: 0.9 presses 99 through the config, 0.5 keeps it held, 0.1 lets it go, so the
        // release point is between 0.1 and 0.5.
        axis(MotionEvent.AXIS_LTRIGGER, 0.9f);  // code:243,1,99 (config)
        axis(MotionEvent.AXIS_LTRIGGER, 0.5f);  // above the release threshold: held
        axis(MotionEvent.AXIS_LTRIGGER, 0.1f);
        assertEquals("+21@-2 -21@-2 +20@-2 -20@-2 +99@-2 -99@-2", keys());

        // Bound to a virtual joystick, the left stick presses at the centre and drags
        start("241,3,500,400,100");
        axis(MotionEvent.AXIS_X, 0.5f);
        axis(MotionEvent.AXIS_X, 0.8f);
        axis(MotionEvent.AXIS_X, 0f);
        assertEquals("0:500,400 2:580,400 1:500,400", touches());
        // Still the six keys from before: once bound to the joystick, the left stick no longer
        // makes D-pad keys.
        assertEquals(6, screen.keys.size());
    }

    @Test
    public void remoteKeysFollowTheRcMode() {
        start();
        int remote = KeyCharacterMap.VIRTUAL_KEYBOARD;
        // RC_ON passes DPAD_UP through as 19 from the remote (-1). RC_ALT turns ESCAPE into 4 and
        // DPAD_CENTER into 96, both from -2. RC_OFF drops DPAD_UP but still passes VOLUME_UP as 24
        // from -1.
        AppConfig.rcMode = AppConfig.RC_ON;
        press(remote, KeyEvent.KEYCODE_DPAD_UP);
        AppConfig.rcMode = AppConfig.RC_ALT;
        press(remote, KeyEvent.KEYCODE_ESCAPE);
        press(remote, KeyEvent.KEYCODE_DPAD_CENTER);
        AppConfig.rcMode = AppConfig.RC_OFF;
        press(remote, KeyEvent.KEYCODE_DPAD_UP);
        press(remote, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("+19@-1 -19@-1 +4@-2 -4@-2 +96@-2 -96@-2 +24@-1 -24@-1", keys());
    }

    @Test
    public void originalScreenGetsBackAsTheRcModeSays() {
        ActivityController<OriginalScreen> original = Robolectric.buildActivity(OriginalScreen.class);
        controller = original.setup();
        int remote = KeyCharacterMap.VIRTUAL_KEYBOARD;
        long now = SystemClock.uptimeMillis();
        AppConfig.rcMode = AppConfig.RC_ON;
        // Only a down is sent, with the remote as device. Under RC_ON it reaches the screen from
        // -1, and under RC_ALT from -2.
        original.get().dispatchKeyEvent(
                new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, remote, 0));
        AppConfig.rcMode = AppConfig.RC_ALT;
        original.get().dispatchKeyEvent(
                new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, remote, 0));
        assertEquals("[+4@-1, +4@-2]", original.get().keys.toString());
    }

    @Test
    public void menuKeyAndFunction3RestoreTheScreen() {
        start();
        int pauses = screen.pauses;
        int resumes = screen.resumes;
        // The menu key pauses and resumes the screen before press returns, with no looper idle
        // needed.
        press(KeyCharacterMap.VIRTUAL_KEYBOARD, KeyEvent.KEYCODE_MENU);
        assertEquals(pauses + 1, screen.pauses);
        assertEquals(resumes + 1, screen.resumes);

        // START's function is posted, so the looper must be idled before the counts change.
        // Neither key reaches the screen.
        press(PAD, KeyEvent.KEYCODE_BUTTON_START);  // code:108,5,3 (config), posted
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pauses + 2, screen.pauses);
        assertEquals(resumes + 2, screen.resumes);
        assertEquals("", keys());
    }

    @Test
    public void mouseModeMovesTheCursorWithTheStickAndClicksWhereItPoints() throws Exception {
        AppConfig.mouseShow = true;
        // Two buttons get type 5: L1 (102) with function 1 and R1 (103) with function 2. Code 242
        // gets type 4, and the test then drives it with AXIS_Z.
        start("102,5,1", "103,5,2", "242,4");
        MouseController mouse = MouseController.getInstance();
        int startX = mouse.layoutParams.x;

        press(PAD, KeyEvent.KEYCODE_BUTTON_L1);
        shadowOf(Looper.getMainLooper()).idle();
        // The L1 press, once the looper is idled, shows this toast and attaches the cursor
        // overlay.
        assertEquals("*** 鼠标已启用 ***", ShadowToast.getTextOfLatestToast());
        assertTrue(mouse.overlayView.isAttachedToWindow());

        axis(MotionEvent.AXIS_Z, 1f);
        // The cursor moves off the test thread, so this waits up to 2 s of real time for x to
        // change.
        long end = System.currentTimeMillis() + 2000;
        while (mouse.layoutParams.x == startX && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        axis(MotionEvent.AXIS_Z, 0f);
        // After the stick returns to 0, the short sleep and idle let the last move settle before x
        // and y are read.
        Thread.sleep(60);
        shadowOf(Looper.getMainLooper()).idle();
        int x = mouse.layoutParams.x;
        int y = mouse.layoutParams.y;
        assertTrue(x > startX);

        press(PAD, KeyEvent.KEYCODE_BUTTON_R1);
        // R1 clicks where the cursor is: a down then an up at x,y.
        String click = "0:" + x + "," + y + " 1:" + x + "," + y;
        assertEquals(click, touches());
        // A click still held when the screen pauses is let go
        key(PAD, KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.ACTION_DOWN);
        GrapeManager.forcePause();
        shadowOf(Looper.getMainLooper()).idle();
        GrapeManager.forceResume();
        assertEquals(click + " " + click, touches());

        press(PAD, KeyEvent.KEYCODE_BUTTON_L1);
        shadowOf(Looper.getMainLooper()).idle();
        // A second L1 press shows this toast and detaches the overlay. No key reached the screen
        // during the whole test.
        assertEquals("*** 鼠标已禁用 ***", ShadowToast.getTextOfLatestToast());
        assertFalse(mouse.overlayView.isAttachedToWindow());
        assertEquals("", keys());
    }

    @Test
    public void screenshotKeyAsksForAShotAndShowsWhereItWasSaved() {
        start();
        File shot = new File(screen.getFilesDir(), "s.jpg");
        shot.delete();
        // Only a down of code 2014 is sent. The shot is written when processFrame gets a frame,
        // here built from the decor view.
        key(KeyCharacterMap.VIRTUAL_KEYBOARD, 2014, KeyEvent.ACTION_DOWN);
        GLScreenShot.getInstance().processFrame(ScreenGL.of(screen.getWindow().getDecorView()));
        shadowOf(Looper.getMainLooper()).idle();

        // The file s.jpg in the files directory must hold data, the toast must show its path, and
        // the key must not reach the screen.
        assertTrue(shot.length() > 0);
        assertEquals("截图已保存: " + shot.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals("", keys());
    }
}
