/*
 * One row of the highscore list: a rank position, a score and the player's user name.
 */
package com.garralia.hangagubbe;

public class HighScore {
	private int position;
	private int score;
	private String user;

	public int getPosition() { return position; }
	public void setPosition(int position) { this.position = position; }

	public int getScore() { return score; }
	public void setScore(int score) { this.score = score; }

	public void setUser(String user) { this.user = user; }
}
