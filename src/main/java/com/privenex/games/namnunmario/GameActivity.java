package com.privenex.games.namnunmario;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talsavia.ptsdk.activity.GrapeBaseActivity;
import com.talsavia.ptsdk.utils.GLScreenShot;

/**
 * The game's start (action ptsdk.action.ORIGINAL_MAIN, opened by the launcher's start game): it
 * makes the systems and the player, runs the game loop on the main looper, feeds keys to the
 * InputGameInterface, shows the HUD and acts on the game-flow events the HUD sends when a fade
 * ends. The level scenes are not written: with no level there is no ground and no hot spot, so
 * the player falls and loses a life each time until the game is over.
 */
public class GameActivity extends GrapeBaseActivity {
	/**
	 * Request code for GameOverActivity; onActivityResult ignores answers to any other request.
	 */
	static final int REQUEST_GAME_OVER = 1;
	// game-flow events sent by the HUD when a fade ends
	static final int EVENT_LIFE_LOST = 0;
	static final int EVENT_GAME_OVER = 3;
	static final int EVENT_GO_TO_LEVEL = 4;
	static final int EVENT_LEVEL_WON = 5;

	/**
	 * Delay after each frame's work, so frames come at most about 62 a second (1000 / 16).
	 */
	private static final long FRAME_TIME_MS = 16;
	/**
	 * Caps one frame's step at 0.1 s, so a 2 s stall moves objects as if only 0.1 s had passed.
	 */
	private static final float MAX_TIME_DELTA = 0.1f;
	private static final float FADE_TIME = 1.5f;
	/**
	 * World units per second squared; negative because world y points up.
	 */
	private static final float GRAVITY = -1000.0f;
	/**
	 * Spawn point in world units; with no ground the player falls from here.
	 */
	private static final float START_X = 100.0f;
	private static final float START_Y = 300.0f;
	private static final int SMALL_SIZE = 32;

