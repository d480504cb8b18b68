/*
 * Drives PlayerComponent through GameObject.update with real time, input, HUD and event systems.
 * Collaborators are replaced by stubs that log their names into calls, and the hotSpot field
 * decides which hot spot the stubbed system reports anywhere. The HUD's handler records each
 * message's what and arg1 into events. Once a HUD fade has run, the test idles the main looper to
 * collect the message the player caused. setUp steps one frame and then clears calls, so each test
 * starts with no setup calls logged.
 */
package com.privenex.games.namnunmario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** PlayerComponent's rules and branches, run through GameObject.update with the game's systems. */
@RunWith(RobolectricTestRunner.class)
public class PlayerComponentTest {
	private static final float DT = 0.016f;

	/**
	 * Each entry holds {what, arg1} of a message the HUD handler received.
	 */
	private final List<int[]> events = new ArrayList<>();
	private final List<String> calls = new ArrayList<>();
	private int hotSpot = HotSpotSystem.NONE;
	private TextView hud;
	private ObjectRegistry registry;
	private GameObject pc;
	private PlayerComponent player;
	/**
	 * The player writes to this channel; the win test reads its boolean value.
	 */
	private ChannelSystem.Channel channel = new ChannelSystem.Channel();

	/**
	 * A swap that only logs its name when activated, so tests can check which swap fired and in
	 * what order.
	 */
	private class Swap extends ChangeComponentsComponent {
		final String name;
		Swap(String name) { this.name = name; }
		@Override public void activate(GameObject parent) { calls.add(name); }
	}

	@Before
	public void setUp() {
		registry = BaseObject.sSystemRegistry;
		registry.timeSystem = new TimeSystem();
		registry.inputGameInterface = new InputGameInterface();
		registry.vectorPool = new VectorPool();
		registry.gameObjectManager = new GameObjectManager();
		registry.eventRecorder = new EventRecorder();
		registry.soundSystem = new SoundSystem() {
			@Override public void playMusic(Music music, boolean loop) { calls.add("music"); }
			@Override public void playBgMusic() { calls.add("bg"); }
		};
		registry.hotSpotSystem = new HotSpotSystem() {
			@Override public int getHotSpot(float x, float y) { return hotSpot; }
		};
		hud = new TextView(RuntimeEnvironment.getApplication());
		registry.hudSystem = new HudSystem(hud, new View(RuntimeEnvironment.getApplication()),
				new Handler(Looper.getMainLooper()) {
					@Override public void handleMessage(Message m) { events.add(new int[] {m.what, m.arg1}); }
				});
		// A 32x32 player at (310, 100) with one life; the small and normal sizes are 32x32 and
		// 32x64.
		pc = new GameObject();
		pc.life = 1;
		pc.width = 32;
		pc.height = 32;
		pc.getPosition().set(310, 100);
		player = new PlayerComponent();
		player.setSmallMarioSize(32, 32);
		player.setNormalMarioSize(32, 64);
		player.setBackgroundCollisionComponent(new BackgroundCollisionComponent() {
			@Override public void setSize(int w, int h) { calls.add("size " + w + "x" + h); }
		});
		player.setInventory(new InventoryComponent());
		player.setHitReactionComponent(new HitReactionComponent() {
			@Override public void setForceInvincible(boolean b) { calls.add("invincible " + b); }
		});
		player.setInvincibleFader(new FadeDrawableComponent() {
			@Override public void resetPhase() { calls.add("fader"); }
		});
		player.setLaunchProjectileComponent(new LaunchProjectileComponent());
		player.setInvincibleSwap(new Swap("star swap"));
		player.setInTheSewerSwap(new Swap("sewer swap"));
		player.setWinSwap(new Swap("win swap"));
		player.setPatrolComponent(new PrecisePatrolComponent());
		player.setChannel(channel);
		player.setRenderComponent(new RenderComponent(null));
		pc.add(player);
		// This first frame sets the player up; any calls it makes are cleared so tests see only
		// their own.
		step(DT);
		calls.clear();
	}

	private void step(float dt) {
		registry.timeSystem.update(dt, null);
		pc.update(dt, null);
	}

	/**
	 * Steps in DT frames until the added time reaches the given seconds. For example, 0.2 s gives
	 * 13 frames (0.208 s).
	 */
	private void run(float seconds) {
		for (float t = 0; t < seconds; t += DT)
			step(DT);
	}

