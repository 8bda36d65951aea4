/*
 * Builds a month grid of day cells and highlights the days that have recorded headaches. The
 * constructor moves the given Calendar to the 1st, and refreshDays turns it into one string per
 * cell: blank padding for the weekdays before the 1st, then "1" up to the last day. getView looks
 * up each day's headaches through HeadacheFacade for the current user. On a match it paints the
 * highlighted background and stores the list in the view's tag. getItem turns a cell back into a
 * Calendar.
 */
package com.belrenia.headache.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrenia.headache.R;
import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.facade.HeadacheFacade;
import com.belrenia.headache.model.Headache;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {

	/**
	 * At 0 the grid's first column is Sunday, matching Calendar.SUNDAY as the first weekday.
	 */
	static final int				FIRST_DAY_OF_WEEK	= 0;

	private Context					mContext;
	private Calendar				month;
	public String[]					days;
	private List<Headache>			headaches;

	public CalendarAdapter(Context c, Calendar monthCalendar, List<Headache> headaches) {
		super();

		month = monthCalendar;
		mContext = c;
		// This changes the caller's Calendar too; refreshDays depends on it, since it reads the
		// weekday of the 1st.
		month.set(Calendar.DAY_OF_MONTH, 1);

		refreshDays();

		// Overwritten in getView with the list for whichever cell was drawn last.
		this.headaches = headaches;
	}

	public int getCount() {
		return days.length;
	}

	public Object getItem(int position) {
		// Starts from now, so hour and minute come from the current time; a padding cell has no
		// number, and Integer.valueOf then throws NumberFormatException.
		Calendar calendar = Calendar.getInstance();

		calendar.set(GregorianCalendar.YEAR, month.get(GregorianCalendar.YEAR));
		calendar.set(GregorianCalendar.MONTH, month.get(GregorianCalendar.MONTH));
		calendar.set(GregorianCalendar.DAY_OF_MONTH, Integer.valueOf(days[position]).intValue());

		return calendar;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.calendar_item, parent, false);
		}

		TextView dayView = (TextView) v.findViewById(R.id.date);
		// Cleared first so a recycled view does not keep a previous cell's headache list.
		v.setTag(null);

		if (days[position].equals("")) {
			dayView.setClickable(false);
			dayView.setFocusable(false);

			v.setBackgroundResource(android.R.color.transparent);
		} else {
			try {
				v.setBackgroundResource(R.drawable.calendar_day);

				headaches = HeadacheFacade.listHeadache(month, days[position],
						UserController.getInstance().user.getId(), mContext);

				if (headaches.size() > 0) {
					v.setBackgroundResource(R.drawable.calendar_day_highlighted);

					v.setTag(headaches);
				}
			} catch (Exception e) {
				v.setBackgroundResource(R.drawable.calendar_day);
			}
		}

		dayView.setText(days[position]);

		String date = days[position];

		if (date.length() == 1) {
			date = "0" + date;
		}

		String monthStr = "" + (month.get(GregorianCalendar.MONTH) + 1);

		if (monthStr.length() == 1) {
			monthStr = "0" + monthStr;
		}

		return v;
	}

	public void refreshDays() {
		int numberOfDays = 0;

		int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);

		int firstDay = month.get(Calendar.DAY_OF_WEEK);

		if (firstDay == Calendar.SUNDAY) {
			days = new String[lastDay + (FIRST_DAY_OF_WEEK * 6)];
		} else {
			// Example: a 31-day month starting on a Wednesday (DAY_OF_WEEK 4) gets 31 + 4 - 1 = 34
			// cells.
			numberOfDays = lastDay + firstDay - (FIRST_DAY_OF_WEEK + 1);
			days = new String[numberOfDays];
		}

		int j = FIRST_DAY_OF_WEEK;

		// Blank cells pad the first week up to the month's first weekday
		if (firstDay > Calendar.SUNDAY) {
			for (j = 0; j < firstDay - FIRST_DAY_OF_WEEK; j++) {
				days[j] = "";
			}
		} else {
			for (j = 0; j < FIRST_DAY_OF_WEEK * 6; j++) {
				days[j] = "";
			}

			j = FIRST_DAY_OF_WEEK * 6 + 1;
		}

		int dayNumber = 1;

		// Starts one before j. In the Wednesday case j ends at 4, so index 3 gets "1" after
		// indexes 0 to 3 were blanked, leaving three blank cells; a Sunday start sets j to 1 and
		// begins at index 0.
		for (int i = j - 1; i < days.length; i++) {
			days[i] = "" + dayNumber;

			dayNumber++;
		}
	}

}
