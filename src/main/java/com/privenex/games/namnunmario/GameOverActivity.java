package com.privenex.games.namnunmario;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talsavia.ptsdk.activity.GrapeBaseActivity;

import java.lang.reflect.InvocationTargetException;

import vnst.vns.clever.AdCleverView;

public class GameOverActivity extends GrapeBaseActivity {
	private ImageView mContinueButton;
	private ImageView mReturnButton;
	
	private int mLevelRow, mLevelIndex;

	/* Called when the activity is first created */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.game_over);
		// Runs after setContentView so the ad overlay stacks above the layout.
		createAdv();
		Intent i  =getIntent();
		// Both default to 0 when missing, which the continue button reads as the first level.
		mLevelRow = i.getIntExtra("levelRow", 0);
		mLevelIndex = i.getIntExtra("levelIndex", 0);

		mContinueButton = findViewById(R.id.continueButton);
		mContinueButton.setOnClickListener(mContinueClickListener);

		mReturnButton = findViewById(R.id.returnButton);
		mReturnButton.setOnClickListener(mReturnClickListener);
	}
	
	public void createAdv() {
		/** chen quang cao vao day **/
		AdCleverView.act = this;
		// và đây là code ở màn hình cần hiện quảng cáo.
		AdCleverView adCleverView = new AdCleverView();
		adCleverView.refreshDrawableState();
		// khai báo Listener để lắng nghe xem quảng cáo có click hay chưa.
		adCleverView
				.setMelveTroViewCallbackListener(adCleverView);
		// khai báo vị trí hiển thị quảng cáo.
		LinearLayout adLayout = new LinearLayout(this);
		// thêm quảng cáo vào layout này.
		adLayout.addView(adCleverView);
		// hiển thị quảng cáo ở vị trí này.
		adLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// hiển thị quảng cáo dưới cùng
		adLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Added over the inflated layout at full width and height, so the ad bar floats over the
		// game-over screen rather than taking space in it.
		addContentView(adLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	

	private View.OnClickListener mReturnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			endActivity();
		}
	};

	private View.OnClickListener mContinueClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// back to game to continue game
			Intent data = new Intent();
			// Only the very first level asks the caller to restart; any other level continues with
			// no restart flag.
			if (mLevelRow == 0 && mLevelIndex == 0)
				data.putExtra("restart", true);
			data.putExtra("finish", false);
			data.putExtra("score", (long)0);
			data.putExtra("coin", 0);
			// The level, score and coin sent back are always zero, whatever level this screen was
			// opened for.
			data.putExtra("levelRow", 0);
			data.putExtra("levelIndex", 0);
			setResult(RESULT_OK, data);
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the default back handling never runs.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			endActivity();
			// The transition method is looked up elsewhere and may be null, in which case the
			// default animation is used; a failed reflective call is only logged.
			if (UIConstants.mOverridePendingTransition != null) {
				try {
					UIConstants.mOverridePendingTransition.invoke(GameOverActivity.this,
							R.anim.activity_fade_in, R.anim.activity_fade_out);
				} catch (InvocationTargetException ite) {
					DebugLog.d("Activity Transition",
							"Invocation Target Exception");
				} catch (IllegalAccessException ie) {
					DebugLog.d("Activity Transition", "Illegal Access Exception");
				}
			}
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}
	
	private void endActivity() {
		Intent data = new Intent();
		// finish=true tells the caller the run is over, as opposed to false from the continue
		// button.
		data.putExtra("finish", true);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
		
}
