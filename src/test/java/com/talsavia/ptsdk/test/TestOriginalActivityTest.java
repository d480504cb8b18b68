/*
 * Checks under Robolectric that TestOriginalActivity writes each key and motion event it is given
 * into the text that TestActivityTest.text reads for R.string.thanks_for_playing.
 */
package com.talsavia.ptsdk.test;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.privenex.games.namnunmario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestOriginalActivityTest {

	@Test
	public void keysAndMotionAreLoggedIntoItsView() throws Exception {
		TestOriginalActivity activity = TestActivityTest.open(TestOriginalActivity.class);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		// In Android's KeyEvent, KEYCODE_DPAD_LEFT is 21 and ACTION_UP is 1; the event is built
		// with no scan code, so it logs 0.
		assertTrue(TestActivityTest.text(activity, R.string.thanks_for_playing).contains("KeyCode=21, ScanCode=0, Action=1"));
		activity.dispatchTouchEvent(TestActivityTest.touch(MotionEvent.ACTION_DOWN));
		// This uses startsWith, not contains: after the touch, the text must begin with the motion
		// entry.
		assertTrue(TestActivityTest.text(activity, R.string.thanks_for_playing).startsWith("Receive Motion: "));
	}
}
