/*
 * Fills a month calendar grid with day cells and highlights the days that have a recorded
 * Menstruation. The constructor moves the given calendar to day 1 and calls refreshDays, which
 * builds the days array of leading blank strings followed by "1" up to the month's length.
 * getCount, getItem, isEnabled and getView all read that array by grid position. getView also
 * compares each numbered cell with the dates in the menstruation list and tags highlighted cells
 * with the matching record.
 */
package com.belrenia.headache.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrenia.headache.R;
import com.belrenia.headache.model.Menstruation;

import java.util.Calendar;
import java.util.List;

public class MenstruationAdapter extends BaseAdapter {
	/**
	 * This is the caller's own Calendar object, since the constructor assigns it directly and then
	 * sets its day of month to 1.
	 */
	private Calendar month;
	/**
	 * Holds one entry per grid cell: an empty string for a blank cell before day 1, otherwise the
	 * day number as text.
	 */
	public String[] days;
	static final int FIRST_DAY_OF_WEEK = 0;
	private Context mContext;
	private List<Menstruation> menstruations;

	public MenstruationAdapter(Context c, Calendar monthCalendar, List<Menstruation> menstruations) {
		month = monthCalendar;
		mContext = c;
		// Day 1 must be set before refreshDays runs, so that DAY_OF_WEEK gives the weekday the
		// month starts on.
		month.set(Calendar.DAY_OF_MONTH, 1);
		refreshDays();

		this.menstruations = menstruations;
	}

	public int getCount() {
		return days.length;
	}

	public Object getItem(int position) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, month.get(Calendar.YEAR));
		c.set(Calendar.MONTH, month.get(Calendar.MONTH));
		// Only numbered cells are asked for: isEnabled keeps taps off the blank cells.
		c.set(Calendar.DAY_OF_MONTH, Integer.valueOf(days[position]));
		return c;
	}

	@Override
	public boolean isEnabled(int position) {
		return !days[position].equals("");
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.calendar_item, parent, false);
		}

		TextView dayView = (TextView) v.findViewById(R.id.date);
		// Clears any Menstruation left on a recycled view, so only a cell that matches below
		// carries one.
		v.setTag(null);

		if (days[position].equals("")) {
			dayView.setClickable(false);
			dayView.setFocusable(false);
			v.setBackgroundResource(android.R.color.transparent);
		}
		else {
			try {
				v.setBackgroundResource(R.drawable.calendar_day);
				// A cell matches on year, month and the day number as text. The first matching
				// record wins, and any exception in this loop leaves the plain day background.
				for(Menstruation m : menstruations){
					if(	month.get(Calendar.YEAR) == m.getDate().get(Calendar.YEAR) &&
						month.get(Calendar.MONTH) == m.getDate().get(Calendar.MONTH) &&
						days[position].equals(""+m.getDate().get(Calendar.DAY_OF_MONTH))){
						v.setBackgroundResource(R.drawable.calendar_day_highlighted);
						v.setTag(m);
						break;
					}
				}
			}
			catch (Exception e) {
				v.setBackgroundResource(R.drawable.calendar_day);
			}
		}

		dayView.setText(days[position]);

		String day = days[position];
		if (day.length() == 1)
			day = "0" + day;

		String monthStr = "" + (month.get(Calendar.MONTH) + 1);
		if (monthStr.length() == 1) {
			monthStr = "0" + monthStr;
		}

		return v;
	}

	public void refreshDays() {
		int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		int firstDay = month.get(Calendar.DAY_OF_WEEK);

		if (firstDay == Calendar.SUNDAY) {
			// A month that starts on Sunday needs no leading blanks, so the grid has exactly
			// lastDay cells.
			days = new String[lastDay + (FIRST_DAY_OF_WEEK * 6)];
		}
		else {
			// Any other month gets firstDay - 1 leading blanks; for example, a 30-day month
			// starting on Wednesday (4) gives 33 cells.
			days = new String[lastDay + firstDay - (FIRST_DAY_OF_WEEK + 1)];
		}

		int j = FIRST_DAY_OF_WEEK;

		if (firstDay > Calendar.SUNDAY) {
			// Writes blanks at indexes 0 to firstDay - 1. The loop below then overwrites the last
			// of these with "1", which leaves firstDay - 1 blanks.
			for (j = 0; j < firstDay - FIRST_DAY_OF_WEEK; j++) {
				days[j] = "";
			}
		}
		else {
			for (j = 0; j < FIRST_DAY_OF_WEEK * 6; j++) {
				days[j] = "";
			}
			j = FIRST_DAY_OF_WEEK * 6 + 1; // sunday => 1, monday => 7
		}

		int dayNumber = 1;
		// Starts at j - 1. In the Wednesday example j is 4, so "1" lands at index 3 and "30" at
		// index 32; for a Sunday start j is 1 and the days begin at index 0.
		for (int i = j - 1; i < days.length; i++) {
			days[i] = "" + dayNumber;
			dayNumber++;
		}

		// Tells the grid that the cell count and contents have changed.
		notifyDataSetChanged();
	}
}
