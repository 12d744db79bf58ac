/*
 * A STAND-IN for the SDK's ad server, trackers and analytics, for the tests and the example only.
 * It is not the real service and knows nothing of it beyond the answers the SDK reads.
 *
 * The SDK's URLs stay as they are: whoever starts this server sets the JVM's http.proxyHost /
 * http.proxyPort to it, so every plain-HTTP request arrives with its absolute URL and is
 * dispatched here on the URL's path. Campaigns come from DIR/campaigns.json (game id -> array of
 * campaign objects, in the JSON form Campaign is read from), the init settings from DIR/init.json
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
 * Every request is kept (method, URL, body) for tests to read, and printed as one line.
 */
package com.bridano.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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

	private final File mDir;
	private final JsonObject mGames;
	private final JsonObject mInitSettings;
	private final HttpServer mServer;
	private final List<Recorded> mRequests = new ArrayList<>();
	private final List<String> mViewCodes = new ArrayList<>();

	private AdServerStub(File dir, int port) throws IOException {
		mDir = dir;
		mGames = readJson(new File(dir, "campaigns.json"));
		mInitSettings = readJson(new File(dir, "init.json"));
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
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

	public void stop() {
		mServer.stop(0);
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
		Recorded recorded = new Recorded(exchange.getRequestMethod(), exchange.getRequestURI().toString(), body);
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
