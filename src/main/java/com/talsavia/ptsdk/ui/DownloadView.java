package com.talsavia.ptsdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsavia.ptsdk.utils.LogUtils;

/**
 * Progress screen with a title, a bar drawn as a coloured TextView whose width shows progress, and
 * a percent label.
 */
public class DownloadView extends RelativeLayout {
	private Context context;
	private TextView titleText;
	private TextView percentText;
	private TextView progressBar;
	private ActionListener listener;
	
	public DownloadView(Context context, Handler handler, ActionListener listener) {
		super(context);
		
		this.context = context;
		this.listener = listener;
		
		initViews();
	}

	public void initViews() {
		titleText = new TextView(context);
		// Ids are needed for the BELOW rules. Both bar and percent label sit under id 1, the
		// title.
		titleText.setId(1);
		
		progressBar = new TextView(context);
		progressBar.setId(2);
		
		percentText = new TextView(context);
		percentText.setId(4);
		
		setBackgroundColor(0xcccccccc);
		
		titleText.setText("正在下载...");
		titleText.setTextSize(26);
		titleText.setTextColor(Color.BLACK);
		
		progressBar.setBackgroundColor(0xff6c11a6);
		
		progressBar.setHeight(50);
		percentText.setText("0%");
		percentText.setHeight(50);
		percentText.setTextSize(20);
		percentText.setGravity(Gravity.CENTER_VERTICAL);
		percentText.setTextColor(Color.BLACK);

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(30, 120, 30, 0);
		titleParams.addRule(CENTER_HORIZONTAL, TRUE);
		
		addView(titleText, titleParams);
		
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		progressParams.addRule(BELOW, 1);
		progressParams.setMargins(30, 30, 30, 20);
		
		addView(progressBar, progressParams);
		
		RelativeLayout.LayoutParams percentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 50);
		percentParams.addRule(BELOW, 1);
		percentParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
		percentParams.setMargins(30, 30, 30, 20);
		
		addView(percentText, percentParams);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		
		LogUtils.logInfo("StoreDownloadView", "dispatchKeyEvent: " + event.getKeyCode());
		// system keys pass, down and up
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MENU: 
		case KeyEvent.KEYCODE_ESCAPE: 
		case KeyEvent.KEYCODE_VOLUME_UP: 
		case KeyEvent.KEYCODE_VOLUME_DOWN: 
		case KeyEvent.KEYCODE_BACK: 
		case KeyEvent.KEYCODE_VOLUME_MUTE: 
		  result = false;
		  break;
		}
		// Only down events fire, but a held key repeats downs and fires each time.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
		  if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) || 
		    ((event.getKeyCode() >= KeyEvent.KEYCODE_BUTTON_A) && (event.getKeyCode() <= KeyEvent.KEYCODE_BUTTON_MODE)) || 
		    ((event.getKeyCode() >= KeyEvent.KEYCODE_BUTTON_1) && (event.getKeyCode() <= KeyEvent.KEYCODE_BUTTON_16))) {
			  if(listener != null)
				  listener.onAction();
		    }
		}
		return result;
	}

	/**
	 * Expects 0 to 100. The bar width is the view width less the 60 px of side margins, scaled by
	 * percent: a width of 660 at 50 gives 300 px.
	 */
	public void setDownloadedSize(float percent) {
		// String.valueOf on a float always shows a decimal, as in "50.0%".
		percentText.setText(String.valueOf(percent) + "%");
		// The title changes only at exactly 100.
		if (percent == 100)
			setMainInfo("下载完成");
		 
		progressBar.setWidth((int)((getWidth() - 60 ) * percent / 100));
	}

	/**
	 * Removes the bar and percent label too. Only the title remains, placed lower.
	 */
	public void setLargeText(String text) {
		removeAllViews();
		titleText.setText(text);
		resetTitleParams();
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(30, 180, 30, 0);
		params.addRule(CENTER_HORIZONTAL, TRUE);
		
		addView(titleText, params);
	}

	private void resetTitleParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleText.setLayoutParams(params);
	}

	public void setMainInfo(String info) {
		titleText.setText(info);
	}

}
