/*
 * Wraps a JSON-RPC client for the high-score server, whose address comes from the system property
 * hangman.server, with a default otherwise. Each method sends one named remote call, passing the
 * username given at construction where the call needs it. Every method is synchronized on the
 * instance, so calls through one WebService run one at a time. JSONRPCException reaches the
 * caller. An IllegalStateException from the client is printed and swallowed in the position,
 * report and update calls.
 */
package com.garralia.hangagubbe;

import java.util.LinkedList;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONArray;
import org.json.JSONException;

public class WebService {
	private JSONRPCClient client;
	private String username;

	public WebService(String username) {
		client = JSONRPCClient.create(System.getProperty("hangman.server", "http://hangman.example/jsonrpc/"));
		this.username = username;
	}
	
	public synchronized int getPersonalHighScore() throws JSONRPCException{
		Object[] params = new Object[] {username};
		return client.callInt("getHighScore", params);
	}

	public synchronized LinkedList<HighScore> getHighScoreList() throws JSONRPCException, JSONException {
		LinkedList<HighScore> highScores = new LinkedList<HighScore>();

		JSONArray hss = client.callJSONArray("getHighScoreList");
		for (int i = 0; i < hss.length(); i++) {
				HighScore hs = new HighScore();
				// Positions are 1-based in array order, so the first entry becomes position 1.
				// Each element needs an integer "score" and a string "username", or
				// getInt/getString throws JSONException.
				hs.setPosition(i + 1);
				hs.setScore(hss.getJSONObject(i).getInt("score"));
				hs.setUser(hss.getJSONObject(i).getString("username"));
				highScores.add(hs);
		}
		return highScores;
	}
	
	public synchronized int getHighScorePosition(int highScore) throws JSONRPCException{
		int ret;
		Object[] params = new Object[] {highScore};
		try{
			ret = client.callInt("getHighScorePosition", params);
		}catch(JSONRPCException jre){
			throw jre;
		}catch(IllegalStateException ise){
			ise.printStackTrace();
			// -1 tells the caller that no position could be obtained.
			ret = -1;
		}
		return ret;
	}
	
	public synchronized void reportLose(String word) throws JSONRPCException{
		Object[] params = new Object[] {word};
		try{
			// The int the server returns is ignored; only whether the call throws matters.
			client.callInt("reportLose", params);
		}catch(JSONRPCException jre){
			throw jre;
		}catch(IllegalStateException ise){
			ise.printStackTrace();
		}
	}
	
	public synchronized void reportWin(String word) throws JSONRPCException{
		Object[] params = new Object[] {word};
		try{
			client.callInt("reportWin", params);
		}catch(JSONRPCException jre){
			throw jre;
		}catch(IllegalStateException ise){
			ise.printStackTrace();
		}
	}
	
	public synchronized void reportWord(String word) throws JSONRPCException{
		Object[] params = new Object[] {word};
		try{
			client.callInt("reportWord", params);
		}catch(JSONRPCException jre){
			throw jre;
		}catch(IllegalStateException ise){
			ise.printStackTrace();
		}
	}
	
	public synchronized void updateHighScore(int highScore) throws JSONRPCException{
		// Sent positionally as username, then score.
		Object[] params = new Object[] {username, highScore};
		System.out.println(params[0]);
		System.out.println(params[1]);
		try{
			client.callInt("updateHighScore", params);
		}catch(JSONRPCException jre){
			throw jre;
		}catch(IllegalStateException ise){
			ise.printStackTrace();
		}
	}
	

}
