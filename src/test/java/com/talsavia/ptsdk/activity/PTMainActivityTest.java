/*
 * Drives PTMainActivity under Robolectric through its startup paths: the update check against
 * stub.UpdateServer, the update prompt and download overlays, the menu with its two buttons and
 * help pages, and the store download. Each test picks the server's answers through the system
 * properties in SETTINGS. tearDown clears those properties and calls UpdateServer.start again.
 * Most tests build the activity, then call await, which lets the main looper and the app's own
 * threads advance until a field the activity exposes (resourcesReady, overlayView, isFinishing)
 * reaches the expected state. They then send keys through key and check the views and the intents
 * the activity started.
 */
package com.talsavia.ptsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsavia.ptsdk.manager.AppConfig;
import com.talsavia.ptsdk.ui.DownloadProgressView;
import com.talsavia.ptsdk.ui.DownloadView;
import com.talsavia.ptsdk.ui.UpdateCheckView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stub.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class PTMainActivityTest {
	/**
	 * Every name here is cleared after each test, so a setting made by one test cannot change the
	 * server's answers in the next.
	 */
	private static final String[] SETTINGS = { "stub.update", "stub.sign", "stub.net", "stub.range" };

	@Before
	public void setUp() {
		// Runs before any activity is built, so the launcher's check has a server to reach as soon
		// as setup starts it.
		UpdateServer.start();
		// With the Choreographer paused, frame callbacks wait for the test to advance the main
		// looper instead of running on their own.
		ShadowChoreographer.setPaused(true);
		// saveDir is static and a run fills it (the first test asserts it is non-null afterwards),
		// so it is reset for each test to start unset, as in a fresh process.
		PTMainActivity.saveDir = null;
		room(true);
	}

	@After
	public void tearDown() {
		for (String name : SETTINGS)
			System.clearProperty(name);
		UpdateServer.start();
	}

	/** Storage as StatFs reports it: plenty of room, or none. */
	private static void room(boolean plenty) {
		// With plenty of room: 100000 free and available blocks out of 100010. With none: 0 out of
		// 10. Both directories get the same figures, so the result is the same whichever one the
		// app checks.
		int blocks = plenty ? 100000 : 0;
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks + 10, blocks, blocks);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks + 10, blocks, blocks);
	}

	/** Runs the main looper in 50 ms steps until the condition holds, while the app's threads talk to the stand-in. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 600 rounds: 30 s of looper time (600 × 50 ms) and about 12 s of real sleep (600
		// × 20 ms).
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// idleFor only moves the simulated clock, so the real sleep gives the app's background
			// threads wall-clock time to get their answers.
			Thread.sleep(20);
		}
		// Checked again after the loop, so a condition still false after the last round fails the
		// test instead of returning quietly.
		assertTrue(condition.getAsBoolean());
	}

	/** Starts the launcher and runs it until the update prompt or the menu shows. */
	private static PTMainActivity startToMenu() throws InterruptedException {
		PTMainActivity activity = Robolectric.buildActivity(PTMainActivity.class).setup().get();
		// Either field ends the wait: resourcesReady once the menu is built, or overlayView when
		// an update prompt is shown instead, as with stub.update=newer.
		await(() -> activity.resourcesReady || activity.overlayView != null);
		return activity;
	}

	private static void key(PTMainActivity activity, int code) {
		// The two-argument KeyEvent constructor gives zero times and the virtual keyboard as the
		// device. The events go straight to the activity, not through a window's focus.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private static String texts(View view) {
		// A TextView ends its branch of the walk. Each text is followed by "|", so children
		// reading "a" and "b" give "a|b|" and a contains check cannot match across two views.
		// Views that are neither TextView nor ViewGroup add nothing.
		if (view instanceof TextView)
			return ((TextView) view).getText() + "|";
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	private static void assertMenu(PTMainActivity activity) {
		assertTrue(activity.resourcesReady);
		assertNull(activity.overlayView);
		assertEquals(View.VISIBLE, activity.startGameShadow.getVisibility());
		assertEquals(View.VISIBLE, activity.moreGameButton.getVisibility());
		assertEquals(View.GONE, activity.moreGameShadow.getVisibility());
		// The buttons' parent is the menu root; the help-page test below watches its background
		// change.
		assertTrue(((View) activity.startGameShadow.getParent()).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void startWithNoNewerVersionShowsMenuAfterResourceUpdate() throws Exception {
		System.setProperty("stub.update", "none");
		long start = android.os.SystemClock.uptimeMillis();
		PTMainActivity activity = Robolectric.buildActivity(PTMainActivity.class).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Before the check answers, the root holds only its first two children.
		assertEquals(2, root.getChildCount()); // logo and spinner
		assertEquals("tv", AppConfig.packageVary);
		await(() -> activity.resourcesReady);
		// Measured on the looper clock; it must stay under the 15 s fallback that
		// autoLoadBuildsMenuAfter15sWhenTheCheckHangs reaches.
		assertTrue(android.os.SystemClock.uptimeMillis() - start < 15000L);
		assertMenu(activity);
		assertEquals(5, root.getChildCount()); // badge and the two buttons, each plain and selected
		// Filled during the run, which is why setUp resets it.
		assertNotNull(PTMainActivity.saveDir);
	}

	@Test
	public void menuKeysMoveSelectionAndStartGameShowsHelpPagesThenGame() throws Exception {
		PTMainActivity activity = startToMenu();
		// With two buttons, every D-pad direction toggles the selection. Down moves it to more
		// games, right back to start, left to more games again, up to start.
		key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(View.VISIBLE, activity.moreGameShadow.getVisibility());
		assertEquals(View.GONE, activity.startGameShadow.getVisibility());
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(View.VISIBLE, activity.startGameShadow.getVisibility());
		key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(View.VISIBLE, activity.moreGameShadow.getVisibility());
		key(activity, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(View.VISIBLE, activity.startGameShadow.getVisibility());

		View root = (View) activity.startGameShadow.getParent();
		// Three help pages: a click opens the first and DPAD_CENTER each later one. Each page
		// gives the root a new background object and starts no activity. Only the fourth confirm,
		// after the loop, starts the game.
		for (int page = 0; page < 3; page++) {
			Object before = root.getBackground();
			if (page == 0)
				activity.startGameShadow.performClick();
			else
				key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
			// Compared by reference, so each page must set a new Drawable object, not only change
			// the current one.
			assertTrue(root.getBackground() != before);
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals("ptsdk.action.ORIGINAL_MAIN", game.getAction());
		assertEquals(activity.getPackageName(), game.getPackage());
		// Starting the game also finishes the launcher.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newerVersionDownloadsCheckedApkAndInstallsIt() throws Exception {
		System.setProperty("stub.update", "newer");
		PTMainActivity activity = startToMenu();
		assertTrue(activity.overlayView instanceof UpdateCheckView);
		// Right then left brings the selection back to the prompt's first button, so DPAD_CENTER
		// confirms that one, which here starts the download.
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(activity.overlayView instanceof DownloadProgressView);
		// A completed download ends with the activity finishing, so this waits for isFinishing.
		await(activity::isFinishing);
		// The progress view must have reached 100.0% before the install intent is checked.
		assertTrue(texts(activity.overlayView).contains("100.0%"));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(PTMainActivity.saveDir + PTMainActivity.apkBaseName, install.getData().getPath());
		// The file the install intent names must exist and hold data.
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void giveUpGoesToResourceUpdateAndMenu() throws Exception {
		System.setProperty("stub.update", "newer");
		PTMainActivity activity = startToMenu();
		// Right moves to the prompt's other button. Confirming it removes the overlay at once,
		// with no download, and startup goes on to resources and the menu.
		key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertNull(activity.overlayView);
		await(() -> activity.resourcesReady);
		assertMenu(activity);
	}

	@Test
	public void badChecksumShowsErrorAndButtonLeadsToMenu() throws Exception {
		System.setProperty("stub.update", "newer");
		System.setProperty("stub.sign", "bad");
		PTMainActivity activity = startToMenu();
		// The prompt's first button is selected when it shows, so DPAD_CENTER alone starts the
		// download.
		key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		// Captured before the wait, so the condition keeps reading this progress view even if
		// overlayView changes.
		View progress = activity.overlayView;
		await(() -> texts(progress).contains("文件校验错误"));
		assertTrue(texts(progress).contains("进入游戏"));
		// After the failed check, no file with the "_tmp" suffix may remain next to the apk path.
		assertFalse(new java.io.File(PTMainActivity.saveDir + PTMainActivity.apkBaseName + "_tmp").exists());
		assertFalse(activity.isFinishing());
		// The error view's button is confirmed with DPAD_CENTER and leads to the menu, not to an
		// install.
		key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		await(() -> activity.resourcesReady);
		assertMenu(activity);
	}

	@Test
	public void networkErrorAndNoStorageRoomShowTheirMessages() throws Exception {
		System.setProperty("stub.update", "newer");
		System.setProperty("stub.net", "cut");
		PTMainActivity activity = startToMenu();
		key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		View progress = activity.overlayView;
		await(() -> texts(progress).contains("网络错误"));

		// A second launch in the same test: saveDir is reset, storage reports no room and the cut
		// is cleared, so only the room check can fail.
		PTMainActivity.saveDir = null;
		room(false);
		System.clearProperty("stub.net");
		activity = startToMenu();
		key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		// Checked right after the key, with no await, so the message must appear before any
		// download runs.
		assertTrue(texts(activity.overlayView).contains("存储空间不足"));
	}

	@Test
	public void moreGamesDownloadsFromStoreAndInstalls() throws Exception {
		PTMainActivity activity = startToMenu();
		activity.moreGameButton.performClick();
		assertTrue(activity.overlayView instanceof DownloadView);
		await(() -> activity.overlayView == null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The store download's file sits in the parent of the files directory, not under saveDir.
		assertEquals(activity.getFilesDir().getParent() + "/pt.apk", install.getData().getPath());
		// The downloader is cleared once the download is done.
		assertNull(activity.downloader);
	}

	@Test
	public void failingStoreDownloadsRemoveViewAndShowToastAndTheRetryResumes() throws Exception {
		PTMainActivity activity = startToMenu();
		// Set after startToMenu returns, so it affects only the store download, not the startup
		// check.
		System.setProperty("stub.sign", "bad");
		// Down then DPAD_CENTER confirms the more-games button, the same as the click in the
		// previous test.
		key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(activity.overlayView instanceof DownloadView);
		await(() -> activity.overlayView == null);
		assertEquals("下载失败，检查网络后请重试！", ShadowToast.getTextOfLatestToast());
		// A failed download starts no install.
		assertNull(shadowOf(activity).getNextStartedActivity());

		// the answer stops after half the file
		System.clearProperty("stub.sign");
		System.setProperty("stub.net", "cut");
		// Reset so the next toast assertion cannot pass on the text left from the first failure.
		ShadowToast.reset();
		activity.moreGameShadow.performClick();
		await(() -> activity.overlayView == null);
		assertEquals("下载失败，检查网络后请重试！", ShadowToast.getTextOfLatestToast());

		// the retry asks for the rest, and this server sends the whole file again
		System.clearProperty("stub.net");
		// stub.range=ignore makes the server send the whole file again, and the expected install
		// path shows the download still ends with pt.apk.
		System.setProperty("stub.range", "ignore");
		activity.moreGameShadow.performClick();
		await(() -> activity.overlayView == null);
		assertEquals(activity.getFilesDir().getParent() + "/pt.apk", shadowOf(activity).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void backDuringTheStoreDownloadLeaves() throws Exception {
		PTMainActivity activity = startToMenu();
		activity.moreGameButton.performClick();
		assertTrue(activity.overlayView instanceof DownloadView);
		// laid out, as on a screen, the focused overlay gets the keys first
		View screen = activity.getWindow().getDecorView();
		// Measured and laid out at 1280×720 so focus can settle on a view; the overlay must hold
		// it before BACK is sent.
		screen.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 1280, 720);
		assertTrue(activity.overlayView.hasFocus());
		key(activity, KeyEvent.KEYCODE_BACK);
		// BACK while the download overlay has focus finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void versionThatIsNoNumberMeansNoUpdate() throws Exception {
		// The test's own server on a free loopback port, with a backlog of 5. It replaces the
		// stub's answer with one whose version is "1.2".
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			Thread answers = new Thread(() -> {
				byte[] body = "{\"version\":\"1.2\",\"sdk\":\"0\",\"url\":\"\",\"sign\":\"\"}".getBytes();
				// Answers every connection until accept throws, which happens when the
				// try-with-resources closes the socket at the end of the test.
				while (true) {
					try (Socket s = server.accept()) {
						// Reads the request once, up to 4096 bytes, without parsing it. Every
						// request gets the same JSON body.
						s.getInputStream().read(new byte[4096]);
						s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
						s.getOutputStream().write(body);
					} catch (Exception e) {
						return;
					}
				}
			});
			answers.start();
			// The port goes into http.proxyPort, the setting this test relies on to send the app's
			// check to this socket.
			System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
			long start = android.os.SystemClock.uptimeMillis();
			PTMainActivity activity = startToMenu();
			// The menu must come from the check's answer (a version that is no number counts as no
			// update), not from the 15 s fallback.
			assertTrue("menu before the 15 s fallback", android.os.SystemClock.uptimeMillis() - start < 15000L);
			assertMenu(activity);
		}
	}

	@Test
	public void startsWithoutMetaData() throws Exception {
		// Removing the application's metaData tests that startup still reaches the menu without
		// it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = null;
		startToMenu();
		// With no metaData, ptsdkVersion stays 0.
		assertEquals(0, AppConfig.ptsdkVersion);
	}

	@Test
	public void autoLoadBuildsMenuAfter15sWhenTheCheckHangs() throws Exception {
		// The server never calls accept, so connections wait in the backlog and the check gets no
		// answer.
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			PTMainActivity activity = Robolectric.buildActivity(PTMainActivity.class).setup().get();
			// After 14900 ms the menu is not built. After 200 ms more (15100 ms in all) it is, so
			// the fallback fires between the two.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14900));
			assertFalse(activity.resourcesReady);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			assertMenu(activity);
		}
	}
}
