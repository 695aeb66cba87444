/*
 * Keeps the app-wide game states and the word lists for each locale. Each is persisted as one
 * serialized HashMap in the private files "gamestates" and "wordlists". Game states are loaded
 * once at startup and written only when saveData is called. Word lists are read from file again on
 * every getWords call, and saveWords rewrites the whole map.
 */
package com.garralia.hangagubbe;

import android.app.Application;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

public class HangmanApp extends Application {

	private HashMap<String, GameState> states;
	private HashMap<Locale, LinkedList<String>> wordLists;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Any failure, including the file not existing yet on first launch, falls back to an
			// empty map.
			ObjectInputStream oin = new ObjectInputStream(openFileInput("gamestates"));
			states = (HashMap<String, GameState>) oin.readObject();
			oin.close();
		} catch (Exception e) {
			e.printStackTrace();
			states = new HashMap<String, GameState>();
		}
	}

	public void saveData() {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(openFileOutput("gamestates", MODE_PRIVATE));
			oos.writeObject(states);
			oos.close();
		} catch (IOException e) {
			Log.d("recos", e.getMessage());
			e.printStackTrace();
		}
	}

	public GameState getState(String key) {
		return states.get(key);
	}

	/**
	 * This changes only the in-memory map, so the change reaches disk on the next saveData.
	 */
	public void setState(String key, GameState state) {
		states.put(key, state);
	}

	public void saveWords(LinkedList<String> words, Locale locale) {
		// loads the stored lists first so other locales are not overwritten
		if (wordLists == null)
			getWords(locale);

		wordLists.put(locale, words);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(openFileOutput("wordlists", MODE_PRIVATE));
			oos.writeObject(wordLists);
			oos.close();
		} catch (IOException e) {
			Log.d("recos", e.getMessage());
			e.printStackTrace();
		}
	}

	public LinkedList<String> getWords(Locale locale) {
		try {
			ObjectInputStream oin = new ObjectInputStream(openFileInput("wordlists"));
			// Each call replaces the cached map. If reading fails, the previous cache is kept, and
			// a new empty map is created only when there is none. The result is null for a locale
			// with no stored list.
			wordLists = (HashMap<Locale, LinkedList<String>>) oin.readObject();
			oin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (wordLists == null)
			wordLists = new HashMap<Locale, LinkedList<String>>();
		return wordLists.get(locale);
	}

}
