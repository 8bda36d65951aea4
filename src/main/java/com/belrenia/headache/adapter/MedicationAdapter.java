/*
 * Binds a list of medications to rows, with the trade name as title and the dose as subtitle.
 */
package com.belrenia.headache.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrenia.headache.R;
import com.belrenia.headache.model.Medication;

import java.util.List;

/**
 * List of medications, each row with its trade name and dose.
 */
public class MedicationAdapter extends BaseAdapter {

	private List<Medication> items;

	private LayoutInflater inflater;

	public MedicationAdapter(List<Medication> items, LayoutInflater inflater) {
		this.items = items;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow the row order and not the medication.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its two texts are set again; a new row is inflated
		// only when none is given.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_med, parent, false);
		}

		Medication medication = items.get(position);

		((TextView) convertView.findViewById(R.id.tv_title)).setText(medication.getTradeName());
		((TextView) convertView.findViewById(R.id.tv_subtitle)).setText(medication.getDose());

		return convertView;
	}
}
