package com.privenex.games.namnunmario;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the app's host here, and this does the host's part. It starts an activity
 * (PTMainActivity unless a class is given), with the stand-in servers of stubs/ running, sends the
 * given key codes in order ("." waits one more step), starting the activities the app asks for and
 * handing results back, then prints the text the screen shows and writes it to start.png.
 * Usage: mvn -q test-compile exec:exec -Dstart="[activity class] [key code | .]..."
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private static final long STEP_MS = Long.getLong("start.step", 1500);

	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		String[] words = System.getProperty("start", "").trim().split("\\s+");
		int first = 0;
		String name = "com.talsavia.ptsdk.activity.PTMainActivity";
		if (words.length > 0 && words[0].contains(".") && words[0].length() > 1) {
			name = words[0];
			first = 1;
		}
		open(new Intent().setClassName("com.privenex.games.namnunmario", name), -1);
		step();
		for (int i = first; i < words.length; i++) {
			if (words[i].isEmpty())
				continue;
			if (!words[i].equals(".")) {
				int code = Integer.parseInt(words[i]);
				long now = SystemClock.uptimeMillis();
				top().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
				top().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
				System.out.println("key " + code + " -> " + top().getClass().getSimpleName());
			}
			step();
		}
		show(stack.isEmpty() ? null : top());
	}

	private void open(Intent intent, int requestCode) {
		if (intent.getComponent() == null) {
			ResolveInfo info = top().getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				System.out.println("no activity answers " + intent);
				return;
			}
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			if (!stack.isEmpty())
				stack.peek().pause().stop();
			stack.push(Robolectric.buildActivity(cls, intent).setup());
			requests.put(top(), new ShadowActivity.IntentForResult(intent, requestCode, null));
			System.out.println("started " + cls.getSimpleName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("no activity " + intent.getComponent(), e);
		}
	}

	private Activity top() {
		return stack.peek().get();
	}

	/** Lets the app's handlers, delays and threads run for one step, following its starts and finishes. */
	private void step() throws InterruptedException {
		for (long t = 0; t < STEP_MS && !stack.isEmpty(); t += 50) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Activity top = top();
			ShadowActivity shadow = shadowOf(top);
			ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
			if (started != null) {
				open(started.intent, started.requestCode);
				continue;
			}
			if (top.isFinishing()) {
				stack.pop().pause().stop().destroy();
				System.out.println("finished " + top.getClass().getSimpleName());
				while (!stack.isEmpty() && top().isFinishing())
					stack.pop().destroy();
				if (!stack.isEmpty()) {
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
		View root = activity.getWindow().getDecorView();
		System.out.println("screen: " + activity.getClass().getSimpleName());
		printText(root);
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1280, 720);
		Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: start.png");
	}

	private static void printText(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printText(((ViewGroup) view).getChildAt(i));
	}
}
