/*
 * Checks the game-over screen's two buttons and the back key. Each one finishes the screen with
 * RESULT_OK and extras telling the game what to do next. open() starts the screen with the level
 * position the game sends. result() checks the finish and the result code, then hands back the
 * data for the extras to be checked.
 */
package com.privenex.games.namnunmario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game-over screen's buttons and back key, and what each returns to the game. */
@RunWith(RobolectricTestRunner.class)
public class GameOverActivityTest {
	private static GameOverActivity open(int levelRow, int levelIndex) {
		Intent intent = new Intent().putExtra("levelRow", levelRow).putExtra("levelIndex", levelIndex);
		return Robolectric.buildActivity(GameOverActivity.class, intent).setup().get();
	}

	private static Intent result(Activity activity) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void continueGoesOnAndRestartsOnlyFromTheFirstLevel() {
		// On level 0,0, continue returns restart=true.
		GameOverActivity activity = open(0, 0);
		ImageView button = activity.findViewById(R.id.continueButton);
		assertTrue("the button shows its art", button.getDrawable().getIntrinsicWidth() > 0);
		button.performClick();
		Intent data = result(activity);
		assertFalse(data.getBooleanExtra("finish", true));
		assertTrue(data.getBooleanExtra("restart", false));

		// On any other level, continue returns no restart extra at all, only finish=false.
		activity = open(1, 2);
		activity.findViewById(R.id.continueButton).performClick();
		data = result(activity);
		assertFalse(data.getBooleanExtra("finish", true));
		assertFalse(data.hasExtra("restart"));
	}

	@Test
	public void returnAndBackEndTheRun() {
		GameOverActivity activity = open(0, 0);
		ImageView button = activity.findViewById(R.id.returnButton);
		assertTrue("the button shows its art", button.getDrawable().getIntrinsicWidth() > 0);
		button.performClick();
		assertTrue(result(activity).getBooleanExtra("finish", false));

		activity = open(0, 0);
		// The back key is consumed and, like the return button, answers finish=true.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(result(activity).getBooleanExtra("finish", false));
	}
}
