/*
 * Holds one ad parsed from a JSON object and carries out what a click on it should do. The
 * constructor reads strings and flags, then reads either the banner size or the text colours
 * depending on the has_banner flag, and reports parse failures to the view's callback. handleClick
 * picks a branch from the action type: open the dialer, open an SMS composer, only send tracking,
 * or send tracking and then open a destination taken from the click URL. Tracking posts device
 * parameters to a URL on a worker thread, and the caller waits for it to finish. A private
 * phone-state listener relaunches the app after a dialled call ends.
 */
package vn.melvetro.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.PhoneStateListener;

import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

class MelvetroAd {
	
	//Json element
	private final String CLICK_URL_CODE = "click_url";
	private final String ACTION_TYPE_CODE = "action_type";
	private final String TEL_CODE = "tel";
	private final String BANNER_URL_CODE = "banner_url";
	private final String TEXT_CODE = "text";
	private final String HAS_BANNER_CODE = "has_banner";
	private final String HAS_ADS_CODE = "has_ads";
	private final String BEACON_URL = "beacon_url";
	private final String REFRESH_RATE = "refresh_rate";
	private final String TEXT_COLOR = "text_color";
	private final String BACKGROUND_COLOR = "background_color";
	private final String BANNER_WIDTH = "banner_width";
	private final String BANNER_HEIGHT = "banner_height";
	
	/**
	 * Thread of the most recent tracking POST; each callTrackingURL call replaces it.
	 */
	private Thread mRequestThread = null;
	
	private PhoneCallListener phoneListener;
	
	private int mBackgroundColor;
	private int mTextColor;
	
	private String mClickUrl;
	
	/**
	 * handleClick trims and lowercases this to pick the click branch; it stays "" when the key is
	 * missing or null.
	 */
	private String action_type = "";
	
	/**
	 * Number used by both the dialer and the SMS composer.
	 */
	private String tel = "";
	
	private String mBannerUrl;
	
	private String mText;
	
	private boolean mHasBanner;
	
	private boolean mHasAds = false;
	
	private Context mContext;
	
	private byte[] mImageByteArray;
	
	private MelvetroView.MelvetroViewCallbackListener mCallbackListener;
        
    /**
     * Set from has_banner, which defaults to true. When true, the banner size is parsed and the
     * colours stay 0; when false, the colours are parsed and the size stays 0.
     */
    private boolean mDownloadBanner;
	
	private String mBannerType;
	
	private String mBeaconUrl;
	
	/**
	 * Kept as the raw JSON text, or "" when absent.
	 */
	private String mRefreshRate;
	
	private int mBannerHeight;
	
	private int mBannerWidth;
	