	/**
	 * Bound to the main looper, so game events run on the same thread as the frame loop and the
	 * key handlers.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onGameEvent(msg.what);
		}
	};
	private View mScreen;
	private GameView mGameView;
	private boolean mRunning;
	private long mLastFrameTime;
	private int mLevelRow, mLevelIndex;

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			// A 40 ms gap gives 0.04; a 500 ms gap is cut to 0.1.
			float timeDelta = Math.min((now - mLastFrameTime) / 1000.0f, MAX_TIME_DELTA);
			mLastFrameTime = now;
			ObjectRegistry registry = BaseObject.sSystemRegistry;
			// The clock goes first, so every component reads this frame's game time.
			registry.timeSystem.update(timeDelta, null);
			// Emptied before the objects update, since their render components schedule again each
			// frame.
			registry.renderSystem.clearQueue();
			registry.gameObjectManager.update(timeDelta, null);
			registry.hudSystem.update(timeDelta, null);
			// Only asks for onDraw, which later draws the queue just filled.
			mGameView.invalidate();
			// the renderer stand-in hands the frame to the SDK's screenshot
			GLScreenShot.getInstance().processFrame(ScreenGL.of(mScreen));
			// Posts the next frame only while resumed; onPause also removes one already posted.
			if (mRunning)
				mHandler.postDelayed(this, FRAME_TIME_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layers go in add order: the game view at the bottom, the black fade view over it, the
		// HUD text on top.
		FrameLayout screen = new FrameLayout(this);
		mGameView = new GameView(this);
		screen.addView(mGameView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		View fadeView = new View(this);
		fadeView.setBackgroundColor(Color.BLACK);
		// Starts fully transparent; HudSystem's fades set its alpha.
		fadeView.setAlpha(0);
		screen.addView(fadeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		TextView hud = new TextView(this);
		hud.setTextColor(Color.WHITE);
		hud.setTextSize(24);
		hud.setPadding(24, 16, 24, 16);
		screen.addView(hud, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		setContentView(screen);
		mScreen = screen;

		// Systems are made before the player, since components reach them through this registry.
		ObjectRegistry registry = BaseObject.sSystemRegistry;
		registry.timeSystem = new TimeSystem();
		registry.soundSystem = new SoundSystem();
		registry.inputGameInterface = new InputGameInterface();
		registry.vectorPool = new VectorPool();
		registry.hotSpotSystem = new HotSpotSystem();
		registry.hudSystem = new HudSystem(hud, fadeView, mHandler);
		registry.eventRecorder = new EventRecorder();
		registry.gameObjectManager = new GameObjectManager();
		registry.renderSystem = new RenderSystem();
		registry.eventRecorder.updateInventory();
		// Needs gameObjectManager, set just above.
		spawnPlayer();
	}

	/**
	 * Makes the player at the level's start point with the components its controller uses.
	 */
	private void spawnPlayer() {
		GameObject player = new GameObject();
		player.life = 1;
		player.width = SMALL_SIZE;
		player.height = SMALL_SIZE;
		player.getPosition().set(START_X, START_Y);

		PlayerComponent control = new PlayerComponent();
		control.setSmallMarioSize(SMALL_SIZE, SMALL_SIZE);
		// The normal form is twice as tall: 32 by 64.
		control.setNormalMarioSize(SMALL_SIZE, SMALL_SIZE * 2);
		BackgroundCollisionComponent collision = new BackgroundCollisionComponent();
		// Instances also added to the player below are the same objects, so the controller and the
		// frame loop share their state.
		control.setBackgroundCollisionComponent(collision);
		InventoryComponent inventory = new InventoryComponent();
		control.setInventory(inventory);
		HitReactionComponent hitReaction = new HitReactionComponent();
		control.setHitReactionComponent(hitReaction);
		control.setInvincibleSwap(new ChangeComponentsComponent());
		control.setInvincibleFader(new FadeDrawableComponent());
		LaunchProjectileComponent launcher = new LaunchProjectileComponent();
		control.setLaunchProjectileComponent(launcher);
		control.setInTheSewerSwap(new ChangeComponentsComponent());
		control.setPatrolComponent(new PrecisePatrolComponent());
		control.setWinSwap(new ChangeComponentsComponent());
		control.setChannel(new ChannelSystem.Channel());
		RenderComponent render = new RenderComponent(new DrawableBitmap(
				new Texture(SMALL_SIZE, SMALL_SIZE, Color.RED), SMALL_SIZE, SMALL_SIZE));
		// Higher priorities draw later, on top of lower ones.
		render.setPriority(25);
		control.setRenderComponent(render);

		SpriteComponent glowSprite = new SpriteComponent();
		GlowAnimationComponent glow = new GlowAnimationComponent();
		glow.setSpriteComponent(glowSprite);

		// Within one phase components run in the order added here; the phases themselves always
		// run in ComponentPhases order.
		player.add(control);
		player.add(inventory);
		player.add(hitReaction);
		player.add(new MotionComponent());
		player.add(collision);
		player.add(launcher);
		player.add(glow);
		player.add(glowSprite);
		player.add(render);
		// Replaces any earlier player, so a respawn does not leave the old one running.
		BaseObject.sSystemRegistry.gameObjectManager.setPlayer(player);
	}

	/**
	 * Handles the events the HUD posts when a fade ends; any other value is ignored.
	 */
	void onGameEvent(int event) {
		switch (event) {
		case EVENT_LIFE_LOST:
			spawnPlayer();
			// Fades in from black over the new player.
			BaseObject.sSystemRegistry.hudSystem.startFade(true, FADE_TIME);
			break;
		case EVENT_GAME_OVER:
			Intent intent = new Intent(this, GameOverActivity.class);
			// The current level goes along, so a new game continues from it unless the answer asks
			// for a restart.
			intent.putExtra("levelRow", mLevelRow);
			intent.putExtra("levelIndex", mLevelIndex);
			startActivityForResult(intent, REQUEST_GAME_OVER);
			break;
		case EVENT_GO_TO_LEVEL:
			// the hot spot's level is a scene that is not written: the player starts over
			spawnPlayer();
			BaseObject.sSystemRegistry.hudSystem.startFade(true, FADE_TIME);
			break;
		case EVENT_LEVEL_WON:
			// Only the index moves on; the row stays.
			mLevelIndex++;
			spawnPlayer();
			BaseObject.sSystemRegistry.hudSystem.startFade(true, FADE_TIME);
			break;
		}
	}

