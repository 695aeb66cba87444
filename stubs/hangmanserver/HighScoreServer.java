/*
 * Stand-in for the game's highscore server, which cannot be had here: a small JSON-RPC server over
 * HTTP on loopback. It keeps players' highscores and word reports in memory and answers the calls
 * WebService makes. Start it with: HighScoreServer [port] (a free port when none is given).
 */
package hangmanserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighScoreServer {
	/** Each player's highscore. */
	public final Map<String, Integer> highScores = new ConcurrentHashMap<String, Integer>();
	/** How often each word was reported, keyed "method word", e.g. "reportWin apple". */
	public final Map<String, Integer> reports = new ConcurrentHashMap<String, Integer>();
	private final HttpServer server;

	public HighScoreServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address to give the game in the system property hangman.server. */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/jsonrpc/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONObject response = new JSONObject();
		try {
			JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			response.put("id", request.opt("id"));
			try {
				response.put("result", answer(request.getString("method"), request.optJSONArray("params")));
			} catch (JSONException | IllegalArgumentException e) {
				response.put("error", e.getMessage());
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized Object answer(String method, JSONArray params) throws JSONException {
		switch (method) {
		case "getHighScore":
			return highScores.getOrDefault(params.getString(0), 0);
		case "updateHighScore":
			highScores.put(params.getString(0), params.getInt(1));
			return params.getInt(1);
		case "getHighScoreList":
			List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(highScores.entrySet());
			entries.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Integer> entry : entries)
				list.put(new JSONObject().put("username", entry.getKey()).put("score", entry.getValue()));
			return list;
		case "getHighScorePosition":
			int score = params.getInt(0), position = 1;
			for (int other : highScores.values())
				if (other > score) position++;
			return position;
		case "reportWin":
		case "reportLose":
		case "reportWord":
			return reports.merge(method + " " + params.getString(0), 1, Integer::sum);
		default:
			throw new IllegalArgumentException("Unknown method " + method);
		}
	}

	public static void main(String[] args) throws IOException {
		System.out.println(new HighScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).address());
	}
}
