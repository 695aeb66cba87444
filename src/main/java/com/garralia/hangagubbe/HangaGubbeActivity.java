package com.garralia.hangagubbe;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONException;

public class HangaGubbeActivity extends Activity 
{
	private static final int DIALOG_WINLOSE = 1;
	private static final int DIALOG_MESSAGE = 2;
	private static final int DIALOG_HIGHSCORE = 3;
	private static final int DIALOG_PROGRESSBAR = 4;
	private static final int DIALOG_ERROR_EXIT = 6;
	
	/**
	 * Number of lost words allowed before a game ends.
	 */
	private static final int TRIES = 5;
	
	/**
	 * Marks hidden letters; checkState and resetGame detect an unfinished word by its presence.
	 */
	private static String LETTER_SUBSTITUTE = "_";
	
	private HangmanApp app;
	
	private WebService ws;
	protected int highscorePosition;
	
	// Layout elements
	private ArrayList<Button> letterBtns; //Keyboard
	private Semaphore wordsLoadedSem; // Semaphor to wait for loading words
	private ImageView imageview; //Hangman image
	
	private TextView wordTxt, pointsTxt, highScoreTxt, triesTxt;// Text views
	private String word; // The word to guess
	private String renderedWord; // Word with guessed letters
	private String letters; // All the rendered letters
	private int wrongGuesses;	
	
	// Highscore dialog
	private ProgressBar highscorePB; // Highscore progressbar
	private HighscoreItemArrayAdapter highScoreDialogArrayAdapter;
	//Loaded highscores for dialog
	protected LinkedList<HighScore> highScoreDialogList;

	// Loading words
	private ProgressDialog progressDialog;
	private LinkedList<String> words;
	private Thread loadwordsThread;

	private int highScore; //The highscore
	private int score, tries; //Score and number of tries
	
	private CharSequence dialogMsg; // Message in dialogs

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		//Keep screen on while waiting for input
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//Set up connection for the highscore server
		app = (HangmanApp) getApplication();
		ws = new WebService(getUsername());

		score = 0;
		tries = TRIES;
		
		// Load image and labels
		imageview = (ImageView) findViewById(R.id.imageView);
		wordTxt = (TextView)findViewById(R.id.word);
		pointsTxt = (TextView)findViewById(R.id.pointsTxt);
		highScoreTxt = (TextView)findViewById(R.id.highScoreTxt);
		triesTxt = (TextView)findViewById(R.id.triesTxt);

		//Load highscore and update on network 
		highScore = Preferences.getHighScore(this);
		loadButtons();
		// Starts with no permits; the waiting thread releases one once the loaded game is shown.
		wordsLoadedSem = new Semaphore(0);

		new Thread(new Runnable() {				
			@Override public void run() {
				try {
					// Local and server highscores are synced: whichever is higher overwrites the
					// other.
					int globalHS = ws.getPersonalHighScore();
					//If the global highscore is higher than the local
					if(globalHS > highScore) {
						//update local highscore with the global highscore
						highScore = globalHS;
						Preferences.setHighScore(getApplicationContext(), highScore);
						runOnUiThread(new Runnable() {				
							@Override public void run() {
								highScoreTxt.setText(Integer.toString(highScore));
							}
						});
					} else if(globalHS<highScore) {
					//If the local highscore is higher than the global
					//update the global highscore with the locat highscore
						new Thread(new Runnable() {				
							@Override public void run() {
								try {
									ws.updateHighScore(highScore);
								} catch (JSONRPCException e) { e.printStackTrace(); }
							}
						}).start();
					}
				} catch (JSONRPCException e) { e.printStackTrace(); }
			}
		}).start();

