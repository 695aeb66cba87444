/*
 * Stand-in for the org.alexd.jsonrpc library, which no registry serves: a small JSON-RPC client
 * that posts {"id", "method", "params"} over HTTP and returns the answer's "result". An "error"
 * answer or an I/O failure becomes a JSONRPCException. Only the members WebService calls.
 */
package org.alexd.jsonrpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONRPCClient {
	private final String uri;
	private int nextId = 1;

	private JSONRPCClient(String uri) {
		this.uri = uri;
	}

	public static JSONRPCClient create(String uri) {
		return new JSONRPCClient(uri);
	}

	public int callInt(String method, Object... params) throws JSONRPCException {
		try {
			return call(method, params).getInt("result");
		} catch (JSONException e) {
			throw new JSONRPCException("Bad result of " + method, e);
		}
	}

	public JSONArray callJSONArray(String method, Object... params) throws JSONRPCException {
		try {
			return call(method, params).getJSONArray("result");
		} catch (JSONException e) {
			throw new JSONRPCException("Bad result of " + method, e);
		}
	}

	private JSONObject call(String method, Object[] params) throws JSONRPCException, JSONException {
		JSONObject request = new JSONObject().put("id", nextId++).put("method", method)
				.put("params", new JSONArray(params));
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(request.toString().getBytes(StandardCharsets.UTF_8));
			}
			JSONObject response;
			try (InputStream in = connection.getInputStream()) {
				response = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			if (!response.isNull("error"))
				throw new JSONRPCException(response.get("error").toString(), null);
			return response;
		} catch (IOException e) {
			throw new JSONRPCException("Cannot call " + method + " at " + uri, e);
		}
	}
}
