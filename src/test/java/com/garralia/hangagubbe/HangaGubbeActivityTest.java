/*
 * Robolectric tests that drive the game's activity against a HighScoreServer started before each
 * test on a free loopback port and stopped after it. A test plants a game with saved before
 * calling start, which builds and resumes a new activity that restores it. waitFor pumps the main
 * looper and polls a condition, and every step waits through it for work the app finishes off the
 * main thread; the other helpers read or drive views of the current activity field.
 */
package com.garralia.hangagubbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import hangmanserver.HighScoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HangaGubbeActivityTest {
	/**
	 * Replaced by each start; tests use it to pause, stop or destroy the activity.
	 */
	private ActivityController<HangaGubbeActivity> controller;
	private HangaGubbeActivity activity;

	/**
	 * A new server each test, so its highScores and reports start empty.
	 */
	private HighScoreServer server;

	@Before
	public void startServer() throws Exception {
		// The property is set before any activity is built, so the app's calls reach this server.
		server = new HighScoreServer(0);
		System.setProperty("hangman.server", server.address());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Each round idles the main looper before checking, so results posted there are in place, then
	 * sleeps 20 ms; the test fails after about 10 s or when interrupted.
	 */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			try { Thread.sleep(20); } catch (InterruptedException e) { fail(); }
		}
	}

	static HangmanApp app() {
		return (HangmanApp) RuntimeEnvironment.getApplication();
	}

	/** A saved game, as onPause leaves it, that the next start restores. */
	static void saved(String word, String letters, int wrongGuesses, int score, int tries) {
		GameState state = new GameState();
		state.setWord(word);
		state.setLetters(letters);
		state.setWrongGuesses(wrongGuesses);
		state.setScore(score);
		state.setTries(tries);
		// Stored under "main", the key currentWord reads back.
		app().setState("main", state);
	}

	/**
	 * Returns once the tries field is non-empty, i.e. the activity has filled its score views.
	 */
	HangaGubbeActivity start() {
		controller = Robolectric.buildActivity(HangaGubbeActivity.class).setup();
		activity = controller.get();
		waitFor(() -> text(R.id.triesTxt).length() > 0);
		return activity;
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	void press(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * An empty string while no alert dialog shows lets conditions such as endsWith stay false
	 * until one does.
	 */
	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : "";
	}

	static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling runs the work the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * 0 for no drawable, otherwise the resource id it came from, to compare with
	 * R.drawable.gallowN.
	 */
	int gallow() {
		ImageView image = (ImageView) activity.findViewById(R.id.imageView);
		return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	String currentWord() {
		// Pausing makes the activity save its game, so tests call this last.
		controller.pause();
		return app().getState("main").getWord();
	}

	LinkedList<String> asset(String name) throws Exception {
		LinkedList<String> lines = new LinkedList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(name)));
		for (String line; (line = reader.readLine()) != null;) lines.add(line);
		return lines;
	}

	@Test
	public void startsWithHiddenEnglishWord() throws Exception {
		controller = Robolectric.buildActivity(HangaGubbeActivity.class).setup();
		activity = controller.get();
		// Right after setup the word list is still loading behind a ProgressDialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog);
		waitFor(() -> text(R.id.word).length() > 0 && !loading.isShowing());
		// One "_ " per letter while nothing is guessed.
		assertTrue(text(R.id.word).matches("(_ )+"));
		assertEquals("0", text(R.id.pointsTxt));
		assertEquals("0", text(R.id.highScoreTxt));
		assertEquals("5", text(R.id.triesTxt));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_å).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_ö).getVisibility());
		assertTrue(asset("UKACD17").contains(currentWord()));
	}

	@Test
	@Config(qualifiers = "sv-rSE")
	public void startsWithSwedishWordAndLetters() throws Exception {
		start();
		waitFor(() -> text(R.id.word).length() > 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_å).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.button_ä).getVisibility());
		assertTrue(asset("saol2").contains(currentWord()));
	}

	@Test
	public void guessShowsRightLetterAndHangsWrongOne() {
		saved("apple", "", 0, 0, 5);
		start();
		// Both p's show at once, each position written as its letter or _ and a space.
		press(R.id.button_p);
		assertFalse(activity.findViewById(R.id.button_p).isEnabled());
		waitFor(() -> text(R.id.word).equals("_ pp _ _ "));
		press(R.id.button_z);
		// Z is not in apple: the first wrong guess shows gallow1.
		waitFor(() -> gallow() == R.drawable.gallow1);
		assertFalse(activity.findViewById(R.id.button_z).isEnabled());
		assertTrue(activity.findViewById(R.id.button_e).isEnabled());
	}

	@Test
	public void winningAddsPointsSavesHighscoreAndPicksNewWord() {
		// Restored with A, P and L found and Z and Q wrong, so E is the last missing letter.
		saved("apple", "APLZQ", 2, 10, 5);
		start();
		assertFalse(activity.findViewById(R.id.button_a).isEnabled());
		press(R.id.button_e);
		waitFor(() -> dialogMessage().equals("You won! The word was: apple"));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The win lifts points from 10 to 59, and 59 also becomes the shown and stored highscore.
		waitFor(() -> text(R.id.pointsTxt).equals("59"));
		assertEquals("59", text(R.id.highScoreTxt));
		assertEquals(59, Preferences.getHighScore(activity));
		assertTrue(text(R.id.word).contains("_"));
		assertTrue(activity.findViewById(R.id.button_a).isEnabled());
		assertEquals(0, gallow());
	}

	@Test
	public void losingCostsATryAndLastTryEndsTheGame() {
		// None of these eight letters is in apple, so Z is the ninth wrong guess, which loses:
		// gallow9, tries drop from 2 to 1 and points stay at 30.
		saved("apple", "BCDFGHIJ", 8, 30, 2);
		start();
		press(R.id.button_z);
		waitFor(() -> dialogMessage().equals("You lost! The word was: apple"));
		assertEquals(R.drawable.gallow9, gallow());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> text(R.id.triesTxt).equals("1"));
		assertEquals("30", text(R.id.pointsTxt));

		// Nine wrong with one try left: the lost dialog shows at start, then the Game over dialog,
		// and tries return to 5 and points to 0.
		saved("lemon", "ABCDFGHIJ", 9, 30, 1);
		start();
		waitFor(() -> dialogMessage().equals("You lost! The word was: lemon"));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Game over! Your score: 30", dialogMessage());
		waitFor(() -> text(R.id.triesTxt).equals("5") && text(R.id.pointsTxt).equals("0"));
	}

	@Test
	public void searchButtonLooksTheWordUp() {
		// APLE covers every letter of apple, so the win dialog shows at once; its neutral button
		// starts a web search for the word.
		saved("apple", "APLE", 0, 0, 5);
		start();
		waitFor(() -> dialogMessage().endsWith("apple"));
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.google.com/search?q=apple", intent.getDataString());
	}

	@Test
	public void newGameResetsScoreTriesAndWord() {
		saved("apple", "APZX", 2, 40, 3);
		start();
		waitFor(() -> text(R.id.pointsTxt).equals("40"));
		// The reset item starts over with 0 points, 5 tries, a new hidden word and no gallows.
		shadowOf(activity).clickMenuItem(R.id.menu_resetScore);
		waitFor(() -> text(R.id.pointsTxt).equals("0") && text(R.id.triesTxt).equals("5"));
		assertTrue(text(R.id.word).matches("(_ )+"));
		assertEquals(0, gallow());
	}

	@Test
	public void settingsMenuOpensUseDataCheckBox() {
		start();
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
		Preferences preferences = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		assertTrue(preferences.findPreference("useData") instanceof CheckBoxPreference);
	}

	@Test
	public void updateWordsReadsTheListAgain() {
		start();
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		shadowOf(activity).clickMenuItem(R.id.menu_updateWords);
		// Checked without idling: the same ProgressDialog shows again as soon as the item is
		// clicked.
		assertTrue(loading.isShowing());
		waitFor(() -> !loading.isShowing());
	}

	@Test
	public void gameIsSavedOnPauseAndRestoredAtNextStart() {
		saved("apple", "", 1, 25, 4);
		start();
		press(R.id.button_p);
		waitFor(() -> text(R.id.word).equals("_ pp _ _ "));
		controller.pause().stop().destroy();
		app().onCreate(); // a new process reads the file "gamestates"
		start();
		// Restored from the saved state: the shown word, the disabled P, 25 points, 4 tries and
		// gallow1 for one wrong guess.
		waitFor(() -> text(R.id.word).equals("_ pp _ _ ") && !activity.findViewById(R.id.button_p).isEnabled());
		assertEquals("25", text(R.id.pointsTxt));
		assertEquals("4", text(R.id.triesTxt));
		assertEquals(R.drawable.gallow1, gallow());

		// Paused while the word list still loads (held on the asset lock): the saved game is kept.
		controller = Robolectric.buildActivity(HangaGubbeActivity.class);
		activity = controller.get();
		// The lock is released only after pause returns, so the list cannot finish loading first.
		synchronized (activity.getAssets()) { controller.setup().pause(); }
		assertEquals("apple", app().getState("main").getWord());
		// A saved game with no word starts a new word, not a won one.
		saved(null, "", 0, 0, 5);
		start();
		waitFor(() -> text(R.id.word).contains("_"));
		assertEquals("0", text(R.id.pointsTxt));
	}

	@Test
	public void cancellingTheLoadStartsTheGameWithWordsRead() {
		controller = Robolectric.buildActivity(HangaGubbeActivity.class).setup();
		activity = controller.get();
		// Cancelling the loading dialog still starts a game, with a toast saying the load was
		// aborted.
		ShadowDialog.getLatestDialog().cancel();
		waitFor(() -> text(R.id.word).contains("_"));
		assertEquals("List load aborted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wordListsAreKeptPerLanguage() {
		LinkedList<String> english = new LinkedList<String>(Arrays.asList("apple", "lemon"));
		LinkedList<String> swedish = new LinkedList<String>(Arrays.asList("äpple"));
		app().saveWords(english, Locale.ENGLISH);
		app().saveWords(swedish, new Locale("sv"));
		assertEquals(english, app().getWords(Locale.ENGLISH));
		assertEquals(swedish, app().getWords(new Locale("sv")));
		// A language with nothing saved gives null.
		assertNull(app().getWords(Locale.GERMAN));
	}

	@Test
	public void reportButtonSendsTheWordAndGoesOn() {
		saved("apple", "APLE", 0, 0, 5);
		start();
		waitFor(() -> dialogMessage().endsWith("apple"));
		// The negative button reports the word, which the server counts once, and a new word
		// follows.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> "Word reported".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Integer.valueOf(1), server.reports.get("reportWord apple"));
		assertTrue(text(R.id.word).contains("_"));
	}

	@Test
	public void wordsAndNewHighscoreReachTheServerAsTheSettingSays() throws Exception {
		saved("apple", "APLE", 0, 0, 5);
		start();
		waitFor(() -> dialogMessage().endsWith("apple"));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// This win from 0 points scores 81, sent as Player1's highscore even with the data setting
		// off.
		waitFor(() -> Integer.valueOf(81).equals(server.highScores.get("Player1")));
		// Absence cannot be waited for, so a fixed 300 ms passes before checking that no word
		// reports arrived.
		Thread.sleep(300);
		assertTrue(server.reports.isEmpty());

		Preferences.setUseDataSetting(activity, true);
		saved("lemon", "LEMON", 0, 0, 5);
		start();
		waitFor(() -> dialogMessage().endsWith("lemon"));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> server.reports.containsKey("reportWin lemon"));
		// Nine wrong letters, none in melon: the lost dialog shows at start.
		saved("melon", "ABCDFGHIJ", 9, 0, 5);
		start();
		waitFor(() -> dialogMessage().endsWith("melon"));
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> server.reports.containsKey("reportLose melon"));
	}

	@Test
	public void higherHighscoreWinsAtStartUnderThePlayersName() {
		server.highScores.put("Player1", 500);
		// The server's 500 beats the local 0 and replaces it at start.
		start();
		waitFor(() -> text(R.id.highScoreTxt).equals("500"));
		assertEquals(500, Preferences.getHighScore(activity));

		// With a Google account the name used is the account name up to @, and the local 700,
		// being higher, is sent under it.
		shadowOf(AccountManager.get(activity)).addAccount(new Account("anna.berg@gmail.com", "com.google"));
		Preferences.setHighScore(activity, 700);
		start();
		waitFor(() -> Integer.valueOf(700).equals(server.highScores.get("anna.berg")));
	}

	@Test
	public void highscoreListShowsServerPositions() {
		server.highScores.put("anna", 300);
		server.highScores.put("bert", 200);
		server.highScores.put("Player1", 100);
		// Two players score above 100, so this player's position is 3.
		Preferences.setHighScore(app(), 100);
		start();
		// The position may not have arrived yet, so the menu is reopened, dismissing the dialog
		// each time, until the title shows position 3.
		waitFor(() -> {
			shadowOf(activity).clickMenuItem(R.id.menu_highscore);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if ("Your position: 3".equals(String.valueOf(shadowOf(dialog).getTitle()))) return true;
			dialog.dismiss();
			return false;
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.highscoreDialog_progressBar).getVisibility());
		ListView list = (ListView) dialog.findViewById(R.id.highscoreDialog_ListView);
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("1", ((TextView) first.findViewById(R.id.highscoreListItem_Position)).getText().toString());
		// The first row is position 1 with the highest score, 300.
		assertEquals("300", ((TextView) first.findViewById(R.id.highscoreListItem_Score)).getText().toString());

		// A list that loads while the dialog is open shows in it.
		dialog.dismiss();
		server.highScores.clear();
		Preferences.setHighScore(app(), 0);
		start();
		// With an empty server the position is 1, which the activity keeps in highscorePosition.
		waitFor(() -> activity.highscorePosition == 1);
		ListView open;
		synchronized (server) { // a slow server: the dialog is shown before the list arrives
			server.highScores.put("anna", 300);
			shadowOf(activity).clickMenuItem(R.id.menu_highscore);
			open = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.highscoreDialog_ListView);
			// Holding the server's monitor blocks its synchronized answer method, while waitFor
			// runs the looper so the dialog is laid out still empty.
			waitFor(() -> open.isLaidOut());
		}
		// After the block the list arrives and the open dialog's ListView shows its one row.
		waitFor(() -> open.getChildCount() == 1);
	}
}
