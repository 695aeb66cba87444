/*
 * Renders HighScore items as rows of the highscoreitem layout, showing each item's position and
 * score. Rows use the view-holder pattern: the two TextViews are looked up once when a row is
 * inflated and stored as the row's tag. Recycled rows then skip findViewById.
 */
package com.garralia.hangagubbe;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.LinkedList;

public class HighscoreItemArrayAdapter extends ArrayAdapter<HighScore> {
	private final Activity context;
	
	static class ViewHolder {
		private TextView position;
		private TextView score;
	}
	
	public HighscoreItemArrayAdapter(Activity context, LinkedList<HighScore> values){
		super(context, R.layout.highscoreitem, values);
		this.context = context;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View rowView = convertView;
		
		// convertView is null when the list has no recycled row to reuse, and only then is a new
		// row inflated.
		if (rowView == null){
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.highscoreitem, null, true);
			
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.position = (TextView) rowView.findViewById(R.id.highscoreListItem_Position);
			viewHolder.score = (TextView) rowView.findViewById(R.id.highscoreListItem_Score);
			
			rowView.setTag(viewHolder);
		}
		
		// This works for new and recycled rows alike because every row inflated above carries a
		// ViewHolder tag.
		ViewHolder holder = (ViewHolder) rowView.getTag();
		// Numbers are turned into strings first, since passing an int to setText would be read as
		// a resource id.
		holder.score.setText(Integer.toString(getItem(position).getScore()));
		holder.position.setText(Integer.toString(getItem(position).getPosition()));
		
		rowView.addTouchables(null);
		return rowView;
	}

}