	private InputGameInterface in() {
		return registry.inputGameInterface;
	}

	@Test
	public void groundImpulseIsCappedAtTheGroundSpeedAndLeftWins() {
		pc.setTouchedFloor(true);
		in().getRightButton().press(0);
		step(DT);
		// On the floor, holding right pushes with 40 per frame.
		assertEquals(40, pc.getImpulse().x, 0.01f);
		pc.getImpulse().zero();
		// From 190, the push stops at the ground cap of 200 and the impulse becomes 0.
		pc.getVelocity().x = 190;
		step(DT);
		assertEquals(200, pc.getVelocity().x, 0.01f);
		assertEquals(0, pc.getImpulse().x, 0.01f);
		// A speed already above 200, such as 210, is left alone and gets no push.
		pc.getVelocity().x = 210;
		step(DT);
		assertEquals(210, pc.getVelocity().x, 0.01f);
		assertEquals(0, pc.getImpulse().x, 0.01f);
		pc.getVelocity().x = 0;
		// With both held, left wins: the impulse is -40 and the player faces left.
		in().getLeftButton().press(0);
		step(DT);
		assertEquals(-40, pc.getImpulse().x, 0.01f);
		assertEquals(-1, pc.facingDirection.x, 0);
	}

	@Test
	public void inTheAirDragStopsAtTheAirCapAndNoInputStopsDrift() {
		in().getRightButton().press(0);
		pc.getVelocity().x = 151;
		step(DT);
		// In the air, 151 is cut down to the air cap of 150.
		assertEquals(150, pc.getVelocity().x, 0.01f);
		pc.getVelocity().x = 300;
		step(DT);
		// Far above the cap, 300 only slows by 1.6 to 298.4 in one frame.
		assertEquals(298.4f, pc.getVelocity().x, 0.01f);
		in().getRightButton().release();
		step(DT);
		// With no direction held in the air, the sideways speed drops straight to 0.
		assertEquals(0, pc.getVelocity().x, 0);
	}

	@Test
	public void jumpOnlyFromTheGroundAndOncePerPress() {
		in().getJumpButton().press(0);
		step(DT);
		// A press in the air gives no jump.
		assertEquals(0, pc.getImpulse().y, 0);
		pc.setTouchedFloor(true);
		pc.getVelocity().y = -50;
		// On the floor, the downward speed of -50 is cleared, an impulse of 450 is set, and the
		// player leaves the ground.
		step(DT);
		assertEquals(0, pc.getVelocity().y, 0);
		assertEquals(450, pc.getImpulse().y, 0);
		assertFalse(pc.touchingGround());
		step(DT);
		// The held press adds nothing on the next frame, so the impulse stays at 450.
		assertEquals(450, pc.getImpulse().y, 0);
		// still held when it lands again
		run(0.2f);
		// Landing again while jump is still held does not jump a second time.
		pc.setTouchedFloor(true);
		step(DT);
		assertEquals(450, pc.getImpulse().y, 0);
	}

	@Test
	public void downNeedsPowerAndAttackNeedsPowerThree() {
		pc.setTouchedFloor(true);
		in().getDownButton().press(registry.timeSystem.getGameTime());
		step(DT);
		// With one life, down does nothing and the action stays MOVE.
		assertEquals(GameObject.ActionType.MOVE, pc.getCurrentAction());
		pc.life = 2;
		step(DT);
		// At life 2, down gives DOWN; releasing the button goes back to MOVE.
		assertEquals(GameObject.ActionType.DOWN, pc.getCurrentAction());
		in().getDownButton().release();
		step(DT);
		assertEquals(GameObject.ActionType.MOVE, pc.getCurrentAction());

		in().getAttackButton().press(registry.timeSystem.getGameTime());
		// Attack needs life 3; at life 2 it stays MOVE.
		step(DT);
		assertEquals(GameObject.ActionType.MOVE, pc.getCurrentAction());
		in().getAttackButton().release();
		pc.life = 3;
		in().getAttackButton().press(registry.timeSystem.getGameTime());
		step(DT);
		assertEquals(GameObject.ActionType.ATTACK, pc.getCurrentAction());
		run(0.2f);
		assertEquals("a held press triggers only at first", GameObject.ActionType.MOVE, pc.getCurrentAction());
	}

