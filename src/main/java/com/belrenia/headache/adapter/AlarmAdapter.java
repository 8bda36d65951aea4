/*
 * Lists medication alarms and lets each row's yes/no button switch an alarm on or off. getView
 * binds one Alarm per row through a cached ViewHolder and stores that Alarm in the button's tag.
 * The adapter is itself the click listener, so onClick reads the Alarm back from the tag. A click
 * flips the status, moves a past time forward, saves the alarm through AlarmFacade, then schedules
 * or cancels a system alarm whose PendingIntent is keyed by the alarm id.
 */
package com.belrenia.headache.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belrenia.headache.R;
import com.belrenia.headache.db.facade.AlarmFacade;
import com.belrenia.headache.model.Alarm;
import com.belrenia.headache.receiver.AlarmReceiver;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class AlarmAdapter extends BaseAdapter
		implements OnClickListener {

	/**
	 * Held by reference; updateItems empties and refills this same list, so it must be non-null
	 * and mutable.
	 */
	private List<Alarm>	items;

	private LayoutInflater inflater;

	public AlarmAdapter(List<Alarm> items, LayoutInflater inflater) {
		this.items = items;
		this.inflater = inflater;
	}

	public void updateItems(List<Alarm> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Views are inflated and looked up only once per row; a recycled row reuses the holder
		// saved in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_alarm, parent,
					false);

			viewHolder = new ViewHolder();

			viewHolder.title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.subtitle = (TextView) convertView
					.findViewById(R.id.tv_subtitle);

			viewHolder.status = (Button) convertView
					.findViewById(R.id.bt_status);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Alarm alarm = (Alarm) items.get(position);

		viewHolder.title.setText(String.format("%s - %s", alarm.getMedication()
				.getTradeName(), alarm.getMedication().getDose()));

		// hh with a gives 12-hour time plus an AM/PM marker, e.g. 08:30 PM.
		viewHolder.subtitle.setText(DateFormat
				.format("hh:mm a", alarm.getDate().getTime()));

		// Recycled buttons are rebound here, so a click always acts on this row's current Alarm.
		viewHolder.status.setTag(alarm);
		viewHolder.status.setOnClickListener(this);

		if (alarm.getStatus()) {
			viewHolder.status.setText(R.string.yes);
		} else {
			viewHolder.status.setText(R.string.no);
		}

		return convertView;
	}

	private class ViewHolder {

		public TextView	title;

		public TextView	subtitle;

		public Button	status;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.bt_status:

			Alarm alarm = (Alarm) v.getTag();

			// Marked unsynced so the change counts as pending; the date shift below runs whether
			// the alarm is being turned on or off.
			alarm.setStatus(!alarm.getStatus());
			alarm.setSync(false);

			// A past alarm is moved to today, or to tomorrow if that time has already passed
			if (alarm.getDate().before(Calendar.getInstance())) {
				alarm.getDate().set(GregorianCalendar.YEAR,
						Calendar.getInstance().get(GregorianCalendar.YEAR));
				alarm.getDate().set(GregorianCalendar.MONTH,
						Calendar.getInstance().get(GregorianCalendar.MONTH));
				alarm.getDate().set(GregorianCalendar.DAY_OF_MONTH,
						Calendar.getInstance().get(GregorianCalendar.DAY_OF_MONTH));

				// Example: at 10:00, an alarm saved for 08:00 two days ago first becomes today
				// 08:00, which is still past, so it moves to tomorrow 08:00.
				if (alarm.getDate().before(Calendar.getInstance())) {
					alarm.getDate().add(GregorianCalendar.DAY_OF_MONTH, 1);
				}
			}

			if (alarm.getStatus()) {
				((Button) v).setText(R.string.yes);
			} else {
				((Button) v).setText(R.string.no);
			}

			// Saved before scheduling, so the stored date matches the time handed to AlarmManager.
			AlarmFacade.updateAlarm(alarm, inflater.getContext());

			AlarmManager am = (AlarmManager) inflater.getContext().getSystemService(Context.ALARM_SERVICE);

			Intent i = new Intent(inflater.getContext(), AlarmReceiver.class);

			i.putExtra("ALARM_MSG", alarm.getMedication().getTradeName());

			i.putExtra("ALARM_REPEAT", alarm.getRepeat());

			i.putExtra("ALARM_DATE", alarm.getDate().getTimeInMillis());

			i.putExtra("ALARM_ID", alarm.getId());

			PendingIntent p;

			if (alarm.getStatus()) {
				// The alarm id is the request code, so each alarm gets its own PendingIntent;
				// FLAG_CANCEL_CURRENT replaces any earlier one so the new extras are used.
				p = PendingIntent.getBroadcast(inflater.getContext(),
						alarm.getId(), i, PendingIntent.FLAG_CANCEL_CURRENT);

				am.set(AlarmManager.RTC_WAKEUP, alarm.getDate()
						.getTimeInMillis(), p);
			} else {
				// Cancelling builds an equal PendingIntent, with the same receiver class and
				// request code, and hands it to AlarmManager.cancel.
				p = PendingIntent.getBroadcast(inflater.getContext(),
						alarm.getId(), i, PendingIntent.FLAG_CANCEL_CURRENT);

				am.cancel(p);
			}

			// Redraws the rows; the button text was already set directly above.
			notifyDataSetChanged();

			break;

		default:
		}
	}
}
