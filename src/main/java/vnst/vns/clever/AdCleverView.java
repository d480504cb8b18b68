package vnst.vns.clever;

import android.app.Activity;

import vn.melvetro.android.sdk.MelvetroView;

public class AdCleverView extends MelvetroView implements MelvetroView.MelvetroViewCallbackListener {

	// Must be set before an instance is created; used as the view's context.
	public static Activity act = null;
	
	/**
	 * Passes the static act to the superclass, so creating an instance while act is still null
	 * hands the view a null context.
	 */
	public AdCleverView(){
		super(act);
	}
	
	/**
	 * Removes every child view.
	 */
	public void removeAd(){
		removeAllViews();
	}

	@Override
	public void onError(Exception e) {
	}

	@Override
	public void onIllegalHttpStatusCode(int statusCode, String content) {
	}

	@Override
	public void onLoaded(boolean result, MelvetroView mView) {
	}

}
