/*
 * A STAND-IN for the SDK's ad server, trackers and analytics, for the tests and the example only.
 * It is not the real service and knows nothing of it beyond the answers the SDK reads.
 *
 * The SDK's URLs stay as they are: whoever starts this server sets the JVM's http.proxyHost /
 * http.proxyPort to it, so every plain-HTTP request arrives with its absolute URL and is
 * dispatched here on the URL's path. HTTPS (the SDK's own server URLs) goes the same way through
 * https.proxyHost / https.proxyPort = tunnelPort(): that port answers CONNECT and tunnels to an
 * HTTPS side that serves the same paths with the self-signed certificate of DIR/stand-in.p12 (for
 * adserver.bridano.com, password "stand-in"), which the JVM must trust (javax.net.ssl.trustStore).
 * Campaigns come from DIR/campaigns.json (game id -> array of campaign objects, in the JSON form
 * Campaign is read from), the init settings from DIR/init.json
 * (an object whose members are copied into the data of each init answer) and media files from
 * DIR/media/. Both JSON files are read when the stand-in starts.
 *
 *   /v1/init/{game}                    init.json's settings; status ACTIVE for a game in
 *                                      campaigns.json, else INACTIVE; videos = the game's campaigns
 *   /v1/delivery/{game}/get_campaigns  data.entities = the game's campaigns (none for an unknown game)
 *   /v1/view/start                     a new viewCode for each call, and a networkCode
 *   /v1/view/complete                  code 200 for a view code handed out here, 404 otherwise
 *   /media/{file}                      the file's bytes, 404 when it is missing
 *   anything else (trackers, analytics) 200
 *
 * Every request is kept (method, URL, body) for tests to read, and printed as one line; a request
 * that came over HTTPS is kept with its https:// URL.
 */
