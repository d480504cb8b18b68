package com.privenex.games.namnunmario;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.input.InputManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.talsavia.ptsdk.manager.AppConfig;
import com.talsavia.ptsdk.utils.LogUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the app's host here, and this does the host's part. It starts an
 * activity (PTMainActivity unless a class is given), with the stand-in servers of stubs/ running,
 * then takes the words in order: a key code is pressed on the remote, "g" before it presses it on a
 * gamepad, tX,Y touches the screen at X,Y, "." only waits, name=value sets a setting (such as the
 * stand-in server's stub.update=newer). It starts the activities the app asks for and hands results
 * back, then prints the text the screen shows and writes it, with the app's overlay windows, to
 * start.png.
 * Usage: mvn -q test-compile exec:exec -Dstart="[activity class] [key | gKEY | tX,Y | . | name=value]..."
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public class Start {
	/**
	 * How much app time each word gets: step advances the main looper in 50 ms slices, so the
	 * default 1500 ms is 30 slices with 20 ms of real sleep each, about 600 ms of wall time.
	 */
	private static final long STEP_MS = Long.getLong("start.step", 1500);
	/**
	 * Id of the gamepad registered in run; "g" key events carry it, so the app can look the device
	 * up and find its gamepad source.
	 */
	private static final int GAMEPAD = 7;
	private static final String LAUNCHER = "com.talsavia.ptsdk.activity.PTMainActivity";

	/**
	 * Started activities with the one on screen at the head; step pops them as they finish.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	/**
	 * For each activity, the intent and request code it was opened with; a code below 0 means
	 * nothing is handed back when it finishes.
	 */
	private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();

	/**
	 * Run outside Maven's test phase: failures go to stderr, and the exit status is 0 only when
	 * the test passed.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// An empty property splits into one empty word; it is not taken as a class, and the loop
		// skips it.
		String[] words = System.getProperty("start", "").trim().split("\\s+");
		// Settings are applied before anything starts; the value is everything after the first
		// '=', so it may itself hold '='.
		for (String word : words)
			if (word.contains("="))
				System.setProperty(word.substring(0, word.indexOf('=')), word.substring(word.indexOf('=') + 1));
		int first = 0;
		String name = LAUNCHER;
		// A class name has a dot, but the single "." word is a wait, so a class word needs more
		// than one character.
		if (words.length > 0 && words[0].contains(".") && !words[0].contains("=") && words[0].length() > 1) {
			name = words[0];
			first = 1;
		}
		InputDevice pad = new InputDevice.Builder().setId(GAMEPAD).setName("Gamepad").setDescriptor("gamepad")
				.setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(pad);
		stub.UpdateServer.start();
		// The device: its storage has room (start.freeBlocks=0 for none), its display draws on demand.
		int free = Integer.getInteger("start.freeBlocks", 100000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100010, free, free);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100010, free, free);
		ShadowChoreographer.setPaused(true);
		// A TV is never in touch mode: keys move the focus.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		// A developer's device: the SDK's debug marker is on its storage, so the screens log events.
		new File(Environment.getExternalStorageDirectory(), "debugco").createNewFile();
		// Request code -1: the first screen was not started for a result, so its finish hands
		// nothing back.
		open(new Intent().setClassName("com.privenex.games.namnunmario", name), -1);
		step();
		for (int i = first; i < words.length; i++) {
			if (words[i].isEmpty() || words[i].contains("="))
				continue;
			if (words[i].startsWith("t")) {
				// X and Y are window pixels, which equal dp at mdpi. The touch goes to the top
				// activity only, never to the app's overlay windows as keys can.
				String[] at = words[i].substring(1).split(",");
				float x = Float.parseFloat(at[0]), y = Float.parseFloat(at[1]);
				long now = SystemClock.uptimeMillis();
				top().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				top().dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
				System.out.println("touch " + words[i].substring(1) + " -> " + top().getClass().getSimpleName());
			} else if (!words[i].equals(".")) {
				boolean fromPad = words[i].startsWith("g");
				// Decimal key codes: 20 is D-pad down, g96 is gamepad button A. A word that is not
				// a number throws and ends the run.
				int code = Integer.parseInt(fromPad ? words[i].substring(1) : words[i]);
				int device = fromPad ? GAMEPAD : KeyCharacterMap.VIRTUAL_KEYBOARD;
				int source = fromPad ? InputDevice.SOURCE_GAMEPAD : InputDevice.SOURCE_KEYBOARD;
				long now = SystemClock.uptimeMillis();
				press(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, 0, device, 0, 0, source));
				// held for a moment, as a finger does
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
				long up = SystemClock.uptimeMillis();
				// The up keeps the down's time and carries the time after the hold, as the
				// platform pairs them.
				press(new KeyEvent(now, up, KeyEvent.ACTION_UP, code, 0, 0, device, 0, 0, source));
				System.out.println((fromPad ? "gamepad key " : "key ") + code + " -> " + top().getClass().getSimpleName());
			}
			// Every word, "." included, is followed by one step, so "." waits STEP_MS.
			step();
		}
		// An empty stack means the app finished every screen.
		show(stack.isEmpty() ? null : top());
	}

	private void open(Intent intent, int requestCode) {
		// Only intents started by a screen can lack a component, so the stack is not empty when
		// top() is called here.
		if (intent.getComponent() == null) {
			ResolveInfo info = top().getPackageManager().resolveActivity(intent, 0);
			// An intent no activity of the app takes, such as an install, is printed and dropped,
			// and nothing is pushed.
			if (info == null) {
				System.out.println("to the system (no activity of the app answers): " + intent.toUri(0));
				return;
			}
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		try {
			// The class must be on the test classpath; one that is no Activity throws
			// ClassCastException, which is not caught.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
			if (stack.isEmpty() && !cls.getName().equals(LAUNCHER)) {
				// Opened on its own, a screen gets what the launcher sets up for the process first.
				LogUtils.initFromStorage();
				AppConfig.loadConfig(controller.get(), "config");
			}
			// The covered screen is paused and stopped before the new one is created.
			if (!stack.isEmpty())
				stack.peek().pause().stop();
			stack.push(controller.setup());
			// Keyed by the new activity, so step can tell what it was started for when it
			// finishes.
			requests.put(top(), new ShadowActivity.IntentForResult(intent, requestCode, null));
			System.out.println("started " + cls.getSimpleName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("no activity " + intent.getComponent(), e);
		}
	}

	/** Hands a key to the focused window (the top one that takes focus) as a device does: D-pad keys no view takes move the focus. */
	private void press(KeyEvent event) {
		List<View> roots = windows(top());
		for (int i = roots.size() - 1; i >= 0; i--) {
			View root = roots.get(i);
			// Windows that can't take focus are passed over for keys; if none can, the key is
			// dropped.
			if ((params(root).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0)
				continue;
			if (!root.hasWindowFocus())
				((ShadowViewRootImpl) Shadow.extract(root.getViewRootImpl())).callWindowFocusChanged(true);
			root.getViewRootImpl().dispatchInputEvent(event);
			return;
		}
	}

	/** The windows shown over the activity, bottom to top: its own screen and the app's windows; other activities' screens are left out. */
	private static List<View> windows(Activity activity) {
		List<View> shown = new ArrayList<>();
		for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
			if (root.getVisibility() != View.VISIBLE || root.getViewRootImpl() == null)
				continue;
			// The window manager also lists the roots of other activities still alive; only this
			// activity's base window is kept.
			if (params(root).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION && root != activity.getWindow().getDecorView())
				continue;
			shown.add(root);
		}
		return shown;
	}

	private static WindowManager.LayoutParams params(View root) {
		// A private platform field read by reflection; every window lookup depends on its name.
		return ReflectionHelpers.getField(root.getViewRootImpl(), "mWindowAttributes");
	}

	private Activity top() {
		return stack.peek().get();
	}

	/** Lets the app's handlers, delays and threads run for one step, following its starts and finishes. */
	private void step() throws InterruptedException {
		// The 20 ms real sleep lets the app's own threads, such as network reads, move on between
		// looper slices.
		for (long t = 0; t < STEP_MS && !stack.isEmpty(); t += 50) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Activity top = top();
			ShadowActivity shadow = shadowOf(top);
			// Taking the start consumes it, so each is opened once. A plain startActivity arrives
			// here too, with request code -1.
			ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
			if (started != null) {
				open(started.intent, started.requestCode);
				// The new screen gets a slice of its own before any finish is checked.
				continue;
			}
			if (top.isFinishing()) {
				stack.pop().pause().stop().destroy();
				System.out.println("finished " + top.getClass().getSimpleName());
				// Screens below that also finish are already stopped, so they are only destroyed.
				while (!stack.isEmpty() && top().isFinishing())
					stack.pop().destroy();
				if (!stack.isEmpty()) {
					// The finished screen's result goes to the screen now on top, and only when it
					// was started with a request code of 0 or more.
					if (requests.get(top).requestCode >= 0)
						shadowOf(top()).receiveResult(requests.get(top).intent, shadow.getResultCode(), shadow.getResultIntent());
					stack.peek().restart().resume();
				}
			}
		}
	}

	private void show(Activity activity) throws Exception {
		if (activity == null) {
			System.out.println("the app has closed");
			return;
		}
		System.out.println("screen: " + activity.getClass().getSimpleName());
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View root : windows(activity)) {
			// Each window drawn where the app placed it, at its own size.
			WindowManager.LayoutParams p = params(root);
			printText(root);
			root.measure(spec(p.width, width), spec(p.height, height));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
			canvas.save();
			// A window filling an axis starts at 0 on it; otherwise its x and y are offsets from
			// the top left.
			canvas.translate(p.width == ViewGroup.LayoutParams.MATCH_PARENT ? 0 : p.x,
					p.height == ViewGroup.LayoutParams.MATCH_PARENT ? 0 : p.y);
			root.draw(canvas);
			canvas.restore();
		}
		// Only the latest toast, which may have been shown at any earlier step.
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		// Written in the working directory, replacing the last run's picture.
		try (FileOutputStream out = new FileOutputStream("start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: start.png");
	}

	/**
	 * Example: 400 gives exactly 400 px, WRAP_CONTENT gives at most the screen, and MATCH_PARENT
	 * gives exactly the screen.
	 */
	private static int spec(int size, int screen) {
		if (size == ViewGroup.LayoutParams.MATCH_PARENT)
			return View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY);
		if (size < 0)
			return View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.AT_MOST);
		return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
	}

	private static void printText(View view) {
		// Invisible and gone views are skipped with their whole subtree; empty texts are not
		// printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printText(((ViewGroup) view).getChildAt(i));
	}
}
