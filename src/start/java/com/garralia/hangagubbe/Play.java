/*
 * main starts a HighScoreServer on a free port, points the hangman.server property at it and runs
 * only play through JUnit, so Robolectric's runner and the shadow named in @Config apply. play
 * then alternates tap, which turns one typed line into a click, and settle, which pumps the main
 * looper until the text built by screen stops changing and prints it. The activity, the menu and
 * the toast count are fields that these steps share.
 */
package com.garralia.hangagubbe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import hangmanserver.HighScoreServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's start here: Robolectric hosts the app as Android would (HangmanApp, then the launcher
 * activity set up and resumed), with the stand-in highscore server on a free loopback port. The
 * screen is printed as text; each line read from standard input taps the enabled letter button, menu
 * item or showing dialog's button with that text. Not a test: the test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Play.ShadowPreparingActivity.class)
public class Play {
	/**
	 * The order in which a showing AlertDialog's buttons are printed and matched: positive,
	 * neutral, negative.
	 */
	private static final int[] DIALOG_BUTTONS = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
	private HangaGubbeActivity activity;
	private Menu menu;
	/**
	 * Toasts already printed; settle prints only when the shown count passes this, and then just
	 * the latest text, so of several toasts between two polls only the last is printed.
	 */
	private int toasts;

	/**
	 * Port 0 lets the OS pick a free port, and the property is set before the run so the app reads
	 * this server's address; the exit code is 0 when play succeeded, 1 otherwise.
	 */
	public static void main(String[] args) throws Exception {
		HighScoreServer server = new HighScoreServer(0);
		System.setProperty("hangman.server", server.address());
		Result result = new JUnitCore().run(Request.method(Play.class, "play"));
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		// setup() takes the activity through create, start and resume; the options menu is then
		// filled by hand into a RoboMenu, which tap and screen read titles from.
		activity = Robolectric.buildActivity(HangaGubbeActivity.class).setup().get();
		menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		settle();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// isFinishing is checked before each read, so a closed app ends the loop without waiting
		// for input; end of input ends it too.
		for (String line; !activity.isFinishing() && (line = in.readLine()) != null;) {
			// A line that matches nothing prints help and skips settle, so the screen is not
			// printed again.
			if (!tap(line.trim())) {
				System.out.println("Type the text of an enabled letter, a menu item or a dialog's button.");
				continue;
			}
			settle();
		}
	}