	/**
	 * GameOverActivity's answer: finish=false is a new game (restart=true: from the first level),
	 * finish=true backs out of the game.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_GAME_OVER)
			return;
		// No data at all, or data without a finish extra, backs out of the game.
		if (data == null || data.getBooleanExtra("finish", true)) {
			finish();
			return;
		}
		if (data.getBooleanExtra("restart", false)) {
			mLevelRow = 0;
			mLevelIndex = 0;
		}
		EventRecorder eventRecorder = BaseObject.sSystemRegistry.eventRecorder;
		eventRecorder.reset();
		eventRecorder.updateInventory();
		// Starts over as after a lost life: a new player and a fade in.
		onGameEvent(EVENT_LIFE_LOST);
	}

	@Override
	public void onResume() {
		super.onResume();
		mRunning = true;
		// Restarts the frame clock so the time spent paused is not counted as one long frame.
		mLastFrameTime = SystemClock.uptimeMillis();
		mHandler.postDelayed(mFrame, FRAME_TIME_MS);
	}

	@Override
	public void onPause() {
		super.onPause();
		mRunning = false;
		// Drops a frame that is already posted.
		mHandler.removeCallbacks(mFrame);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		InputButton button = buttonFor(keyCode);
		if (button == null)
			return super.onKeyDown(keyCode, event);
		// Stamped with game time, the clock getTriggered is later compared against.
		button.press(BaseObject.sSystemRegistry.timeSystem.getGameTime());
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		InputButton button = buttonFor(keyCode);
		if (button == null)
			return super.onKeyUp(keyCode, event);
		button.release();
		return true;
	}

	/**
	 * Maps keys to the game's buttons; null hands the key back to the platform.
	 */
	private static InputButton buttonFor(int keyCode) {
		InputGameInterface input = BaseObject.sSystemRegistry.inputGameInterface;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return input.getLeftButton();
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return input.getRightButton();
		case KeyEvent.KEYCODE_DPAD_UP:
		// Up, centre and A share one button, so releasing any of them releases the jump even if
		// another is still held.
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_BUTTON_A:
			return input.getJumpButton();
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return input.getDownButton();
		case KeyEvent.KEYCODE_BUTTON_X:
		// X and B share the attack button the same way.
		case KeyEvent.KEYCODE_BUTTON_B:
			return input.getAttackButton();
		default:
			return null;
		}
	}

	/**
	 * Gravity, impulses and movement. The engine's physics components come with the level scenes,
	 * which are not written; this plain one lets the player move and fall.
	 */
	static class MotionComponent extends GameComponent {
		MotionComponent() {
			// Runs after THINK, so impulses set earlier in the frame are applied this frame.
			setPhase(ComponentPhases.PHYSICS.ordinal());
		}

		@Override
		public void update(float timeDelta, BaseObject parent) {
			GameObject object = (GameObject) parent;
			Vector2 velocity = object.getVelocity();
			// An impulse is used once: added to the velocity and cleared, even when the position
			// is locked.
			velocity.add(object.getImpulse());
			object.getImpulse().zero();
			// A locked object gets no gravity and does not move, though impulses still add to its
			// velocity.
			if (object.positionLocked)
				return;
			// At 0.016 s a frame, velocity.y drops by 16 each frame.
			velocity.y += GRAVITY * timeDelta;
			// Moves with the velocity that already includes this frame's gravity.
			object.getPosition().x += velocity.x * timeDelta;
			object.getPosition().y += velocity.y * timeDelta;
		}
	}

	/**
	 * The renderer stand-in's surface: the sky and what RenderSystem was given this frame.
	 */
	static class GameView extends View {
		GameView(Context context) {
			super(context);
			setBackgroundColor(0xFF5C94FC);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			BaseObject.sSystemRegistry.renderSystem.draw(canvas);
		}
	}
}
