package com.talsavia.ptsdk.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.privenex.games.namnunmario.GameActivity;
import com.talsavia.ptsdk.activity.GrapeBaseActivity;
import com.talsavia.ptsdk.event.processor.FunctionProcessor;
import com.talsavia.ptsdk.input.control.MouseController;
import com.talsavia.ptsdk.input.control.SocketConnection;
import com.talsavia.ptsdk.manager.AppConfig;
import com.talsavia.ptsdk.manager.globaldata.GlobalData;
import com.talsavia.ptsdk.manager.InputRouter;
import com.talsavia.ptsdk.manager.globaldata.InputEventFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stub.PhoneController;

/** The remote-control server as a Grape base activity starts it, driven by the phone stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RcManagerTest {
	private RcManager manager;
	private PhoneController phone;
	/**
	 * Synchronized, because the polling loops read it while the screen's listeners add to it.
	 */
	private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void stopServerOfEarlierTests() throws Exception {
		// other test classes leave their activities' server and heartbeat running
		if (GlobalData.currentActivity == null)
			return;
		// Taken only when an earlier activity exists, so another test class's running server is
		// shut down before this test starts its own.
		manager = RcManager.getInstance();
		manager.setTestMode(false);
		stopServer();
	}

	@After
	public void stopServer() throws Exception {
		// When no manager was taken, this test started nothing.
		if (manager == null)
			return;
		// The phone's sockets are closed before the server is stopped.
		if (phone != null)
			phone.close();
		// the heartbeat stops the service as it ends: let it, so that no two threads stop it at once
		HeartbeatThread heartbeat = manager.heartbeatThread;
		if (heartbeat != null) {
			heartbeat.stopRunning();
			// Waits at most 5 s for the heartbeat to end on its own.
			heartbeat.join(5000);
		}
		// With the heartbeat done, the service is stopped from this thread alone.
		manager.stopService();
	}

	private <T extends Activity> ActivityController<T> start(Class<T> type) {
		// The mouse stays as the config sets it.
		return start(type, false);
	}

	/** Starts the activity as the app does (config read first); its resume starts the server. */
	private <T extends Activity> ActivityController<T> start(Class<T> type, boolean mouseShown) {
		// The activity is made but not yet created, so loading the config next puts it in place
		// before create and resume run.
		ActivityController<T> controller = Robolectric.buildActivity(type);
		AppConfig.loadConfig(controller.get(), "config");
		// as a config with gamepad:0 would
		AppConfig.mouseShow |= mouseShown;
		// setup runs create, start and resume, and the resume starts the server.
		controller.setup();
		// Read after setup, once the server is up.
		manager = RcManager.getInstance();
		return controller;
	}

	/** A screen that notes the keys and touches that reach it. */
	private Activity startRecordingScreen(boolean mouseShown) {
		Activity activity = start(GrapeBaseActivity.class, mouseShown).get();
		View screen = new View(activity);
		// Focusable and focused below, so key events dispatched to the activity land on this view.
		screen.setFocusable(true);
		screen.setOnKeyListener((v, code, e) -> {
			// it shows each key, as the mouse switch shows its state: only the main thread may
			Toast.makeText(activity, "key " + code, Toast.LENGTH_SHORT).show();
			// List.add returns true, so the listener reports each key as handled; each entry reads
			// "key <code> <action>".
			return seen.add("key " + code + " " + e.getAction());
		});
		// Touches are noted as "touch <masked action> x,y" and are consumed the same way.
		screen.setOnTouchListener((v, e) -> seen.add("touch " + e.getActionMasked() + " " + (int) e.getX() + "," + (int) e.getY()));
		activity.setContentView(screen);
		screen.requestFocus();
		return activity;
	}

	/** Waits for what the server's threads do, running the main looper (and the game's frames) meanwhile. */
	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		// The deadline is 5 s of wall-clock time from the call.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Each turn sleeps 10 ms for the server threads, then advances the main looper by 16
			// ms, about one frame, so posted UI work and game frames run.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	private static void awaitToast(String text) throws InterruptedException {
		// Done once the most recent toast shows exactly this text.
		await(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private SocketConnection connect() throws Exception {
		phone = new PhoneController("127.0.0.1", 5000);
		// The server shows this toast once it has registered the client.
		awaitToast("新客户端(/127.0.0.1) 已连接");
		// Any earlier server was stopped, so this client is the only connection.
		return manager.connections.get(0);
	}

	/**
	 * Reads a NUL-terminated UTF-8 string from offset. The reply's three names sit in 64-byte
	 * slots at 18, 82 and 146, and 146 + 64 = 210 is the reply length.
	 */
	private static String text(byte[] p, int offset) {
		int end = offset;
		while (p[end] != 0)
			end++;
		return new String(p, offset, end - offset, StandardCharsets.UTF_8);
	}

	@Test
	public void clientIsRegisteredAnsweredKeptByPingAndDroppedOnRequest() throws Exception {
		Activity activity = start(GrapeBaseActivity.class).get();
		SocketConnection conn = connect();

		phone.send(PhoneController.connectRequest());
		byte[] reply = phone.readPacket();
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		assertEquals(210, reply.length);
		// Width and height are 4-byte big-endian ints (ByteBuffer's default order) at offsets 10
		// and 14.
		assertEquals(screen.widthPixels, ByteBuffer.wrap(reply).getInt(10));
		assertEquals(screen.heightPixels, ByteBuffer.wrap(reply).getInt(14));
		assertEquals("TestHostName Namnun Mario com.privenex.games.namnunmario",
				text(reply, 18) + " " + text(reply, 82) + " " + text(reply, 146));

		// Lowered so that a raise by the ping can be seen.
		conn.timeout = 4000;
		byte[] ping = PhoneController.ping();
		phone.send(ping);
		// The server echoes a ping byte for byte.
		assertArrayEquals(ping, phone.readPacket());
		assertTrue("ping resets the timeout", conn.timeout > 4000);

		phone.send(PhoneController.disconnectRequest());
		// A disconnect request makes the server close the socket, drop the connection and show its
		// disconnect toast.
		assertTrue(phone.awaitClosed());
		awaitToast("客户端 [/127.0.0.1] 已断开");
		assertTrue(manager.connections.isEmpty());
	}

	@Test
	public void packetSplitAcrossReadsKeepsItsBytesWhileAnotherClientIsServed() throws Exception {
		start(GrapeBaseActivity.class);
		connect();
		try (PhoneController second = new PhoneController("127.0.0.1", 5000)) {
			// Both clients must be registered before the split send.
			await("second client", () -> manager.connections.size() == 2);
			byte[] ping = PhoneController.ping();
			// Only the first 5 bytes go out, and the 300 ms pause lets the server read them as an
			// incomplete packet.
			phone.send(Arrays.copyOf(ping, 5));
			Thread.sleep(300);
			second.send(PhoneController.connectRequest());
			// The second client is answered while the first one's packet is still half read.
			assertEquals("the second client gets its own reply", 210, second.readPacket().length);
			phone.send(Arrays.copyOfRange(ping, 5, ping.length));
			// The rest completes the ping, and it comes back whole, so the first 5 bytes were kept
			// for that connection.
			assertArrayEquals(ping, phone.readPacket());
		}
	}

	@Test
	public void silentClientIsDroppedByTheHeartbeat() throws Exception {
		start(GrapeBaseActivity.class);
		// its 10 s without a ping have run out
		connect().timeout = 1;
		// The heartbeat finds the timeout spent and closes the socket.
		assertTrue(phone.awaitClosed());
		awaitToast("客户端 [/127.0.0.1] 已断开");
		assertTrue(manager.connections.isEmpty());
	}

	@Test
	public void serverStoppedWhilePausedStartsAgainOnResume() throws Exception {
		ActivityController<GrapeBaseActivity> controller = start(GrapeBaseActivity.class);
		// Pausing leaves no activity in front.
		controller.pause();
		// with no client and no activity in front the heartbeat ends and stops the server
		manager.heartbeatThread.join(5000);
		// The resume must start a new server, since the connect below needs one listening.
		controller.resume();
		connect();
	}

	@Test
	public void gamepadAndTouchInputReachTheActivityThroughTheBindings() throws Exception {
		startRecordingScreen(false);
		connect();
		// config: code:96,1,96 (A sends key 96); a packet may come over UDP too
		phone.sendUdp(PhoneController.gamepadKey(96, 0));
		// Each key reaches the screen as one entry, so the count shows when it has arrived.
		await("gamepad key over UDP", () -> seen.size() == 1);
		phone.send(PhoneController.gamepadKey(96, 1));
		await("gamepad key", () -> seen.size() == 2);
		byte[] ping = PhoneController.ping();
		phone.send(ping);
		assertArrayEquals("the reader goes on after the screen's handler", ping, phone.readPacket());

		// a config line code:242,3,160,235,100 (right stick: a touch dragged up to 100 px from 160,235)
		InputRouter router = InputRouter.getInstance();
		// Added to the shared router, so the finally block must remove it, or later tests would
		// see a binding for 242.
		ReflectionHelpers.callInstanceMethod(router, "addBinding",
				ClassParameter.from(String[].class, "242,3,160,235,100".split(",")));
		try {
			// The first stick packet presses a touch at the binding's centre, 160,235.
			phone.send(PhoneController.stick(242, 0.5f, 0f));
			await("stick pressed", () -> seen.size() == 3);
			// The same value again drags the touch: x 0.5 × 100 px gives 160 + 50 = 210, and y
			// stays 235.
			phone.send(PhoneController.stick(242, 0.5f, 0f));
			await("stick moved", () -> seen.size() == 4);
			// A stick back at 0,0 releases the touch at the centre.
			phone.send(PhoneController.stick(242, 0f, 0f));
			await("stick released", () -> seen.size() == 5);
		} finally {
			ReflectionHelpers.<SparseArray<?>>getField(router, "bindings").remove(242);
		}

		phone.send(PhoneController.touchTap(100, 120, 0));
		phone.send(PhoneController.touchTap(100, 120, 1));
		// A tap is a down packet then an up packet, giving touch 0 and touch 1 at 100,120.
		await("tap", () -> seen.size() == 7);
		assertEquals("[key 96 0, key 96 1, touch 0 160,235, touch 2 210,235, touch 1 160,235, touch 0 100,120, touch 1 100,120]",
				seen.toString());

		// Cleared so the next check lists only the multi-touch events.
		seen.clear();
		// A multi-touch packet with action 0 and one pointer, id 7, at 60,80.
		phone.send(PhoneController.touchMulti(0, new int[] { 7 }, new int[] { 60 }, new int[] { 80 }));
		// The first marker slot shows this touch, placed by its layout position.
		TouchPoint point = TouchPointManager.getInstance().points[0];
		await("touch point shown", () -> point.view.getVisibility() == View.VISIBLE);
		assertEquals("60,80", point.layoutParams.x + "," + point.layoutParams.y);
		// Action 1 with the same pointer lifts it and hides the marker.
		phone.send(PhoneController.touchMulti(1, new int[] { 7 }, new int[] { 60 }, new int[] { 80 }));
		await("touch point hidden", () -> point.view.getVisibility() != View.VISIBLE);
		assertEquals("[touch 0 60,80, touch 1 60,80]", seen.toString());
	}

	/** The function key 1 switches the mouse on and off, as FunctionProcessor does for its binding. */
	private static void pressMouseKey() {
		FunctionProcessor processor = FunctionProcessor.getInstance();
		// The binding as the processor holds it: source 100, kind 5, function 1.
		processor.gpCodes = new short[] { 100, 5, 1 };
		// A down event (action 0) for source 100, stamped now.
		processor.inputEvent = InputEventFactory.create(100, 0, SystemClock.uptimeMillis());
		// Each call flips the mouse, so a second call switches it back.
		processor.process();
	}

	@Test
	public void mouseMovesTheCursorAndClicksWhereItIs() throws Exception {
		// The mouse is allowed, as a gamepad:0 config would allow it.
		startRecordingScreen(true);
		pressMouseKey();
		try {
			connect();
			MouseController mouse = MouseController.getInstance();
			// The cursor's position before it moves.
			int x = mouse.layoutParams.x, y = mouse.layoutParams.y;
			phone.send(PhoneController.mouseMove(30, 20));
			// Mouse moves are relative: 30,20 is added to the cursor's layout position.
			await("cursor moved", () -> mouse.layoutParams.x == x + 30 && mouse.layoutParams.y == y + 20);
			phone.send(PhoneController.mouseClick(250, 0));
			phone.send(PhoneController.mouseClick(250, 1));
			await("click", () -> seen.size() == 2);
			// The click's down and up both land where the cursor stands.
			assertEquals("[touch 0 " + (x + 30) + "," + (y + 20) + ", touch 1 " + (x + 30) + "," + (y + 20) + "]", seen.toString());
		} finally {
			// Switches the mouse off again.
			pressMouseKey();
			// Also clears mouseShow, a static flag that start only ORs into.
			AppConfig.mouseShow = false;
		}
	}

	@Test
	public void screenshotSendsTheGamesFrameAsJpeg() throws Exception {
		GameActivity game = start(GameActivity.class).get();
		connect();
		// Starts listening before the request goes out.
		phone.listenForFiles();
		phone.send(PhoneController.screenshotRequest());
		// Received on its own thread, because the frame that makes the shot only runs while this
		// thread turns the main looper.
		FutureTask<byte[]> received = new FutureTask<>(phone::receiveFile);
		new Thread(received).start();
		// the game's frames run on the main looper
		await("the frame", received::isDone);
		byte[] jpeg = received.get();

		// The bytes sent match the s.jpg the game wrote to its files directory.
		assertArrayEquals(Files.readAllBytes(new File(game.getFilesDir(), "s.jpg").toPath()), jpeg);
		View screen = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
		// The decoded JPEG has the size of the content view's first child.
		assertEquals(screen.getWidth() + "x" + screen.getHeight(), image.getWidth() + "x" + image.getHeight());
	}

	@Test
	public void resourceRequestSendsMzOrAnEmptyFile() throws Exception {
		start(GrapeBaseActivity.class);
		connect();
		phone.listenForFiles();
		// The m.z file inside the ptsdk folder of the app's data directory.
		File mz = new File(Environment.getDataDirectory(), "data/" + AppConfig.packageName + "/ptsdk/m.z");
		mz.delete();
		phone.send(PhoneController.resourceRequest());
		// With no file, the server still sends one, of length 0.
		assertEquals(0, phone.receiveFile().length);

		mz.getParentFile().mkdirs();
		// With the file in place, its bytes come through unchanged.
		Files.write(mz.toPath(), "mobile resources".getBytes(StandardCharsets.UTF_8));
		try {
			phone.send(PhoneController.resourceRequest());
			assertEquals("mobile resources", new String(phone.receiveFile(), StandardCharsets.UTF_8));
		} finally {
			// Removed so that later tests start without it.
			mz.delete();
		}
	}
}
