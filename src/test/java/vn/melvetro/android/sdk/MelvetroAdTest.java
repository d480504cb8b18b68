/*
 * Builds MelvetroAd objects straight from JSON under Robolectric and counts the onError calls a
 * recording listener receives. The call test drives the telephony shadow through the OFFHOOK and
 * IDLE states and reads the intents the activity started.
 */
package vn.melvetro.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.List;

/** An ad as the server's JSON describes it: bad fields are reported, a call ad listens for its call only. */
@RunWith(RobolectricTestRunner.class)
public class MelvetroAdTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own activity and an empty
	 * errors list.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Exception> errors = new ArrayList<>();
	/**
	 * Only onError is recorded; the other callbacks are ignored.
	 */
	private final MelvetroView.MelvetroViewCallbackListener listener = new MelvetroView.MelvetroViewCallbackListener() {
		@Override public void onError(Exception e) { errors.add(e); }
		@Override public void onIllegalHttpStatusCode(int statusCode, String content) { }
		@Override public void onLoaded(boolean result, MelvetroView mView) { }
	};

	@Test
	public void unreadableSizeOrColourIsReportedAsAnError() throws Exception {
		// A banner width of "wide" cannot be read as a number, which gives one error.
		new MelvetroAd(activity, new JSONObject("{\"has_banner\":\"true\",\"banner_width\":\"wide\"}"), listener, "banner");
		// A text ad that carries only its text also counts as one error, bringing the total to
		// two.
		new MelvetroAd(activity, new JSONObject("{\"has_banner\":\"false\",\"text\":\"Hi\"}"), listener, "text");
		assertEquals(2, errors.size());
		MelvetroAd ad = new MelvetroAd(activity, new JSONObject("{\"has_banner\":\"false\",\"text_color\":\"#-1\",\"background_color\":\"#ff0000\"}"), listener, "text");
		// The count stays at 2: these colours add no error.
		assertEquals(2, errors.size());
		// "#ff0000" becomes opaque red, 0xffff0000.
		assertEquals(0xffff0000, ad.getBackgroundColor());
	}

	@Test
	public void callAdListensOnceAndStopsAfterTheCall() throws Exception {
		// CALL_PHONE is granted, so handleClick can start the dial intent.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		MelvetroAd ad = new MelvetroAd(activity, new JSONObject("{\"action_type\":\"call\",\"tel\":\"123\"}"), listener, "banner");
		ad.handleClick();
		// Each of the two clicks starts its own tel:123 intent.
		ad.handleClick();
		ShadowActivity screen = shadowOf(activity);
		assertEquals("tel:123", screen.getNextStartedActivity().getData().toString());
		assertEquals("tel:123", screen.getNextStartedActivity().getData().toString());
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// A call that goes off-hook and then back to idle makes the ad start one activity to
		// return to the app.
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNotNull("the app is brought back", screen.getNextStartedActivity());
		// Only one return activity is started for the two clicks.
		assertNull("once, by the one listener of the two clicks", screen.getNextStartedActivity());
		// a later call of the user's own brings nothing back
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(screen.getNextStartedActivity());
	}
}
