/*
 * Tests three per-frame components (one chooses animations, one makes a vertical bounce, one draws
 * score digits) and the event recorder's score chain. Each test adds one component to a fresh
 * GameObject and drives it through step(), which moves the shared time system forward before
 * updating the object. That order lets a component see this frame's game time. The recorder test
 * writes to a real TextView, so the whole HUD line can be checked as text.
 */
package com.privenex.games.namnunmario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The glow, shake and score pop-up components run by GameObject.update, and the scoring. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
	/**
	 * One frame of 0.016 s; the worked numbers below use it, such as 2000 * 0.016 = 32.
	 */
	private static final float DT = 0.016f;

	private ObjectRegistry registry;
	private TextView hud;
	private final GameObject object = new GameObject();

	/**
	 * BaseObject.sSystemRegistry is static and shared by every test, so new time and HUD systems
	 * are put in before each test. Without that, game time and HUD counts would carry over from
	 * earlier tests.
	 */
	@Before
	public void setUp() {
		registry = BaseObject.sSystemRegistry;
		registry.timeSystem = new TimeSystem();
		hud = new TextView(RuntimeEnvironment.getApplication());
		registry.hudSystem = new HudSystem(hud, new View(RuntimeEnvironment.getApplication()),
				new Handler(Looper.getMainLooper()));
		object.life = 1;
	}

	/**
	 * Time is updated before the object, so components that read the game time see this frame's
	 * value.
	 */
	private void step() {
		registry.timeSystem.update(DT, null);
		object.update(DT, null);
	}

	@Test
	public void glowFollowsLifeActionAndSpeed() {
		final List<Integer> reloads = new ArrayList<>();
		final int[] playing = {-1};
		SpriteComponent sprite = new SpriteComponent() {
			@Override public void reloadAnimations(FixedSizeArray<SpriteAnimation> a) { reloads.add(a.getCount()); }
			@Override public void playAnimation(int index) { playing[0] = index; }
		};
		// Only SpriteAnimation entries should reach the sprite: the small set holds one, so the
		// first reload gets 1. The normal set holds three entries with one plain BaseObject among
		// them, so its reload gets 2.
		FixedSizeArray<BaseObject> small = new FixedSizeArray<>(2);
		small.add(new SpriteAnimation());
		FixedSizeArray<BaseObject> normal = new FixedSizeArray<>(3);
		normal.add(new SpriteAnimation());
		normal.add(new BaseObject());
		normal.add(new SpriteAnimation());
		GlowAnimationComponent glow = new GlowAnimationComponent();
		glow.loadMarioAnimations(small, normal);
		glow.setSpriteComponent(sprite);
		object.add(glow);

		// MOVE with no floor contact plays JUMP. Touching the floor with no speed gives IDLE, -30
		// gives MOVE_SLOW and 100 gives MOVE.
		object.setCurrentAction(GameObject.ActionType.MOVE);
		step();
		assertEquals(List.of(1), reloads);
		assertEquals(AnimationComponent.PlayerAnimations.JUMP.ordinal(), playing[0]);
		object.setTouchedFloor(true);
		step();
		assertEquals(AnimationComponent.PlayerAnimations.IDLE.ordinal(), playing[0]);
		object.getVelocity().x = -30;
		step();
		assertEquals(AnimationComponent.PlayerAnimations.MOVE_SLOW.ordinal(), playing[0]);
		object.getVelocity().x = 100;
		step();
		assertEquals(AnimationComponent.PlayerAnimations.MOVE.ordinal(), playing[0]);
		// Against a right wall, speed 100 still shows IDLE.
		object.setTouchedRightWall(true);
		step();
		assertEquals(AnimationComponent.PlayerAnimations.IDLE.ordinal(), playing[0]);
		// Raising life to 2 swaps in the normal set, and this must happen exactly once.
		object.life = 2;
		object.setCurrentAction(GameObject.ActionType.DOWN);
		step();
		assertEquals("reloads once, with the animations only", List.of(1, 2), reloads);
		assertEquals(AnimationComponent.PlayerAnimations.DOWN.ordinal(), playing[0]);
		object.setCurrentAction(GameObject.ActionType.ATTACK);
		step();
		assertEquals(AnimationComponent.PlayerAnimations.ATTACK.ordinal(), playing[0]);
		// DEATH falls back to IDLE and loads no new set.
		object.setCurrentAction(GameObject.ActionType.DEATH);
		step();
		assertEquals(AnimationComponent.PlayerAnimations.IDLE.ordinal(), playing[0]);
		assertEquals(List.of(1, 2), reloads);
	}

	@Test
	public void shakeBouncesBackAndTakesTheLifeOnlyAfterTheDeadTime() {
		ShakeComponent shake = new ShakeComponent();
		object.add(shake);
		// The start position is saved as the landing point, with a dead time of 1 s.
		object.getPosition().set(10, 50);
		shake.setOldPosition(object.getPosition());
		shake.setDeadTime(1);
		shake.setActive(true);
		step();
		assertTrue(object.getPosition().y > 50);
		// After one frame the upward speed is 150 - 2000 * 0.016 = 118, and the action is ATTACK
		// while the object bounces.
		assertEquals(150 - 2000 * DT, object.getVelocity().y, 0.01f);
		assertEquals(GameObject.ActionType.ATTACK, object.getCurrentAction());
		// Twenty more frames (0.32 s) bring it back down to y 50, with zero speed and IDLE.
		for (int i = 0; i < 20; i++)
			step();
		assertEquals(50, object.getPosition().y, 0);
		assertEquals(0, object.getVelocity().y, 0);
		assertEquals(GameObject.ActionType.IDLE, object.getCurrentAction());
		assertEquals("landed before the dead time", 1, object.life);

		// Sixty more frames take the time since the first shake past 1 s (81 frames ≈ 1.3 s). A
		// second shake that lands after that takes the life.
		for (int i = 0; i < 60; i++)
			step();
		shake.setActive(true);
		for (int i = 0; i < 20; i++)
			step();
		assertEquals("the dead time counts from the first shake", 0, object.life);
	}

	@Test
	public void scoreDigitsAreDrawnHalfABitmapApartAtTheOffsetAndPriorityGiven() {
		final List<String> drawn = new ArrayList<>();
		registry.renderSystem = new RenderSystem() {
			@Override
			public void scheduleForDraw(DrawableBitmap b, Vector2 p, int priority, boolean cameraRelative) {
				drawn.add(b.getTexture().color + "@" + (int) p.x + "," + (int) p.y + "/" + b.getWidth() + "p" + priority);
			}
		};
		// Each digit's texture carries the digit itself as its color, so every drawn string shows
		// which digit was drawn. At width 32 the digits are 16 px apart: 100, 116, 132, 148.
		DrawableBitmap[] digits = new DrawableBitmap[10];
		for (int d = 0; d < 10; d++)
			digits[d] = new DrawableBitmap(new Texture(32, 40, d), 0, 0);
		ScoreRenderComponent score = new ScoreRenderComponent();
		score.setDigitDrawables(digits);
		score.setPriority(100);
		object.add(score);
		object.getPosition().set(100, 200);
		step();
		// A score of 0 is drawn as four digits, at the object's position with priority 100.
		assertEquals(List.of("0@100,200/32p100", "0@116,200/32p100", "0@132,200/32p100", "0@148,200/32p100"), drawn);
		drawn.clear();
		score.setScore(205);
		score.setPriority(7);
		score.setDrawOffset(10, -5);
		step();
		// A score of 205 is drawn as three digits, shifted by (10, -5) and at priority 7. The
		// object itself does not move.
		assertEquals(List.of("2@110,195/32p7", "0@126,195/32p7", "5@142,195/32p7"), drawn);
		assertEquals(100, object.getPosition().x, 0);
	}

	@Test
	public void hundredPointEventsCloseTogetherGrowAChain() {
		EventRecorder recorder = new EventRecorder();
		// The three 100-point events fall at 1.0 s, 1.05 s and 1.12 s.
		registry.timeSystem.update(1.0f, null);
		recorder.incrementEventCounter(EventRecorder.INCREASE_100_SCORE);
		registry.timeSystem.update(0.05f, null);
		recorder.incrementEventCounter(EventRecorder.INCREASE_100_SCORE);
		registry.timeSystem.update(0.07f, null);
		recorder.incrementEventCounter(EventRecorder.INCREASE_100_SCORE);
		// Close events grow a chain worth 100, 200 and 300, which adds up to 600.
		assertEquals(600, recorder.getTotalScore());
		assertEquals(300, recorder.calculateScore());
		registry.timeSystem.update(0.38f, null);
		recorder.incrementEventCounter(EventRecorder.INCREASE_100_SCORE);
		// After a 0.38 s gap the chain starts again at 100.
		assertEquals(100, recorder.calculateScore());
		recorder.incrementEventCounter(EventRecorder.INCREASE_25_SCORE);
		recorder.incrementEventCounter(EventRecorder.ADD_LIFE);
		// 600 + 100 + 25 = 725, and the added life raises the count from five to six.
		assertEquals("SCORE 000725   COINS x01   LIVES x6", hud.getText().toString());
	}
}
