/*
 * Covers the debug test activity and provides the setup helpers the other test-activity tests use.
 * open creates the debug marker and loads the config, touch builds a one-pointer event, and text
 * reads a TextView. The checks cover the package list from the ORIGINAL_MAIN query, the key, touch
 * and generic-motion logs in the view with id app_name, the start button's intent and the quit
 * dialog.
 */
package com.talsavia.ptsdk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.privenex.games.namnunmario.R;
import com.talsavia.ptsdk.manager.AppConfig;
import com.talsavia.ptsdk.utils.LogUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	/** The debug marker on external storage and the shipped config, as PTMainActivity loads them. */
	static <T extends Activity> T open(Class<T> type) throws Exception {
		// Created before the activity and the log setup, so it is already on storage when they
		// run.
		new File(Environment.getExternalStorageDirectory(), "debugco").createNewFile();
		// Runs the lifecycle up to resumed.
		T activity = Robolectric.setupActivity(type);
		LogUtils.initFromStorage();
		AppConfig.loadConfig(activity, "config");
		return activity;
	}

	static MotionEvent touch(int action) {
		long now = SystemClock.uptimeMillis();
		// One pointer at 20,30, with down time and event time both now and no meta state.
		return MotionEvent.obtain(now, now, action, 20, 30, 0);
	}

	static String text(Activity activity, int id) {
		// The ids passed are string resource ids, which must match the ids the views carry.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void listsOriginalMainPackagesAndLogsInputIntoTitle() throws Exception {
		ResolveInfo other = new ResolveInfo();
		other.activityInfo = new ActivityInfo();
		other.activityInfo.packageName = "com.example.othergame";
		other.activityInfo.name = "com.example.othergame.Main";
		// Registers one more activity for the ORIGINAL_MAIN action, so the activity's query finds
		// this package.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("ptsdk.action.ORIGINAL_MAIN"), other);
		TestActivity activity = open(TestActivity.class);
		// Each listed package ends with a newline.
		assertTrue(text(activity, R.string.method_tracing).contains("com.example.othergame\n"));

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
		// KEYCODE_1 is 8 and ACTION_DOWN is 0, and a KeyEvent made this way has scan code 0.
		assertTrue(text(activity, R.string.app_name).contains("KeyCode=8, ScanCode=0, Action=0"));

		activity.findViewById(R.string.test_level_3).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		assertTrue(text(activity, R.string.app_name).startsWith("Receive Motion: "));

		MotionEvent stick = touch(MotionEvent.ACTION_MOVE);
		stick.setSource(InputDevice.SOURCE_JOYSTICK);
		// A joystick source sends the event down the generic-motion path, which writes the fixed
		// marker text.
		activity.dispatchGenericMotionEvent(stick);
		assertEquals("---GenericMotionEvent---", text(activity, R.string.app_name));
	}

	@Test
	public void startButtonStartsTheGame() throws Exception {
		TestActivity activity = open(TestActivity.class);
		activity.findViewById(R.string.test_level_4).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The start button fires the ORIGINAL_MAIN action, limited to this app's package.
		assertEquals("ptsdk.action.ORIGINAL_MAIN", started.getAction());
		assertEquals(activity.getPackageName(), started.getPackage());
	}

	@Test
	public void quitButtonAsksAndOnlyOkCloses() throws Exception {
		TestActivity activity = open(TestActivity.class);
		activity.findViewById(R.string.quit_game_dialog_title).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Quit game", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work the click posted to the main looper before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel leaves the activity open.
		assertFalse(activity.isFinishing());

		activity.findViewById(R.string.quit_game_dialog_title).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the OK button finishes it.
		assertTrue(activity.isFinishing());
	}
}
