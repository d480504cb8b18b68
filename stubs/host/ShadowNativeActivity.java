package host;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the host's NativeActivity loader (a Robolectric shadow, listed in
 * robolectric.properties): on a device NativeActivity.onCreate finds the game's native library
 * through the dex class loader and loads it; no machine here has that library and the JVM has no
 * dex loader. Here onCreate runs Activity.onCreate only, so the activity opens with no native code.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
	@RealObject
	private NativeActivity realNativeActivity;

	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		Shadow.directlyOn(realNativeActivity, Activity.class, "onCreate",
				ClassParameter.from(Bundle.class, savedInstanceState));
	}
}