package com.bridano.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServerStub {

	/** One request as it arrived: method, full URL and body as text. */
	public static final class Recorded {
		public final String method;
		public final String url;
		public final String body;

		Recorded(String method, String url, String body) {
			this.method = method;
			this.url = url;
			this.body = body;
		}

		@Override
		public String toString() {
			return method + " " + url + (body.isEmpty() ? "" : " " + body);
		}
	}

	private static final String NETWORK_CODE = "NET1";
	private static final char[] KEY_STORE_PASSWORD = "stand-in".toCharArray();

	private final File mDir;
	private final JsonObject mGames;
	private final JsonObject mInitSettings;
	private final HttpServer mServer;
	private final HttpsServer mHttpsServer;
	private final ServerSocket mTunnel;
	private final List<Recorded> mRequests = new ArrayList<>();
	private final List<String> mViewCodes = new ArrayList<>();

	private AdServerStub(File dir, int port) throws IOException {
		mDir = dir;
		mGames = readJson(new File(dir, "campaigns.json"));
		mInitSettings = readJson(new File(dir, "init.json"));
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
		mHttpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mHttpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(dir, "stand-in.p12"))));
		mHttpsServer.createContext("/", this::handle);
		mHttpsServer.start();
		mTunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(this::acceptTunnels);
	}

	private static SSLContext sslContext(File keyStore) throws IOException {
		try (InputStream in = new FileInputStream(keyStore)) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, KEY_STORE_PASSWORD);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, KEY_STORE_PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work, "AdServerStub tunnel");
		thread.setDaemon(true);
		thread.start();
	}

	private void acceptTunnels() {
		while (!mTunnel.isClosed()) {
			try {
				Socket client = mTunnel.accept();
				daemon(() -> tunnel(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Reads the CONNECT request up to its empty line, answers 200, then copies bytes both ways to the HTTPS side. */
	private void tunnel(Socket client) {
		try (Socket sdk = client; Socket https = new Socket(InetAddress.getLoopbackAddress(), mHttpsServer.getAddress().getPort())) {
			InputStream in = sdk.getInputStream();
			for (int last = 0; last != 0x0d0a0d0a; ) {
				int b = in.read();
				if (b < 0)
					return;
				last = (last << 8) | b;
			}
			sdk.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			daemon(() -> {
				try {
					in.transferTo(https.getOutputStream());
					https.shutdownOutput();
				} catch (IOException e) {
					// the other direction ends the tunnel
				}
			});
			https.getInputStream().transferTo(sdk.getOutputStream());
		} catch (IOException e) {
			// a tunnel closed by either side
		}
	}

	private static JsonObject readJson(File file) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** Starts the stand-in on the loopback address; port 0 takes any free port. */
	public static AdServerStub start(File dir, int port) throws IOException {
		return new AdServerStub(dir, port);
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	/** The port for https.proxyPort: it answers CONNECT and tunnels to the HTTPS side. */
	public int tunnelPort() {
		return mTunnel.getLocalPort();
	}

	public void stop() {
		mServer.stop(0);
		mHttpsServer.stop(0);
		try {
			mTunnel.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** A copy of the requests received so far, oldest first. */
	public synchronized List<Recorded> requests() {
		return new ArrayList<>(mRequests);
	}

	/** A copy of the view codes handed out by /v1/view/start so far, oldest first. */
	public synchronized List<String> viewCodes() {
		return new ArrayList<>(mViewCodes);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = exchange.getRequestURI().getPath();
		String url = (exchange instanceof HttpsExchange ? "https://" + exchange.getRequestHeaders().getFirst("Host") : "") + exchange.getRequestURI();
		Recorded recorded = new Recorded(exchange.getRequestMethod(), url, body);
		synchronized (this) {
			mRequests.add(recorded);
		}
		System.out.println("[AdServerStub] " + recorded);

		String[] parts = path.split("/");
		if (path.startsWith("/v1/init/") && parts.length == 4) {
			sendJson(exchange, init(parts[3]));
		} else if (path.startsWith("/v1/delivery/") && path.endsWith("/get_campaigns") && parts.length == 5) {
			JsonObject data = new JsonObject();
			data.add("entities", campaigns(parts[3]));
			sendJson(exchange, answer(200, data));
		} else if (path.equals("/v1/view/start")) {
			JsonObject answer = answer(200, null);
			synchronized (this) {
				mViewCodes.add("VIEW" + (mViewCodes.size() + 1));
				answer.addProperty("viewCode", mViewCodes.get(mViewCodes.size() - 1));
			}
			answer.addProperty("networkCode", NETWORK_CODE);
			sendJson(exchange, answer);
		} else if (path.equals("/v1/view/complete")) {
			boolean known = knownView(body);
			JsonObject answer = answer(known ? 200 : 404, null);
			if (!known) {
				answer.addProperty("error", "unknown view");
			}
			sendJson(exchange, answer);
		} else if (path.startsWith("/media/")) {
			File file = new File(new File(mDir, "media"), path.substring("/media/".length()));
			if (file.isFile()) {
				send(exchange, 200, file.getName().endsWith(".png") ? "image/png" : "video/mp4", Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} else {
			send(exchange, 200, "text/plain", new byte[0]);
		}
	}

	private JsonObject init(String game) {
		JsonObject data = mInitSettings.deepCopy();
		data.addProperty("status", mGames.has(game) ? "ACTIVE" : "INACTIVE");
		JsonArray videos = new JsonArray();
		for (JsonElement campaign : campaigns(game)) {
			JsonObject video = new JsonObject();
			video.add("advertCode", campaign.getAsJsonObject().get("advertCode"));
			video.add("videoId", campaign.getAsJsonObject().get("videoId"));
			videos.add(video);
		}
		data.add("videos", videos);
		return answer(200, data);
	}

	private JsonArray campaigns(String game) {
		return mGames.has(game) ? mGames.getAsJsonArray(game).deepCopy() : new JsonArray();
	}

	private synchronized boolean knownView(String body) {
		try {
			JsonElement viewCode = JsonParser.parseString(body).getAsJsonObject().get("viewCode");
			return viewCode != null && !viewCode.isJsonNull() && mViewCodes.contains(viewCode.getAsString());
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static JsonObject answer(int code, JsonObject data) {
		JsonObject answer = new JsonObject();
		answer.addProperty("code", code);
		if (data != null) {
			answer.add("data", data);
		}
		return answer;
	}

	private static void sendJson(HttpExchange exchange, JsonObject json) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
