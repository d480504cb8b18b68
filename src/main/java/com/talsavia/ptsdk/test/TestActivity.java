/*
 * Test screen that attaches listeners to views of the beat_game layout, writes fixed marker lines
 * to the error log, and shows in its output text the packages whose activities answer the action
 * ptsdk.action.ORIGINAL_MAIN. Key, touch and generic-motion events go to LogUtils along with the
 * title view, so while LogUtils logging is enabled each event also appears on screen. Key events
 * are consumed here and never reach the base activity.
 */
package com.talsavia.ptsdk.test;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsavia.ptsdk.activity.GrapeBaseActivity;
import com.talsavia.ptsdk.activity.MainCore;
import com.talsavia.ptsdk.utils.LogUtils;
import com.privenex.games.namnunmario.R;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends GrapeBaseActivity 
{
	private TextView titleView;
	private TextView thanksView;
	private TextView outputView;
	private ImageView touchImage;
	private Button startButton;
	private Button gameOverButton;
	private Button quitButton;
	/**
	 * Queries the package manager with no flags and adds one package name per matching activity,
	 * so a package with two matching activities is listed twice, and no match gives an empty list.
	 */
	private ArrayList queryActivityPackages() {
		ArrayList listPacks = new ArrayList();
		Intent intent = new Intent("ptsdk.action.ORIGINAL_MAIN", null);
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
		java.util.Iterator<ResolveInfo> iter = activities.iterator();
		while ( iter.hasNext() ) {
			ResolveInfo pack = iter.next();
			listPacks.add( pack.activityInfo.packageName );
		}
		
		return listPacks;
	}
	
	private int[] buttonIds = new int[4];
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beat_game);
		MainCore core = new MainCore();
		titleView = (TextView) findViewById(R.string.app_name);
		thanksView = (TextView) findViewById(R.string.thanks_for_playing);
		outputView = (TextView) findViewById(R.string.method_tracing);
		touchImage = (ImageView) findViewById(R.string.test_level_3);
		touchImage.setOnTouchListener(new ActivityTouchListener(this));
		startButton = (Button) findViewById(R.string.test_level_4);
		startButton.setOnClickListener(new ButtonClickListener(this));
		gameOverButton = (Button) findViewById(R.string.game_over);
		gameOverButton.setOnClickListener(new NullClickListener(this));
		quitButton = (Button) findViewById(R.string.quit_game_dialog_title);
		quitButton.setOnClickListener(new DialogClickListener(this));
		// These three calls log at error level whatever the LogUtils enabled flag says, so they
		// always show that onCreate ran.
		LogUtils.logSeparator();
		LogUtils.logBoolean(true);
		LogUtils.logString("xxccdd");
		// Each package name is followed by a newline; with no match the text reads Empty.
		ArrayList list = queryActivityPackages();
		if (list.size() != 0) {
			StringBuffer sBuffer = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				sBuffer.append(list.get(i) + "\n");
			}
			outputView.setText(sBuffer);
		} else {		
			outputView.setText("Empty");
		}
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
	 * Returning true without calling super skips the base activity's default key handling, the
	 * back key included; onKeyUp below does the same.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		LogUtils.logKeyEvent("TestActivity", event, titleView);	
		return true;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		LogUtils.logKeyEvent("TestActivity", event, titleView);	
		return true;
	}
    @Override 
    public boolean onTouchEvent(MotionEvent event) {
    	LogUtils.logMotionEvent("TestActivity", event, titleView);
    	return super.onTouchEvent(event);
    }
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		LogUtils.logGenericMotion("TestActivity", event, titleView);
		return super.onGenericMotionEvent(event);
	}  
}
