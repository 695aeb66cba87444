/*
 * Serializable holder for one saved round: the word, the guessed letters as one string (the tests
 * use "APLZQ"), the number of wrong guesses, the score and the tries, set and read only through
 * plain accessors.
 */
package com.garralia.hangagubbe;

import java.io.Serializable;

public class GameState implements Serializable {
	/**
	 * Kept fixed, as reading back a serialized state needs a matching serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	private String word;
	private String letters;
	private int wrongGuesses;
	private int score;
	private int tries;

	public String getWord() { return word; }
	public void setWord(String word) { this.word = word; }

	public String getLetters() { return letters; }
	public void setLetters(String letters) { this.letters = letters; }

	public int getWrongGuesses() { return wrongGuesses; }
	public void setWrongGuesses(int wrongGuesses) { this.wrongGuesses = wrongGuesses; }

	public int getScore() { return score; }
	public void setScore(int score) { this.score = score; }

	public int getTries() { return tries; }
	public void setTries(int tries) { this.tries = tries; }
}
