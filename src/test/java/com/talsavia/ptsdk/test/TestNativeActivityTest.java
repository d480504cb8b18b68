/*
 * Checks that a touch on the native test activity's image view is logged into the view with id
 * app_name, after the same setup as the other test activities.
 */
package com.talsavia.ptsdk.test;

import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.privenex.games.namnunmario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestNativeActivityTest {

	@Test
	public void touchImageLogsIntoTitle() throws Exception {
		TestNativeActivity activity = TestActivityTest.open(TestNativeActivity.class);
		// The touch goes straight to the view with id test_level_3, not through the activity.
		activity.findViewById(R.string.test_level_3).dispatchTouchEvent(TestActivityTest.touch(MotionEvent.ACTION_DOWN));
		assertTrue(TestActivityTest.text(activity, R.string.app_name).startsWith("Receive Motion: "));
	}
}
