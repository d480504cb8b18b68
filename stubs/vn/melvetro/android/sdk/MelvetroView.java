package vn.melvetro.android.sdk;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Melvetro ad SDK's banner view: the ad service is not rebuilt, so it serves no
 * ads and does no network. It shows a plain bar (white "Ad" on slate grey, the 320x48 dp banner
 * size) where the ad would be, and tells its listener that no ad was loaded.
 */
public class MelvetroView extends FrameLayout {

	public interface MelvetroViewCallbackListener {
		void onError(Exception e);

		void onIllegalHttpStatusCode(int statusCode, String content);

		void onLoaded(boolean result, MelvetroView mView);
	}

	public MelvetroView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		TextView bar = new TextView(context);
		bar.setText("Ad");
		bar.setTextColor(0xFFFFFFFF);
		bar.setBackgroundColor(0xFF455A64);
		bar.setGravity(Gravity.CENTER);
		addView(bar, new LayoutParams((int) (320 * density), (int) (48 * density)));
	}

	public void setMelveTroViewCallbackListener(MelvetroViewCallbackListener listener) {
		listener.onLoaded(false, this);
	}
}