	@Test
	public void hitReactLastsUntilTheNextFrame() {
		// A nonzero hit type keeps HIT_REACT; once it is 0, the next frame returns to MOVE.
		pc.lastReceivedHitType = 1;
		pc.setCurrentAction(GameObject.ActionType.HIT_REACT);
		step(DT);
		assertEquals(GameObject.ActionType.HIT_REACT, pc.getCurrentAction());
		pc.lastReceivedHitType = 0;
		step(DT);
		assertEquals(GameObject.ActionType.MOVE, pc.getCurrentAction());
	}

	@Test
	public void deathTimelineFadesThenSendsLifeLostOrGameOver() {
		// Falling below y 0 kills the player: life 0, DEATH, position locked, and the HUD loses a
		// life.
		pc.getPosition().y = -40;
		step(DT);
		assertEquals(0, pc.life);
		assertEquals(GameObject.ActionType.DEATH, pc.getCurrentAction());
		assertTrue(pc.positionLocked);
		assertTrue(hud.getText().toString().endsWith("LIVES x4"));
		// After about 1.05 s the lock ends and the player gets an upward speed of 200.
		run(1.05f);
		assertFalse(pc.positionLocked);
		assertEquals(200, pc.getVelocity().y, 0);
		assertFalse(registry.hudSystem.isFading());
		// The fade starts about a second after that. The finished fade sends a single LIFE_LOST
		// message.
		run(1.0f);
		assertTrue(registry.hudSystem.isFading());
		for (int i = 0; i < 100; i++)
			registry.hudSystem.update(DT, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, events.size());
		assertEquals(GameActivity.EVENT_LIFE_LOST, events.get(0)[0]);
		// Once the fade has been set, the player no longer changes its action.
		pc.setCurrentAction(GameObject.ActionType.INVALID);
		step(DT);
		assertEquals("stopped once the fade is set", GameObject.ActionType.INVALID, pc.getCurrentAction());

		// Runs setUp again to get a fresh player. With one life left in total, hot spot 10 takes
		// all three life points and the event is GAME_OVER.
		setUp();
		events.clear();
		registry.eventRecorder.setTotalLife(1);
		pc.life = 3;
		hotSpot = 10;
		step(DT);
		assertEquals(0, pc.life);
		run(2.1f);
		for (int i = 0; i < 100; i++)
			registry.hudSystem.update(DT, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GameActivity.EVENT_GAME_OVER, events.get(0)[0]);
	}

	@Test
	public void downWarpNeedsADownwardHotSpotInRange() {
		pc.life = 2;
		pc.setTouchedFloor(true);
		in().getDownButton().press(0);
		// With down held, hot spot 600 gives only DOWN, not a warp.
		hotSpot = 600;
		step(DT);
		assertEquals(GameObject.ActionType.DOWN, pc.getCurrentAction());
		in().getDownButton().release();
		step(DT);
		in().getDownButton().press(0);
		// Hot spot 100 gives VICTORY and the sewer swap.
		hotSpot = 100;
		calls.clear();
		step(DT);
		assertEquals(GameObject.ActionType.VICTORY, pc.getCurrentAction());
		assertEquals(List.of("sewer swap"), calls);
		// The fade waits while the player is in the sewer and starts on the frame after
		// setInTheSewer(false).
		run(0.5f);
		assertFalse("waits in the sewer", registry.hudSystem.isFading());
		player.setInTheSewer(false);
		step(DT);
		assertTrue(registry.hudSystem.isFading());
		for (int i = 0; i < 100; i++)
			registry.hudSystem.update(DT, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GameActivity.EVENT_GO_TO_LEVEL, events.get(0)[0]);
		// The GO_TO_LEVEL message carries the hot spot value 100 in arg1.
		assertEquals(100, events.get(0)[1]);
	}

	@Test
	public void rightWarpNeedsARightwardHotSpot() {
		pc.setTouchedFloor(true);
		in().getRightButton().press(0);
		// Holding right on hot spot 100 starts no warp; hot spot 530 does.
		hotSpot = 100;
		step(DT);
		assertEquals(GameObject.ActionType.MOVE, pc.getCurrentAction());
		assertTrue(calls.isEmpty());
		hotSpot = 530;
		step(DT);
		assertEquals(GameObject.ActionType.MOVE, pc.getCurrentAction());
		assertEquals(List.of("sewer swap"), calls);
		step(DT);
		// The impulse stays at the 40 from the first frame; nothing is added after the warp.
		assertEquals("in VICTORY the input moves nothing", 40, pc.getImpulse().x, 0.01f);
	}