		//Load highscores from global database (used for the highscore dialog)
		highScoreDialogList = new LinkedList<HighScore>();
		loadHighscores();
		// Load words from word file
		loadWords();
		// Wait for words to load
		new Thread(new Runnable() {
			public void run() {
				try {
					// wordsLoaded runs on this background thread, and its GUI updates go through
					// runOnUiThread.
					loadwordsThread.join();
					wordsLoaded();
					// The permit tells onResume that a word is shown.
					wordsLoadedSem.release();
				} catch (InterruptedException e) { e.printStackTrace(); } 
			}
		}).start();
	}

	private void loadHighscores() {
		new Thread(new Runnable() {
			@Override public void run() {
				try {
					final LinkedList<HighScore> list = ws.getHighScoreList();
					// Clears before adding, so repeated loads replace the list instead of
					// appending to it. On the UI thread, as the dialog's list view shows it.
					runOnUiThread(new Runnable() {
						@Override public void run() {
							highScoreDialogList.clear();
							highScoreDialogList.addAll(list);
							if(highScoreDialogArrayAdapter!=null) highScoreDialogArrayAdapter.notifyDataSetChanged();
						}
					});
					// Position 0 is read by the highscore dialog as "not loaded".
					highscorePosition = ws.getHighScorePosition(highScore);
				} catch (JSONRPCException e) { e.printStackTrace(); } catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("onresume");
		// A permit is only available after wordsLoaded has run, so state is not checked before
		// a word exists.
		if(wordsLoadedSem.availablePermits()>0)
		{
			System.out.println("avalible > 0");
			checkState();
		}
	}

	@Override
	public void onPause() { 
		super.onPause();
		// Before the loaded game is shown there is no word, and the saved game is kept.
		if (word == null) return;
		//Save game state
		GameState state = new GameState();
		state.setLetters(letters);
		state.setScore(score);
		state.setTries(tries);
		state.setWord(word);
		state.setWrongGuesses(wrongGuesses);
		// Saved under "main" and read back in wordsLoaded after the next word load.
		app.setState("main", state);
		app.saveData();
	}

	private void wordsLoaded() {
		// Restore previous game
		GameState state = app.getState("main");
		// Without a saved word a new game starts.
		if (state != null && state.getWord() != null) {
			word = state.getWord();
			letters = state.getLetters();
			wrongGuesses = state.getWrongGuesses();
			score = state.getScore();
			tries = state.getTries();
		} else newWord();

		updateGUI();		
	}

	private void updateGUI() {
		renderWord();
		rePrint();
		updateImage();
		restoreDisabledButtons();
		checkState();		
	}

	private void loadButtons() {
		letterBtns = new ArrayList<Button>();
		//Load all letter into a list
		letterBtns.add((Button)findViewById(R.id.button_a));
		letterBtns.add((Button)findViewById(R.id.button_b));
		letterBtns.add((Button)findViewById(R.id.button_c));
		letterBtns.add((Button)findViewById(R.id.button_d));
		letterBtns.add((Button)findViewById(R.id.button_e));
		letterBtns.add((Button)findViewById(R.id.button_f));
		letterBtns.add((Button)findViewById(R.id.button_g));
		letterBtns.add((Button)findViewById(R.id.button_h));
		letterBtns.add((Button)findViewById(R.id.button_i));
		letterBtns.add((Button)findViewById(R.id.button_j));
		letterBtns.add((Button)findViewById(R.id.button_k));
		letterBtns.add((Button)findViewById(R.id.button_l));
		letterBtns.add((Button)findViewById(R.id.button_m));
		letterBtns.add((Button)findViewById(R.id.button_n));
		letterBtns.add((Button)findViewById(R.id.button_o));
		letterBtns.add((Button)findViewById(R.id.button_p));
		letterBtns.add((Button)findViewById(R.id.button_q));
		letterBtns.add((Button)findViewById(R.id.button_r));
		letterBtns.add((Button)findViewById(R.id.button_s));
		letterBtns.add((Button)findViewById(R.id.button_t));
		letterBtns.add((Button)findViewById(R.id.button_u));
		letterBtns.add((Button)findViewById(R.id.button_v));
		letterBtns.add((Button)findViewById(R.id.button_w));
		letterBtns.add((Button)findViewById(R.id.button_x));
		letterBtns.add((Button)findViewById(R.id.button_y));
		letterBtns.add((Button)findViewById(R.id.button_z));
		letterBtns.add((Button)findViewById(R.id.button_å));
		letterBtns.add((Button)findViewById(R.id.button_ä));
		letterBtns.add((Button)findViewById(R.id.button_ö));
		
		//Set on click listeners and text sizes
		for (int i = 0; i < letterBtns.size(); i++) {
			letterBtns.get(i).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(final View view) {
					view.setEnabled(false);
					new Thread(new Runnable() {
						public void run() {
							guess(((Button)view).getText());
							rePrint();
							// Runs on the background thread, so it may only show dialogs through
							// showDialogOnUi.
							checkState();
							updateImage();
						}
					}).start();
				}
			});
			//Size 32 for smartphones
			letterBtns.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, 32);
			letterBtns.get(i).setVisibility(View.VISIBLE);
		}
		System.out.println(Locale.getDefault().getLanguage());
		//If the selected language is not swedish, hide the letters å, ä and ö
		if(!Locale.getDefault().getLanguage().equals("sv")) {
			// Relies on å, ä and ö being the last three buttons added above.
			for (int i = letterBtns.size()-3; i < letterBtns.size(); i++) {
				letterBtns.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}

	protected void updateImage() {
		//Update the image
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{ 
				switch(wrongGuesses)
				{
				// Resource id 0 clears the image for a fresh word.
				case 0: imageview.setImageResource(0); break;
				case 1: imageview.setImageResource(R.drawable.gallow1); break;
				case 2: imageview.setImageResource(R.drawable.gallow2); break;
				case 3: imageview.setImageResource(R.drawable.gallow3); break;
				case 4: imageview.setImageResource(R.drawable.gallow4); break;
				case 5: imageview.setImageResource(R.drawable.gallow5); break;
				case 6: imageview.setImageResource(R.drawable.gallow6); break;
				case 7: imageview.setImageResource(R.drawable.gallow7); break;
				case 8: imageview.setImageResource(R.drawable.gallow8); break;
				case 9: imageview.setImageResource(R.drawable.gallow9); break;
				}
			}
		});
	}

	private void rePrint() {
		this.runOnUiThread(new Runnable() {
			public void run() 
			{
				wordTxt.setText(renderedWord);
				pointsTxt.setText(Integer.toString(score));
				highScoreTxt.setText(Integer.toString(highScore));
				triesTxt.setText(Integer.toString(tries));
			}
		});
	}

	private void newWord() {
		try
		{
			//Get a random word
			word = words.get((int) (Math.random()*words.size()));
			letters = "";
			wrongGuesses = 0;
			//Show the word on the screen
			renderWord();
		} catch (IndexOutOfBoundsException e)
		{
			//On exception, show message and finish program
			dialogMsg ="Problem med att läsa in ordlistan";
			showDialogOnUi(DIALOG_MESSAGE);
			try {
				// Keeps the message visible for three seconds before the activity closes.
				Thread.sleep(3000);
			} catch (InterruptedException e1) { }
			finish();
		}
	}

	private void loadWords() {
		words = new LinkedList<String>();
		// showDialog creates the dialog at once, which assigns progressDialog before the loader
		// thread calls setProgress.
		showDialog(DIALOG_PROGRESSBAR);
		// Load words from file, update the dialog progressbar as the words are loaded
		loadwordsThread =  new Thread(new Runnable() {
			@Override public void run() {
				// Load the word file based on the selected language
				try {
					InputStream instream;
					if(Locale.getDefault().getLanguage().equals("sv"))
						instream = getResources().getAssets().open("saol2");
					else
						instream = getResources().getAssets().open("UKACD17");
					BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
					String s; int i = 0, preValue = 0;
					//Read all words from the file
					while((s = reader.readLine())!=null)
					{
						words.add(s);
						try {
							// One progress step per 1100 words; the default progress maximum is
							// 100, so 55,000 words show 50.
							i = words.size()/1100;
							//if a new percentage has been reached, update the progressbar dialog
							if(i>preValue) { 
								preValue = i;
								progressDialog.setProgress(i);
								//If the thread has been interrupted (by the cancel button), stop loading words
								if(loadwordsThread.isInterrupted()) break; 
							}
						} catch (Exception e) {}
					}
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					dialogMsg = e.toString();
					showDialogOnUi(DIALOG_ERROR_EXIT);
				}
				dismissDialog(DIALOG_PROGRESSBAR);//Dismiss; the waiting thread goes on when this ends
				// This runs even after an IOException or a cancel, so the game starts with whatever
				// words were read.
			}
		});
		loadwordsThread.start();
	}

	protected synchronized void guess(final CharSequence letter) {
		// Set letter rendered
		letters+=letter;
		// The guessed letter is the button text, so it only matches the upper-cased word if button
		// labels are upper case.
		if(!word.toUpperCase().contains(letter)) //incorrect guess
			wrongGuesses++;
		else
			renderWord();
	}

	private void renderWord() {
		renderedWord = "";
		try
		{
			for (int i = 0; i < word.length(); i++) 
			{
				//Render the correctly guessed letters
				if(letters.contains(word.toUpperCase().substring(i, i+1)))
					renderedWord += word.substring(i, i+1);
				else
				{
					try
					{
						// Keeps one space between a shown letter and the next blank, so no double
						// spaces appear. On an empty renderedWord, substring(-1) throws and is
						// ignored. Example: "ab" with A guessed renders as "a _ ", and with
						// nothing guessed as "_ _ ".
						if(renderedWord.substring(renderedWord.length()-1).equals(" ")==false)
							renderedWord += " ";
					} catch (IndexOutOfBoundsException e) { }
					renderedWord += LETTER_SUBSTITUTE + " ";//Hide the letters not yet guessed
				}
			}
		} catch (Exception e) { }
	}

	private synchronized void checkState() {
		// Nine wrong guesses lose, matching the nine gallows images.
		if (wrongGuesses > 8)//Max 9 wrong guesses
		{
			dialogMsg = getResources().getString(R.string.dialog_lose)+word;
			showDialogOnUi(DIALOG_WINLOSE);
		}
		// The word is won once no substitute marker remains.
		if(renderedWord.contains(LETTER_SUBSTITUTE)==false)
		{
			dialogMsg = getResources().getString(R.string.dialog_win)+word;
			showDialogOnUi(DIALOG_WINLOSE);
		}
	}

	private void resetGame() {
		if(renderedWord.contains(LETTER_SUBSTITUTE))
		{
			//If the word failed to be guest, decrement number of tries
			tries--;
			reportLose(word);
		}
		else
		{
			//Calculate score based on the number of wrong guesses
			// 0 wrong 81 points, 1 -> 64, 2 -> 49, 3 -> 36, 4 -> 25,
			//    5 -> 16, 6 -> 9, 7 -> 4, 8 -> 1
			score += Math.pow(9-wrongGuesses, 2);

			//Report this as a win 
			reportWin(word);

			if(score>highScore)//New highscore!
			{
				highScore = score;
				Preferences.setHighScore(this, highScore);
				reportHighScore();
				loadHighscores();
			}
		}
		// The game ends when the tries run out. The final score is shown, then score and tries
		// start over.
		if(tries<=0) {
			dialogMsg = getResources().getString(R.string.dialog_gamefinished)+score;
			showDialog(DIALOG_MESSAGE);
			//Restart game
			score = 0; tries = TRIES; 
		}
		newWord();
		rePrint();
		//Enable all the letter buttons
		for (int i = 0; i < letterBtns.size(); i++) {
			letterBtns.get(i).setEnabled(true);
		}
	}

	private void showDialogOnUi(final int messageDialog) {
		runOnUiThread(new Runnable() {
			@Override public void run() {
				showDialog(messageDialog);
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		//Create dialogs
		switch(id) {
		case DIALOG_WINLOSE: //Win or lose
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(dialogMsg).setCancelable(true)
			.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					resetGame();
					updateImage();
				}
			})
			.setNeutralButton(getResources().getString(R.string.dialog_google), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					//Search for the word guessed or not guess on Google
					final Intent googleIntent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("http://www.google.com/search?q="+word));
					startActivity(googleIntent);
				}
			})
			.setNegativeButton(getResources().getString(R.string.dialog_report), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					//Report word
					reportWord(word);
					resetGame();
					updateImage();
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_MESSAGE:
			AlertDialog.Builder msgBuilder = new AlertDialog.Builder(this);
			msgBuilder
			.setMessage(dialogMsg)
			.setCancelable(true)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
				}
			});
			dialog = msgBuilder.create();
			break;

		case DIALOG_HIGHSCORE:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.highscoredialog);
			highscorePB = (ProgressBar)dialog.findViewById(R.id.highscoreDialog_progressBar);
			ListView listview = (ListView)dialog.findViewById(R.id.highscoreDialog_ListView);
			highScoreDialogArrayAdapter = new HighscoreItemArrayAdapter(this, highScoreDialogList);
			listview.setAdapter(highScoreDialogArrayAdapter);
			break;

		case DIALOG_PROGRESSBAR:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			((ProgressDialog)dialog).setMessage(getResources().getString(R.string.main_msg_loadingList));
			((ProgressDialog)dialog).setCancelable(true);
			((ProgressDialog)dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override public void onCancel(DialogInterface cancelDialog) {
					// Sets the interrupt flag that the loader polls between progress steps.
					loadwordsThread.interrupt();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.main_msg_listloadAborted), Toast.LENGTH_SHORT).show();
				}
			});
			progressDialog = (ProgressDialog)dialog;
			break;
			
		case DIALOG_ERROR_EXIT:
			AlertDialog.Builder errmsgBuilder = new AlertDialog.Builder(this);
			errmsgBuilder.setMessage(dialogMsg).setCancelable(true)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id){ 
					finish();
				}
			});
			dialog = errmsgBuilder.create();
			break;
		default:
			dialog = null;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
		// Dialogs are created once and reused, so the current message has to be set each time they
		// are shown.
		case DIALOG_WINLOSE: ((AlertDialog)dialog).setMessage(dialogMsg); break;
		case DIALOG_MESSAGE: ((AlertDialog)dialog).setMessage(dialogMsg); break;
			
		case DIALOG_HIGHSCORE:
			//Update highscore dialog
			//	if no highscores are loaded, load them, otherwise hide progressbar and update list		
			if(highScoreDialogList.size()==0) loadHighscores();		
			else{
				highscorePB.setVisibility(View.GONE); //Hide the loading progressbar
				if(highscorePosition!=0)//Position updated. 0 means not loaded
					dialog.setTitle(getResources().getString(R.string.dialog_highscore_yourPosition)+highscorePosition);
				//set highscorelist
				highScoreDialogArrayAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	//ON OPTION MENU
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Load main menu
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean retVal = true;

		switch (item.getItemId()) {
		case R.id.menu_resetScore://Reset score, word and keyboard
			score = 0;
			tries = TRIES;
			newWord();
			rePrint();
			updateImage();
			for (int i = 0; i < letterBtns.size(); i++) {
				letterBtns.get(i).setEnabled(true);
			}
			break;
		case R.id.menu_highscore: //Open highscore dialog
			showDialogOnUi(DIALOG_HIGHSCORE);
			break;
		case R.id.menu_settings: //Open settings dialog
			startActivity(new Intent(this, Preferences.class));
			break;
		case R.id.menu_updateWords: //Read the word list again
			loadWords();
			break;
		default:
			retVal = false;
		}
		return retVal;
	}


	private void restoreDisabledButtons() {
		this.runOnUiThread(new Runnable() {
			public void run() 
			{
				// Saved state may have no letters; null is treated as no guesses.
				if(letters==null) letters = ""; 
				for (int i = 0; i < letterBtns.size(); i++) 
				{
					if(letters.contains(letterBtns.get(i).getText()))
						letterBtns.get(i).setEnabled(false);
				}
			}
		});
	}

	private void reportHighScore() {
		Preferences.setHighScore(this, highScore);
		new Thread(new Runnable() {				
			@Override public void run() {
				try { ws.updateHighScore(highScore); } 
				catch (JSONRPCException e) {e.printStackTrace(); }
			}
		}).start(); 
	}

	private void reportLose(final String word) {
		//If the preference allows sharing of data
		if(Preferences.getUseDataSetting(this))
			new Thread(new Runnable() {
				@Override public void run() { try { ws.reportLose(word); } 
				catch (JSONRPCException e) { e.printStackTrace(); }	}
			}).start();
	}

	private void reportWin(final String word) {
		//If the preference allows sharing of data
		if(Preferences.getUseDataSetting(this))
			new Thread(new Runnable() {
				@Override public void run() { try { ws.reportWin(word); } 
				catch (JSONRPCException e) { e.printStackTrace(); }	}
			}).start();
	}

	private void reportWord(final String word) {
		new Thread(new Runnable() {
			@Override public void run() { try { ws.reportWord(word); 
			//Show toast messages on UI thread to indicate it has been reported
			runOnUiThread(new Runnable() {
				@Override public void run() {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.main_msg_wordReported), Toast.LENGTH_SHORT).show();
				}
			}); } 
				catch (JSONRPCException e) { e.printStackTrace(); }	}
		}).start();
	}
	//Get google username, if non-existent use the name "Player1" 
	private String getUsername(){
		AccountManager manager = AccountManager.get(this); 
		Account[] accounts = manager.getAccountsByType("com.google"); 
		if(accounts.length>0){ 
			// Uses the part before '@' of the first Google account as the player name on the
			// highscore server.
			return accounts[0].name.split("@")[0]; 
		} else return "Player1";
	}
}
