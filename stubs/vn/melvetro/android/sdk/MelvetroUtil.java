package vn.melvetro.android.sdk;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Stand-in for the Melvetro ad SDK's request helper: the ad service is not rebuilt; the tracking
 * request carries only the app's package name.
 */
class MelvetroUtil {

	static void setParameter(Context context, List<NameValuePair> parameters) {
		parameters.add(new BasicNameValuePair("package", context.getPackageName()));
	}
}