	/**
	 * Consttructor.
	 * Get all ad content from JSONObject.
	 * Check all parameter fire callback event if needed
	 * @param context
	 * @param adJSON
	 * @param callbackListener
	 * @param bannerType
	 */
	protected MelvetroAd(Context context, JSONObject adJSON, MelvetroView.MelvetroViewCallbackListener callbackListener, String bannerType) {
			mContext = context;
			mCallbackListener = callbackListener;
			mBannerType = bannerType;

	        try {
	        	// Each string field becomes "" when its key is missing or null. If a later key
	        	// throws, fields already set keep their values and the rest keep their defaults.
	        	mClickUrl = adJSON.isNull(CLICK_URL_CODE) ? "" : adJSON.getString(CLICK_URL_CODE);
	        	mBannerUrl = adJSON.isNull(BANNER_URL_CODE) ? "" : adJSON.getString(BANNER_URL_CODE);
	        	mText = adJSON.isNull(TEXT_CODE) ? "" : adJSON.getString(TEXT_CODE);
	        	mBeaconUrl = adJSON.isNull(BEACON_URL) ? "" : adJSON.getString(BEACON_URL);
	        	mRefreshRate = adJSON.isNull(REFRESH_RATE) ? "" : adJSON.getString(REFRESH_RATE);
	        	
	        	// Boolean.parseBoolean is true only for "true" in any letter case, so "yes" or "1"
	        	// give false. has_ads defaults to false.
	        	mDownloadBanner = Boolean.parseBoolean(adJSON.isNull(HAS_BANNER_CODE) ? "true" : adJSON.getString(HAS_BANNER_CODE));
	        	mHasAds = Boolean.parseBoolean(adJSON.isNull(HAS_ADS_CODE) ? "false" : adJSON.getString(HAS_ADS_CODE));
	        	action_type = adJSON.isNull(ACTION_TYPE_CODE) ? "" : adJSON.getString(ACTION_TYPE_CODE);
	        	tel = adJSON.isNull(TEL_CODE) ? "" : adJSON.getString(TEL_CODE);
        	
	        	if(mDownloadBanner) {
	        		// A banner counts only when a non-empty banner_url came with it, so has_banner
	        		// true with no URL still gives hasBanner false.
	        		mHasBanner = !(mBannerUrl == null) && !mBannerUrl.equals("");
	        		// A non-numeric width or height throws NumberFormatException, reported below.
	        		mBannerWidth = Integer.parseInt(adJSON.isNull(BANNER_WIDTH) ? "0" : adJSON.getString(BANNER_WIDTH));
	        		mBannerHeight = Integer.parseInt(adJSON.isNull(BANNER_HEIGHT) ? "0" : adJSON.getString(BANNER_HEIGHT));
	        	} else {
	        		String textColor = adJSON.isNull(TEXT_COLOR) ? "" : adJSON.getString(TEXT_COLOR);
	        		
	        		// "#-1" is the marker for 0, which is a fully transparent colour. A missing
	        		// colour becomes "", and Color.parseColor throws StringIndexOutOfBoundsException
	        		// on it (IllegalArgumentException on an unknown colour), reported below.
	        		mTextColor = textColor.equals("#-1") ? 0 : Color.parseColor(textColor);
	        		
	        		String backgroundColor = adJSON.isNull(BACKGROUND_COLOR) ? "" : adJSON.getString(BACKGROUND_COLOR);
	        		
	        		mBackgroundColor = backgroundColor.equals("#-1") ? 0 : Color.parseColor(backgroundColor);
	        		
	        		// Text-only ads never report a banner.
	        		mHasBanner = false;
	        		
	        	}
			} catch (JSONException | IllegalArgumentException | IndexOutOfBoundsException e) {
				// The callback is optional, and the error is printed either way.
				if (mCallbackListener != null) {
					mCallbackListener.onError(e);
				}
				e.printStackTrace();
			} 
	}
	
	
	
	
	/**
	 * Call infromation to view app trafic melvetro.
	 */
	private void callTrackingURL(final String urlTracking) {
		// The POST runs on its own named thread, but the caller joins it below, so the caller
		// waits until the request finishes or times out.
		mRequestThread = new Thread(new Runnable() {
            public void run() {
                try {
                	HttpPost postRequest = new HttpPost(urlTracking);
                	postRequest.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                	
                	List<NameValuePair> parameterList = new ArrayList<NameValuePair>();
		        	// The form body is whatever MelvetroUtil.setParameter adds to this list from
		        	// the context.
		        	MelvetroUtil.setParameter(mContext, parameterList);
		        	
		        	UrlEncodedFormEntity urlEncodedEntity = null;
		        	
					// An encoding failure is printed, and the request goes ahead with the entity
					// left null.
					try {
						urlEncodedEntity = new UrlEncodedFormEntity(parameterList);
					} catch (UnsupportedEncodingException e) {
						
						e.printStackTrace();
					}
		        	
		        	postRequest.setEntity(urlEncodedEntity);
		        	
                	synchronized (this) {
                		HttpClient client = new DefaultHttpClient();
		        		HttpResponse response = null;
		        		HttpEntity entity;
		        		try {
		        			HttpParams httpParameters = client.getParams();
		        			
		        			
		        			// Set the timeout in milliseconds until a connection is established.
		        			int timeoutConnection = 10000;
		        			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		        			// Set the default socket timeout (SO_TIMEOUT) 
		        			int timeoutSocket = 10000;
		        			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		        			
		        			// A stalled request ends in an exception after the 10-second
		        			// connection or read timeout, and that exception is printed.
		        			response = client.execute(postRequest);
		        			int responseStatus = response.getStatusLine().getStatusCode();
		        			entity = response.getEntity();
		        			// Only a 200 response with a body has its content stream opened; the
		        			// stream is not read.
		        			if (responseStatus == HttpStatus.SC_OK && entity != null) {
		        				entity.getContent();
		        			}
		        		} catch (Exception e) {
		        			
		        			e.printStackTrace();
		        		} finally {
		        			try {
		        				// Aborting in finally ends the request on every path, and any
		        				// error from abort is ignored.
		        				if (postRequest != null)
		        					postRequest.abort();
		        			} catch (Exception e) {
		        				
		        			}
		        		}
					}
                } catch (Exception e) {
                	
                	e.printStackTrace();
                }
            }
        }, "MelveTroRequestThread");
		mRequestThread.start();
		try {
	        // Joining makes tracking synchronous. In handleClick's default branch, for example,
	        // the destination opens only after this returns.
	        mRequestThread.join();
		} catch (Exception ex) {
	    	
	    	ex.printStackTrace();
	    }
	}
	
