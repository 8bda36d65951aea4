/*
 * Shows each alarm as a row with its medication name, dose and time. Every row's delete button
 * shares this adapter as its click listener and carries its Alarm as the view tag. A click marks
 * the alarm deleted and unsynced in the database, cancels its system alarm, and swaps in a list of
 * the current user's alarms read back from the database.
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
import android.widget.TextView;

import com.belrenia.headache.R;
import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.facade.AlarmFacade;
import com.belrenia.headache.model.Alarm;
import com.belrenia.headache.receiver.AlarmReceiver;

import java.util.List;

/**
 * Alarm list where each row has a delete button; deletion marks the alarm deleted and unsynced,
 * cancels its system alarm and reloads the list.
 */
public class AlarmDelAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * Replaced wholesale in onClick; a null list shows as zero rows.
	 */
	private List<Alarm> items;

	private LayoutInflater inflater;

	public AlarmDelAdapter(List<Alarm> items, LayoutInflater inflater) {
		this.items = items;
		this.inflater = inflater;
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
		// The position serves as the id, so ids follow the row order and not the alarm.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a row with no recycled view is inflated; a recycled row is refilled below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_alarm_del, parent, false);
		}

		Alarm alarm = items.get(position);

		((TextView) convertView.findViewById(R.id.tv_title)).setText(String.format("%s - %s",
				alarm.getMedication().getTradeName(), alarm.getMedication().getDose()));
		((TextView) convertView.findViewById(R.id.tv_subtitle)).setText(DateFormat.format("hh:mm a",
				alarm.getDate().getTime()));

		View delete = convertView.findViewById(R.id.bt_del);
		// The tag is how the single shared onClick knows which alarm the button belongs to; it is
		// reset on each bind because rows are recycled.
		delete.setTag(alarm);
		delete.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		Context context = inflater.getContext();
		Alarm alarm = (Alarm) v.getTag();

		// The row is kept with del set rather than removed, and sync false flags it as changed
		// locally.
		alarm.setSync(false);
		alarm.setDeleted(true);
		AlarmFacade.updateAlarm(alarm, context);

		// The same intent and request code as when the alarm was set, so cancel matches it.
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("ALARM_MSG", alarm.getMedication().getTradeName());
		intent.putExtra("ALARM_REPEAT", alarm.getRepeat());
		intent.putExtra("ALARM_DATE", alarm.getDate().getTimeInMillis());
		// PendingIntent matching ignores extras: the receiver class and the alarm id, used as
		// request code, are what identify the alarm to cancel.
		intent.putExtra("ALARM_ID", alarm.getId());
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(
				context, alarm.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT));

		// A fresh list from the database for the user in UserController replaces the old one, and
		// notifyDataSetChanged redraws the rows from it.
		items = AlarmFacade.listAlarms(UserController.getInstance().user.getId(), context);
		notifyDataSetChanged();
	}
}
