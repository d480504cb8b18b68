/*
 * Runs the whole GameActivity under Robolectric. The tests check that the launcher's intent
 * reaches the game and that lives run out with no input. They also check how the game reacts to
 * the game-over screen's answer, and that remote keys drive the input buttons. Time moves only
 * when idle() advances the main looper's clock, so the HUD is read between fixed jumps.
 * playUntilGameOver is the shared path to the game-over screen.
 */
package com.privenex.games.namnunmario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.talsavia.ptsdk.manager.AppConfig;

import java.time.Duration;

/** The game's start: how the launcher finds it, the HUD and lives, game over and its answer, keys. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * Returns the text of the first TextView found depth first in the window's views, which here
	 * is the HUD line.
	 */
	private static String hud(Activity activity) {
		return findText(activity.getWindow().getDecorView());
	}

	private static String findText(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = findText(((ViewGroup) view).getChildAt(i));
				if (text != null)
					return text;
			}
		return null;
	}

	/**
	 * Runs the main looper's queued work for the given number of seconds of fake clock time.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * The HUD starts at five lives and is down to four after 2 s, with no game-over screen yet.
	 * After 25 s more the lives are at zero, and the game-over screen started for a result is
	 * returned.
	 */
	private static ShadowActivity.IntentForResult playUntilGameOver(GameActivity game) {
		assertEquals("SCORE 000000   COINS x00   LIVES x5", hud(game));
		idle(2);
		assertTrue(hud(game), hud(game).endsWith("LIVES x4"));
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		idle(25);
		assertTrue(hud(game), hud(game).endsWith("LIVES x0"));
		return shadowOf(game).getNextStartedActivityForResult();
	}

	@Test
	public void theLaunchersStartGameFindsTheGame() {
		// This is the same intent the test launcher's start button sends, limited to this package.
		Intent intent = new Intent("ptsdk.action.ORIGINAL_MAIN").setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		assertEquals(GameActivity.class.getName(), info.activityInfo.name);
	}

	@Test
	public void livesGoDownToGameOverAndContinueStartsANewGame() {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		ShadowActivity.IntentForResult over = playUntilGameOver(game);
		assertEquals(GameOverActivity.class.getName(), over.intent.getComponent().getClassName());
		// On the first level, both level extras sent to the game-over screen are 0.
		assertEquals(0, over.intent.getIntExtra("levelRow", -1));
		assertEquals(0, over.intent.getIntExtra("levelIndex", -1));

		// The answer "continue, restart" keeps the game open and resets it to five lives. The game
		// then plays on and loses a life again after 2 s.
		shadowOf(game).receiveResult(over.intent, Activity.RESULT_OK,
				new Intent().putExtra("finish", false).putExtra("restart", true));
		assertFalse(game.isFinishing());
		assertTrue(hud(game), hud(game).endsWith("LIVES x5"));
		idle(2);
		assertTrue(hud(game), hud(game).endsWith("LIVES x4"));
	}

	@Test
	public void returnFromGameOverLeavesTheGame() {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		ShadowActivity.IntentForResult over = playUntilGameOver(game);
		// The answer finish=true closes the game.
		shadowOf(game).receiveResult(over.intent, Activity.RESULT_OK, new Intent().putExtra("finish", true));
		assertTrue(game.isFinishing());
	}

	@Test
	public void keysPressAndReleaseTheGameButtons() {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// the config's rc:1, loaded by the launcher before it opens the game, lets the remote's keys through
		int rcMode = AppConfig.rcMode;
		AppConfig.rcMode = AppConfig.RC_ON;
		InputGameInterface input = BaseObject.sSystemRegistry.inputGameInterface;
		int[] keys = {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP,
				KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_BUTTON_X};
		InputButton[] buttons = {input.getLeftButton(), input.getRightButton(), input.getJumpButton(),
				input.getDownButton(), input.getAttackButton()};
		// Each key's ACTION_DOWN must press its matching button and ACTION_UP must release it:
		// left, right, up to jump, down, and X to attack.
		for (int i = 0; i < keys.length; i++) {
			game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keys[i]));
			assertTrue("key " + keys[i], buttons[i].getPressed());
			game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keys[i]));
			assertFalse("key " + keys[i], buttons[i].getPressed());
		}
		AppConfig.rcMode = rcMode;
	}
}
