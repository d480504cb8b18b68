/*
 * Checks that a touch on the second test activity writes its motion log into the view with id
 * app_name and starts the full base original activity.
 */
package com.talsavia.ptsdk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import com.privenex.games.namnunmario.R;
import com.talsavia.ptsdk.activity.GrapeFullBaseOriginalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivity2Test {

	@Test
	public void touchIsLoggedAndOpensFullBaseOriginalActivity() throws Exception {
		// Opened the same way as the other test activities, with the debug marker and config in
		// place.
		TestActivity2 activity = TestActivityTest.open(TestActivity2.class);
		activity.dispatchTouchEvent(TestActivityTest.touch(MotionEvent.ACTION_DOWN));
		assertTrue(TestActivityTest.text(activity, R.string.app_name).startsWith("Receive Motion: "));
		// Robolectric records started activities instead of launching them; the class name of the
		// next one is checked.
		assertEquals(GrapeFullBaseOriginalActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