	private void makeCallPhone() {
		try {
			// If the permission is missing, nothing happens and no tracking is sent. Any failure
			// after the check is printed.
			if (checkPermission(android.Manifest.permission.CALL_PHONE)) {
				// One listener per ad: another click registers it again, and it stops when the call ends.
				if (phoneListener == null)
					phoneListener = new PhoneCallListener();
				// The context is set on every click, so the listener relaunches the context of the
				// latest call.
				phoneListener.setContext(mContext);
				TelephonyManager telephonyManager =(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE); 
				// Listening starts before the dialer opens, so the OFFHOOK state of this call is
				// seen.
				telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
				// ACTION_DIAL only fills the number into the dialer, and the user still places the
				// call. NEW_TASK lets a non-activity context start it.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				callIntent.setData(Uri.parse("tel:"+getTel()));
				mContext.startActivity(callIntent);
				//Call melvetro
				callTrackingURL(getClickURL());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void makeSMSPhone() {
		try {
			// Without SEND_SMS granted, nothing happens, not even tracking.
			if (checkPermission(android.Manifest.permission.SEND_SMS)) {
				// The smsto: scheme with sms_body prefills the recipient and the message with the
				// ad's tel and text.
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + getTel()));
				smsIntent.putExtra("sms_body", getText());
				smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(smsIntent);
				//Call melvetro
				callTrackingURL(getClickURL());
			}
		} catch (Exception e) {
			// Any failure here shows a toast instead of being printed.
			Toast.makeText(mContext.getApplicationContext(), "SMS faild, please try again later!", Toast.LENGTH_LONG).show();
		}
	}
	
	private boolean checkPermission(String strPermission){
		  // Checks the grant of the calling process or of this app; the result is true only for
		  // PERMISSION_GRANTED.
		  int result = mContext.checkCallingOrSelfPermission(strPermission);
		  return (result == PackageManager.PERMISSION_GRANTED);
	}
	
	protected void handleClick() {
		// Matching ignores case and surrounding spaces, so " Call " takes the call branch. Empty
		// or unknown types fall to the last branch.
		if(getActionType().trim().toLowerCase().equals("call")){
			makeCallPhone();
		} else if (getActionType().trim().toLowerCase().equals("sms")) {
			makeSMSPhone();
		} else if (getActionType().trim().toLowerCase().equals("demand")) {
			// demand only reports the click URL and opens nothing.
			callTrackingURL(getClickURL());
		} else {
			
			String p_oadest = "";
			// Finds the first "__"-separated piece that starts with oadest and rebuilds everything
			// after its first "=", putting inner "=" signs back. For example, "x__oadest=A=B__y"
			// splits into "x", "oadest=A=B" and "y"; that piece splits into "oadest", "A" and "B";
			// the loop adds "A=" and the last step appends "B", giving "A=B".
			String[] arr = mClickUrl.trim().split("__");
			
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].trim().toLowerCase().startsWith("oadest")) {
					String[] sub_arr = arr[i].trim().split("=");
					
					// split drops trailing empty pieces, so "oadest=" yields a single piece and no
					// destination, and "oadest=A=" yields "A".
					if (sub_arr.length>=2) {
						for (int k = 1; k <  sub_arr.length-1; k++) {
							p_oadest=p_oadest+sub_arr[k]+"=";
						}
						p_oadest=p_oadest+sub_arr[sub_arr.length-1];
						
					}
					// Only the first oadest piece is used.
					break;
				}
			}
			
