/*
 * Second test screen on the game_over layout. It attaches a touch listener to the image view and
 * logs activity-level touches through LogUtils onto the title view. On the first touch of each
 * gesture it opens GrapeFullBaseOriginalActivity. Key events go straight to the base activity.
 */
package com.talsavia.ptsdk.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsavia.ptsdk.activity.GrapeBaseActivity;
import com.talsavia.ptsdk.activity.GrapeFullBaseOriginalActivity;
import com.talsavia.ptsdk.utils.LogUtils;
import com.privenex.games.namnunmario.R;

public class TestActivity2 extends GrapeBaseActivity 
{
	private TextView titleView;
	private ImageView touchImage;
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.game_over);
		titleView = (TextView) findViewById(R.string.app_name);
		touchImage = (ImageView) findViewById(R.string.test_level_3);
		touchImage.setOnTouchListener(new Activity2TouchListener(this));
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
	 * Unlike TestActivity, keys are not consumed here, so the base activity decides what they do.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
    /**
     * The event is logged before any activity is started, then still handed to the base class,
     * whose result is returned.
     */
    @Override 
    public boolean onTouchEvent(MotionEvent event) {
    	LogUtils.logMotionEvent("TestActivity2", event, titleView);
    	// A gesture's first event, the down, starts GrapeFullBaseOriginalActivity once.
    	if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
    		Intent intent = new Intent(TestActivity2.this, GrapeFullBaseOriginalActivity.class);
    		startActivity(intent);
    	}
    	return super.onTouchEvent(event);
    }
}
