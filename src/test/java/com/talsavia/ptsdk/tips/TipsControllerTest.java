/*
 * Drives the tips overlay and the in-game menu of a GrapeBaseActivity under Robolectric. setUp
 * registers a gamepad with id PAD, and press() sends key events from that id, so the activity sees
 * gamepad input. start() loads the "config" file and runs the lifecycle. windows() and places()
 * read the views that Robolectric's window manager holds. TipsController and GrapeMenuView keep
 * their state in statics, so tearDown must close the menu and remove the tips, or the next test
 * starts with them up.
 */
package com.talsavia.ptsdk.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talsavia.ptsdk.activity.GrapeBaseActivity;
import com.talsavia.ptsdk.manager.AppConfig;
import com.talsavia.ptsdk.manager.globaldata.GlobalData;
import com.talsavia.ptsdk.ui.GrapeMenuView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TipsControllerTest {
	/**
	 * Both the registered InputDevice and every KeyEvent use this id, which ties the events to the
	 * gamepad the InputManager knows.
	 */
	private static final int PAD = 7;
	/**
	 * The controller is kept so that tests can pause and resume the activity they started.
	 */
	private ActivityController<Game> controller;

	/** A game screen that keeps the keys that reach it. */
	public static class Game extends GrapeBaseActivity {
		final StringBuilder keys = new StringBuilder();

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Records each key code followed by a space, so a single BUTTON_A (96) reads "96 ".
			keys.append(keyCode).append(' ');
			// Returning true consumes the key.
			return true;
		}
	}

	@Before
	public void setUp() {
		InputDevice pad = new InputDevice.Builder().setId(PAD).setName("Pad").setDescriptor("pad")
				.setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
		// Registered before any activity is built, so the activity finds exactly one gamepad; the
		// menu's meter checks this.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(pad);
	}

	@After
	public void tearDown() {
		// The tip list and menu flags are static: close the menu and take this test's tips down.
		if (TipsController.menuShown)
			TipsController.getInstance().onMenuKey();
		// Runs the main looper's pending tasks from closing the menu before the tips are taken
		// down.
		shadowOf(Looper.getMainLooper()).idle();
		TipsController.removeTips();
	}

	private Game start() {
		controller = Robolectric.buildActivity(Game.class);
		// The config must be loaded before setup(), because setup() runs create through resume and
		// the key bindings are read along the way.
		AppConfig.loadConfig(controller.get(), "config");
		controller.setup();
		return controller.get();
	}

	/** Presses SELECT on a gamepad: code:109,5,4 (config) binds it to FunctionProcessor 4, show or hide the tips. */
	private static void pressTipsKey(GrapeBaseActivity activity) {
		press(activity, KeyEvent.KEYCODE_BUTTON_SELECT);
	}

	private static void press(GrapeBaseActivity activity, int code) {
		// Down and up share one timestamp. The arguments are repeat 0, meta 0, device PAD, scan
		// code 0, flags 0, and source gamepad.
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			activity.dispatchKeyEvent(new KeyEvent(now, now, action, code, 0, 0, PAD, 0, 0, InputDevice.SOURCE_GAMEPAD));
	}

	/** The windows of the given kind: tips are ImageViews in TYPE_PHONE windows. */
	private static List<View> windows(GrapeBaseActivity activity, Class<?> type) {
		// Idles first, so that window additions or removals still queued on the main looper are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		List<View> found = new ArrayList<>();
		// ImageViews count only when their window is TYPE_PHONE, so other image windows are
		// skipped; any other type matches on class alone.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews())
			if (type.isInstance(view) && (type != ImageView.class
					|| ((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE))
				found.add(view);
		return found;
	}

	/**
	 * Builds "x,y width" for each tip, joined by spaces, for example "40,40 64 1176,40 64".
	 */
	private static String places(List<View> tips) {
		StringBuilder s = new StringBuilder();
		for (View tip : tips) {
			// the window's own copy: the tips share one LayoutParams object
			WindowManager.LayoutParams p = ReflectionHelpers.getField(tip.getViewRootImpl(), "mWindowAttributes");
			s.append(p.x).append(',').append(p.y).append(' ').append(p.width).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void tipsKeyShowsAndHidesTheTipsAndAttachBringsThemBack() {
		GrapeBaseActivity activity = start();
		assertEquals(0, windows(activity, ImageView.class).size());

		pressTipsKey(activity);
		// t.b's places, scaled by 0.667 on this small screen
		List<View> tips = windows(activity, ImageView.class);
		// There are eight tips. Full size 96 times 0.667 gives 64, and 60 times 0.667 gives 40.
		assertEquals("40,40 64 1176,40 64 1120,400 64 1040,480 64 1200,480 64 1120,560 64 520,640 64 696,640 64",
				places(tips));
		// Handler mode stays open for as long as the tips are up; hiding them closes it.
		assertTrue(GlobalData.overlayManager.isHandlerModeOpen());

		pressTipsKey(activity);
		assertEquals(0, windows(activity, ImageView.class).size());
		assertFalse(GlobalData.overlayManager.isHandlerModeOpen());

		// The tips are shown again before pause, so the preference still says shown when resume
		// runs.
		pressTipsKey(activity);
		controller.pause();
		controller.resume();
		// attach made a new controller, which put the tips up again from the preference
		List<View> again = windows(activity, ImageView.class);
		assertEquals(8, again.size());
		// These are new views, not the first press's ones.
		assertFalse(again.contains(tips.get(0)));
	}

	@Test
	@Config(qualifiers = "w1920dp-h1080dp")
	public void tipsStandAtFullSizeAboveTheThreshold() {
		GrapeBaseActivity activity = start();
		pressTipsKey(activity);
		// On a 1920dp-wide screen there is no scaling: 60,60 at size 96, and the second tip at
		// 1764, which 0.667 turns into 1176 on the small screen.
		assertTrue(places(windows(activity, ImageView.class)).startsWith("60,60 96 1764,60 96"));
	}

	@Test
	public void menuKeyOpensTheMenuOverTheTipsAndPauseClosesIt() {
		Game activity = start();
		pressTipsKey(activity);

		GlobalData.overlayManager.onMenuKey();
		assertTrue(GlobalData.overlayManager.isMenuShown());
		// Opening the menu puts up one GrapeMenuView window and takes the tip windows down.
		assertEquals(1, windows(activity, GrapeMenuView.class).size());
		assertEquals(0, windows(activity, ImageView.class).size());
		assertEquals("Namnun Mario", GrapeMenuView.menuTag);
		// one gamepad: one step of the meter
		assertTrue(GrapeMenuView.level1);
		assertFalse(GrapeMenuView.level2);
		press(activity, KeyEvent.KEYCODE_BUTTON_A);  // code:96,1,96: A is no menu key
		// While the menu is open, BUTTON_A never reaches the game's onKeyDown.
		assertEquals("", activity.keys.toString());

		// Pausing closes the menu, which brings all eight tips back and lets keys through to the
		// game again.
		controller.pause();
		assertFalse(GlobalData.overlayManager.isMenuShown());
		assertEquals(0, windows(activity, GrapeMenuView.class).size());
		assertEquals(8, windows(activity, ImageView.class).size());
		press(activity, KeyEvent.KEYCODE_BUTTON_A);
		// KEYCODE_BUTTON_A is 96.
		assertEquals("96 ", activity.keys.toString());
	}
}