			// The whole click URL, oadest part included, is reported with &trackonly=1 appended,
			// and this call blocks before the destination opens.
			callTrackingURL(mClickUrl+"&trackonly=1");
			
			// A blank destination means tracking only. If no app can open the destination, the
			// exception is printed.
			if (p_oadest.trim().length() > 0) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(p_oadest));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					 mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	protected String getClickURL() {
		return mClickUrl;
	}
	
	protected String getBannerURL() {
		return mBannerUrl;
	}
	
	
	protected String getActionType(){
		return action_type;
	}
	
	protected String getTel(){
		return tel;
	}
	
	protected String getText(){
		return mText;
	}
	

	
	protected boolean hasBanner() {
		return mHasBanner;
	}
	
	protected boolean hasAds() {
		return mHasAds;
	}
	
	protected byte[] getImageByteArray() {
		return mImageByteArray;
	}
	
	protected String getBannerType() {
		return mBannerType;
	}
	
	protected String getBeaconUrl() {
		return mBeaconUrl;
	}
	

	/**
	 * Raw refresh_rate text, left for the caller to parse.
	 */
	public String getRefreshRate() {
		return mRefreshRate;
	}

	public void setRefreshRate(String mRefreshRate) {
		this.mRefreshRate = mRefreshRate;
	}

	/**
	 * Stays 0 for banner ads and for the "#-1" marker.
	 */
	public int getTextColor() {
		return mTextColor;
	}

	public void setTextColor(int mTextColor) {
		this.mTextColor = mTextColor;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int mBackgroundColor) {
		this.mBackgroundColor = mBackgroundColor;
	}

	/**
	 * Stays 0 for text ads or when the key is missing.
	 */
	public int getBannerHeight() {
		return mBannerHeight;
	}

	public void setBannerHeight(int mBannerHeight) {
		this.mBannerHeight = mBannerHeight;
	}

	public int getBannerWidth() {
		return mBannerWidth;
	}

	public void setBannerWidth(int mBannerWidth) {
		this.mBannerWidth = mBannerWidth;
	}


	/**
	 * Relaunches the host app once a dialled call hangs up, then stops listening.
	 */
	private class PhoneCallListener extends PhoneStateListener {      

		 private Context mpContext;
		 /**
		  * Set on OFFHOOK, so an IDLE state reported before any call is ignored.
		  */
		 private boolean isPhoneCalling = false;
		 String LOG_TAG = "LOGGING PHONE CALL";
		 
		 public void setContext(Context mContext) {
			 mpContext = mContext;
		 }
		 

		 @Override
		 public void onCallStateChanged(int state, String incomingNumber) {
		     // Ringing is only logged.
		     if (TelephonyManager.CALL_STATE_RINGING == state) {
		         Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
		     }
			 
		     if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
		         Log.i(LOG_TAG, "OFFHOOK");
		         isPhoneCalling = true;
		     }


		     if (TelephonyManager.CALL_STATE_IDLE == state) {
		         Log.i(LOG_TAG, "IDLE");
		         if(isPhoneCalling) {
		             Log.i(LOG_TAG, "restart app");
		             // restart app
		             Intent i = mpContext.getPackageManager()
		                                 .getLaunchIntentForPackage(
		                                 mpContext.getPackageName());
		             // CLEAR_TOP removes activities above an existing instance of the launch
		             // activity, so the app's entry screen comes back over the dialer.
		             i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		             mpContext.startActivity(i);
		             // Resetting the flag and unregistering make the relaunch happen once per
		             // call.
		             isPhoneCalling = false;
		             ((TelephonyManager) mpContext.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, LISTEN_NONE);
		         }

		     }
		  }
	}
}
