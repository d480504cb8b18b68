package stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the launcher's servers: the update server (updates.example: APK update check and
 * APK), the game store (front.gamestore.example, and updates.example/resource/ptsdk/) and the
 * resource server (front.sdk.example/resource/layouting/). It is reached as an HTTP proxy:
 * start() listens on 127.0.0.1 on a free port and points the JVM's http.proxyHost/http.proxyPort
 * at it, so no address in the app changes. Answers follow system properties, read per request:
 * stub.update=none|newer (default none), stub.sign=good|bad (default good: the served file's MD5),
 * stub.net=ok|cut (cut: the APK answer stops after half its bytes), stub.range=ok|ignore (ignore:
 * a resumed download gets the whole file again, as from a server without ranges), stub.apk=path of the APK
 * served (default: the app's resource APK named by com/android/tools/test_config.properties),
 * stub.res=folder whose files make the resource bundle (default: no newer resources).
 */
public class UpdateServer {
	private static ServerSocket server;

	/** Starts the server once and returns its port. */
	public static synchronized int start() {
		if (server == null) {
			try {
				server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			Thread accept = new Thread(UpdateServer::acceptLoop, "stub-update-server");
			accept.setDaemon(true);
			accept.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
		return server.getLocalPort();
	}

	private static void acceptLoop() {
		while (true) {
			try {
				Socket socket = server.accept();
				Thread t = new Thread(() -> serve(socket), "stub-update-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r')
				sb.append((char) c);
		}
		return sb.toString();
	}

	private static void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			String[] request = readLine(in).split(" ");
			long from = 0;
			for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
				if (line.toLowerCase().startsWith("range:") && line.contains("bytes=") && !"ignore".equals(System.getProperty("stub.range")))
					from = Long.parseLong(line.substring(line.indexOf('=') + 1, line.indexOf('-')).trim());
			}
			URI uri = new URI(request[1]);
			answer(s.getOutputStream(), uri.getPath(), uri.getRawQuery(), from);
		} catch (Exception e) {
			// the client may close after reading the headers (size checks)
		}
	}

	private static void answer(OutputStream out, String path, String query, long from) throws Exception {
		String host = "http://updates.example";
		if (path.startsWith("/resource/upgrade/")) {
			String version = param(query, "version");
			String sdk = param(query, "sdk");
			if ("newer".equals(System.getProperty("stub.update"))) {
				version = String.valueOf(Integer.parseInt(version) + 1);
				String pkg = path.substring(18, path.indexOf('!'));
				send(out, 200, "", json(version, sdk, host + "/apk/" + pkg + ".apk", sign(apk())), 0);
			} else {
				send(out, 200, "", json(version, sdk, "", ""), 0);
			}
		} else if (path.startsWith("/resource/sdk/") || path.startsWith("/resource/ptsdk/")) {
			send(out, 200, "", json(null, null, host + "/apk/store.apk", sign(apk())), 0);
		} else if (path.startsWith("/resource/layouting/")) {
			byte[] bundle = bundle();
			if (bundle != null && !md5(bundle).equalsIgnoreCase(param(query, "sign")))
				send(out, 200, "", json(null, null, host + "/res/r.z", sign(bundle)), 0);
			else
				send(out, 200, "", "{}".getBytes(StandardCharsets.UTF_8), 0);
		} else if (path.startsWith("/apk/")) {
			send(out, from > 0 ? 206 : 200, "application/vnd.android.package-archive", apk(), from);
		} else if (path.equals("/res/r.z") && bundle() != null) {
			send(out, from > 0 ? 206 : 200, "application/zip", bundle(), from);
		} else {
			send(out, 404, "", new byte[0], 0);
		}
	}

	private static String param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "="))
					return pair.substring(name.length() + 1);
			}
		}
		return "0";
	}

	private static byte[] json(String version, String sdk, String url, String sign) {
		StringBuilder sb = new StringBuilder("{");
		if (version != null)
			sb.append("\"version\":\"").append(version).append("\",\"sdk\":\"").append(sdk).append("\",");
		sb.append("\"url\":\"").append(url).append("\",\"sign\":\"").append(sign).append("\"}");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void send(OutputStream out, int code, String type, byte[] body, long from) throws IOException {
		int length = (int) (body.length - from);
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(code == 404 ? " Not Found" : " OK")
				.append("\r\nContent-Type: ").append(type.isEmpty() ? "application/json" : type)
				.append("\r\nContent-Length: ").append(length).append("\r\nConnection: close\r\n");
		if (code == 206)
			head.append("Content-Range: bytes ").append(from).append('-').append(body.length - 1).append('/').append(body.length).append("\r\n");
		out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
		boolean cut = !type.isEmpty() && "cut".equals(System.getProperty("stub.net"));
		out.write(body, (int) from, cut ? length / 2 : length);
		out.flush();
	}

	private static byte[] apk() throws IOException {
		String path = System.getProperty("stub.apk");
		if (path == null) {
			Properties config = new Properties();
			try (InputStream in = UpdateServer.class.getClassLoader()
					.getResourceAsStream("com/android/tools/test_config.properties")) {
				config.load(in);
			}
			path = config.getProperty("android_resource_apk");
		}
		return Files.readAllBytes(new File(path).toPath());
	}

	private static byte[] bundle() throws IOException {
		String folder = System.getProperty("stub.res");
		File[] files = folder == null ? null : new File(folder).listFiles();
		if (files == null)
			return null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File f : files) {
				if (f.isFile()) {
					ZipEntry entry = new ZipEntry(f.getName());
					entry.setTime(f.lastModified());
					zip.putNextEntry(entry);
					zip.write(Files.readAllBytes(f.toPath()));
				}
			}
		}
		return bytes.toByteArray();
	}

	private static String sign(byte[] body) throws Exception {
		return "bad".equals(System.getProperty("stub.sign")) ? md5(new byte[0]) : md5(body);
	}

	private static String md5(byte[] body) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(body))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