	@Test
	public void winOnTheFlagThenWalksToTheCastleAndSendsLevelWon() {
		// Hot spot 44 is the flag. The player is set to FALL, moved 1 px left to 309, and given a
		// speed of -150. The channel is set to true, then the music plays and the win swap is
		// activated.
		hotSpot = 44;
		step(DT);
		assertEquals(GameObject.ActionType.FALL, pc.getCurrentAction());
		assertEquals(309, pc.getPosition().x, 0.01f);
		assertEquals(-150, pc.getVelocity().y, 0);
		assertTrue(((ChannelSystem.ChannelBooleanValue) channel.value).value);
		assertEquals(List.of("music", "win swap"), calls);
		hotSpot = HotSpotSystem.NONE;
		// On landing, the player walks at 75; hot spot 46 lowers this to 40.
		pc.setTouchedFloor(true);
		step(DT);
		assertEquals(GameObject.ActionType.MOVE, pc.getCurrentAction());
		assertEquals(75, pc.getVelocity().x, 0);
		hotSpot = 46;
		step(DT);
		assertEquals(40, pc.getVelocity().x, 0);
		// The fade starts between about 3.9 s and 4.1 s after hot spot 46, and its message is
		// LEVEL_WON.
		run(3.9f);
		assertFalse(registry.hudSystem.isFading());
		run(0.2f);
		assertTrue(registry.hudSystem.isFading());
		for (int i = 0; i < 100; i++)
			registry.hudSystem.update(DT, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GameActivity.EVENT_LEVEL_WON, events.get(0)[0]);
	}

	@Test
	public void castleHotSpotStopsAndAlignsTheWinner() {
		hotSpot = 44;
		step(DT);
		pc.getPosition().x = 330;
		// Hot spot 45 gives WIN, stops the fall and places the player at x 304.
		hotSpot = 45;
		step(DT);
		assertEquals(GameObject.ActionType.WIN, pc.getCurrentAction());
		assertEquals(0, pc.getVelocity().y, 0);
		assertEquals(304, pc.getPosition().x, 0.01f);
	}

	@Test
	public void verticalVictoryOnHotSpot43() {
		// Hot spot 43 gives VICTORY straight away.
		hotSpot = 43;
		step(DT);
		assertEquals(GameObject.ActionType.VICTORY, pc.getCurrentAction());
	}

	@Test
	public void powerUpsRaiseLifeAndResizeTheBoxOnTheNextFrame() {
		InventoryComponent inventory = new InventoryComponent();
		player.setInventory(inventory);
		inventory.getRecord().mushroomCount = 1;
		// A mushroom raises life to 2 and is used up, but the box is resized only on the next
		// frame, to 32x64.
		step(DT);
		assertEquals(2, pc.life);
		assertEquals(0, inventory.getRecord().mushroomCount);
		assertTrue(calls.isEmpty());
		step(DT);
		assertEquals(List.of("size 32x64"), calls);
		// A flower raises life to 3, and a later mushroom leaves it at 3.
		inventory.getRecord().flowerCount = 1;
		step(DT);
		assertEquals(3, pc.life);
		inventory.getRecord().mushroomCount = 1;
		step(DT);
		assertEquals("a mushroom never lowers a flower", 3, pc.life);
	}

	@Test
	public void starMakesInvincibleForFifteenSecondsAndASecondStarRestartsTheSpan() {
		InventoryComponent inventory = new InventoryComponent();
		player.setInventory(inventory);
		inventory.getRecord().starCount = 1;
		step(DT);
		// A star activates the star swap, then the music, then invincibility.
		assertEquals(List.of("star swap", "music", "invincible true"), calls);
		calls.clear();
		run(10);
		// A second star 10 s later only resets the fader's phase.
		inventory.getRecord().starCount = 1;
		step(DT);
		assertEquals(List.of("fader"), calls);
		calls.clear();
		// Invincibility ends between 14.5 s and 15.5 s after the second star, so that star
		// restarts the 15 s span. The ending calls are the star swap, the background music, and
		// invincibility off.
		run(14.5f);
		assertTrue(calls.isEmpty());
		run(1);
		assertEquals(List.of("star swap", "bg", "invincible false"), calls);
	}
}
