/*
 * Test screen built on GrapeBaseOriginalActivity with the info layout. It writes fixed marker
 * lines to the error log when created. It then sends key, touch and generic-motion events to
 * LogUtils, which shows them in the thanks view while logging is enabled.
 */
package com.talsavia.ptsdk.test;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.talsavia.ptsdk.activity.GrapeBaseOriginalActivity;
import com.talsavia.ptsdk.utils.LogUtils;
import com.privenex.games.namnunmario.R;

public class TestOriginalActivity extends GrapeBaseOriginalActivity {
	private int[] buttonIds = new int[4];
	private TextView titleView;
	private TextView thanksView;
	private TextView methodView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		titleView = (TextView) findViewById(R.string.app_name);
		thanksView = (TextView) findViewById(R.string.thanks_for_playing);
		methodView = (TextView) findViewById(R.string.method_tracing);
		LogUtils.logSeparator();
		LogUtils.logBoolean(true);
		LogUtils.logString("xxccdd");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Returning true without calling super keeps every key press and release away from the base
	 * activity's default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		LogUtils.logKeyEvent("TestOriginalActivity", event, thanksView);
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		LogUtils.logKeyEvent("TestOriginalActivity", event, thanksView);
		return true;
	}
	
	/**
	 * Touch and generic-motion events are logged first and then still passed to the base activity,
	 * whose result is returned.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogUtils.logMotionEvent("TestOriginalActivity", event, thanksView);
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		LogUtils.logGenericMotion("TestOriginalActivity", event, thanksView);
		return super.onGenericMotionEvent(event);
	}	
}
