/*
 * Test screen built on GrapeBaseNativeActivity with the beat_game layout. It attaches a touch
 * listener to the image view and logs each activity-level touch through LogUtils onto the title
 * view. Key events are left to the base class.
 */
package com.talsavia.ptsdk.test;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsavia.ptsdk.activity.GrapeBaseNativeActivity;
import com.talsavia.ptsdk.utils.LogUtils;
import com.privenex.games.namnunmario.R;

public class TestNativeActivity extends GrapeBaseNativeActivity 
{
	private TextView titleView;
	private ImageView touchImage;
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beat_game);
		titleView = (TextView) findViewById(R.string.app_name);
		touchImage = (ImageView) findViewById(R.string.test_level_3);
		touchImage.setOnTouchListener(new NativeTouchListener(this));
    }
	@Override
	public void onResume() { 
		super.onResume();
	}
	@Override
	public void onPause() {		
		super.onPause();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
    /**
     * Log lines from here carry the tag TestNativeActivity2, so filter on that tag rather than the
     * class name; the event is then passed on unchanged.
     */
    @Override 
    public boolean onTouchEvent(MotionEvent event) {
    	LogUtils.logMotionEvent("TestNativeActivity2", event, titleView);
    	return super.onTouchEvent(event);
    }
}