	/**
	 * A showing dialog's matching button wins first. Otherwise letters and then menu items are
	 * searched, a later match replacing an earlier one, so a menu title beats a letter with the
	 * same text. If a dialog is showing and the text matched only a letter or menu item, the
	 * dialog is cancelled and that target is not tapped; typing a letter over a win dialog just
	 * closes it. Returns false when nothing matched.
	 */
	private boolean tap(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		boolean showing = dialog != null && dialog.isShowing();
		if (showing)
			for (Button button : buttons(dialog))
				if (button.getText().toString().equalsIgnoreCase(text)) return button.performClick() || true;
		Runnable tap = null;
		for (Button button : letters())
			if (button.getText().toString().equalsIgnoreCase(text)) tap = button::performClick;
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equalsIgnoreCase(text)) {
				// Read into an effectively final local, as the lambda needs, instead of the
				// changing index i.
				int id = menu.getItem(i).getItemId();
				tap = () -> shadowOf(activity).clickMenuItem(id);
			}
		if (tap == null) return false;
		// A touch outside a showing dialog cancels it, as on a phone.
		if (showing) dialog.cancel();
		else tap.run();
		return true;
	}

	/**
	 * Only an AlertDialog has these buttons; any other dialog, such as the highscore list, gives
	 * an empty list and can then only be cancelled by typing a letter or menu text.
	 */
	private static List<Button> buttons(Dialog dialog) {
		List<Button> buttons = new ArrayList<Button>();
		for (int which : DIALOG_BUTTONS) {
			Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : null;
			if (button != null && button.getVisibility() == View.VISIBLE) buttons.add(button);
		}
		return buttons;
	}

	/**
	 * Every shown, enabled Button below the activity's content view, in layout order; a pressed
	 * letter is disabled and so drops out.
	 */
	private List<Button> letters() {
		List<Button> buttons = new ArrayList<Button>();
		collect((ViewGroup) activity.findViewById(android.R.id.content), buttons);
		return buttons;
	}

	/**
	 * Depth-first in child order; isShown needs the view and every ancestor visible, so buttons in
	 * a hidden group are skipped.
	 */
	private static void collect(ViewGroup group, List<Button> buttons) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button && child.isShown() && child.isEnabled()) buttons.add((Button) child);
			else if (child instanceof ViewGroup) collect((ViewGroup) child, buttons);
		}
	}

	/** Lets the app's background work land: polls until the screen stays the same, then prints it. */
	private void settle() throws InterruptedException {
		String screen = null;
		// Ends after 8 polls in a row with an unchanged screen, or after 200 polls. With the 50 ms
		// sleep a steady screen ends it in about 0.4 s and the cap in about 10 s plus idling time;
		// the first poll compares with null, so it never counts as still.
		for (int still = 0, polls = 0; still < 8 && polls < 200; polls++) {
			// Runs the tasks queued on the main looper, where work posted from other threads
			// lands.
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			}
			for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;)
				System.out.println("Started activity: " + intent.toUri(0));
			String now = screen();
			still = now.equals(screen) ? still + 1 : 0;
			screen = now;
			Thread.sleep(50);
		}
		// Printed even when the cap was reached before the screen settled.
		System.out.println(screen);
	}

	/**
	 * This text is also the change test in settle, so only what it shows keeps settle polling;
	 * toasts and intents don't.
	 */
	private String screen() {
		StringBuilder out = new StringBuilder("\nWord: " + text(R.id.word) + "   Points: " + text(R.id.pointsTxt)
				+ "   Highscore: " + text(R.id.highScoreTxt) + "   Tries: " + text(R.id.triesTxt));
		ImageView image = (ImageView) activity.findViewById(R.id.imageView);
		// The gallows is named by the resource entry of the id its drawable was made from, or none
		// when there is no drawable.
		out.append("\nGallows: ").append(image.getDrawable() == null ? "none"
				: activity.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId()));
		out.append("\nLetters:");
		for (Button button : letters()) out.append(' ').append(button.getText());
		out.append("\nMenu:");
		for (int i = 0; i < menu.size(); i++) out.append(" [").append(menu.getItem(i).getTitle()).append(']');
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) out.append(dialog(dialog));
		if (activity.isFinishing()) out.append("\nThe app has closed.");
		return out.toString();
	}

	private static String dialog(Dialog dialog) {
		StringBuilder out = new StringBuilder("\nDialog: ");
		if (dialog instanceof AlertDialog) {
			out.append(shadowOf((AlertDialog) dialog).getMessage());
			for (Button button : buttons(dialog)) out.append("  [").append(button.getText()).append(']');
			return out.toString();
		}
		// Any other dialog is read as the highscore dialog: an empty title falls back to a fixed
		// label, a shown progress bar adds (loading), and each HighScore row prints as position
		// and score.
		CharSequence title = shadowOf(dialog).getTitle();
		out.append(title == null || title.length() == 0 ? "Highscores" : title);
		if (dialog.findViewById(R.id.highscoreDialog_progressBar).isShown()) out.append(" (loading)");
		ListAdapter list = ((ListView) dialog.findViewById(R.id.highscoreDialog_ListView)).getAdapter();
		for (int i = 0; i < list.getCount(); i++) {
			HighScore row = (HighScore) list.getItem(i);
			out.append("\n  ").append(row.getPosition()).append(". ").append(row.getScore());
		}
		return out.toString();
	}

	/**
	 * Android prepares a managed dialog each time it is shown (the game sets the win or lose message
	 * there); Robolectric's showDialog prepares it only when it is created.
	 */
	@Implements(Activity.class)
	public static class ShadowPreparingActivity extends ShadowActivity {
		/**
		 * Set by Robolectric to the activity this shadow belongs to.
		 */
		@RealObject private Activity realActivity;

		/**
		 * No dialog for this id yet means a first show, which super creates and prepares. Later
		 * shows call onPrepareDialog by reflection, since it is protected on Activity, and virtual
		 * dispatch runs the game's override; a reflection failure becomes an
		 * IllegalStateException.
		 */
		@Override @Implementation
		protected boolean showDialog(int id, Bundle args) {
			Dialog dialog = getDialogById(id);
			if (dialog == null) return super.showDialog(id, args);
			try {
				Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
				prepare.setAccessible(true);
				prepare.invoke(realActivity, id, dialog, args);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			dialog.show();
			return true;
		}
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
