/*
 * Shows headache log entries as rows with the start date and time, an intensity icon and a
 * numbered severity label. getView inflates list_item_log once per recycled row, caches its three
 * views in a ViewHolder, and fills them from the Headache at that position. updateItems replaces
 * the contents of the held list and triggers a redraw.
 */
package com.belrenia.headache.adapter;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenia.headache.R;
import com.belrenia.headache.model.Headache;

import java.util.List;

public class HeadacheAdapter extends BaseAdapter {

	/**
	 * Shared by reference with the caller; updateItems clears and refills this list, so it must be
	 * mutable.
	 */
	private List<Headache>	items;

	private LayoutInflater inflater;

	public HeadacheAdapter(List<Headache> items, LayoutInflater inflater) {
		this.items = items;
		this.inflater = inflater;
	}

	public void updateItems(List<Headache> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so it is not stable across updates.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Only a new row is inflated and searched; recycled rows take the cached holder from their
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_log, parent,
					false);

			viewHolder = new ViewHolder();

			viewHolder.level = (ImageView) convertView
					.findViewById(R.id.iv_level);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.subtitle = (TextView) convertView
					.findViewById(R.id.tv_subtitle);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Headache headache = (Headache) items.get(position);

		// Android's DateFormat formats kk as hours 0 to 23.
		viewHolder.title.setText(DateFormat
				.format("dd/MM/yyyy kk:mm", headache.getStartDate().getTime()));
		// Intensity runs 0 to 9. Icon levelN uses N = intensity + 1, and the label groups the
		// value as mild for 0-1, moderate for 2-4, severe for 5-7 and very severe for 8-9.
		// Example: intensity 4 shows level5 and "5. " followed by the moderate string. Any other
		// value sets neither view, so a recycled row keeps its previous icon and label.
		switch (headache.getIntensity()) {
		case 0:
			viewHolder.level.setImageResource(R.drawable.level1);
			viewHolder.subtitle.setText((headache.getIntensity() + 1) + ". "
					+ inflater.getContext().getString(R.string.mild));
			break;
		case 1:
			viewHolder.level.setImageResource(R.drawable.level2);
			viewHolder.subtitle.setText((headache.getIntensity() + 1) + ". "
					+ inflater.getContext().getString(R.string.mild));
			break;
		case 2:
			viewHolder.level.setImageResource(R.drawable.level3);
			viewHolder.subtitle.setText((headache.getIntensity() + 1) + ". "
					+ inflater.getContext().getString(R.string.moderate));
			break;
		case 3:
			viewHolder.level.setImageResource(R.drawable.level4);
			viewHolder.subtitle.setText((headache.getIntensity() + 1) + ". "
					+ inflater.getContext().getString(R.string.moderate));
			break;
		case 4:
			viewHolder.level.setImageResource(R.drawable.level5);
			viewHolder.subtitle.setText((headache.getIntensity() + 1) + ". "
					+ inflater.getContext().getString(R.string.moderate));
			break;
		case 5:
			viewHolder.level.setImageResource(R.drawable.level6);
			viewHolder.subtitle.setText((headache.getIntensity() + 1) + ". "
					+ inflater.getContext().getString(R.string.severe));
			break;
		case 6:
			viewHolder.level.setImageResource(R.drawable.level7);
			viewHolder.subtitle.setText((headache.getIntensity() + 1) + ". "
					+ inflater.getContext().getString(R.string.severe));
			break;
		case 7:
			viewHolder.level.setImageResource(R.drawable.level8);
			viewHolder.subtitle.setText((headache.getIntensity() + 1) + ". "
					+ inflater.getContext().getString(R.string.severe));
			break;
		case 8:
			viewHolder.level.setImageResource(R.drawable.level9);
			viewHolder.subtitle.setText((headache.getIntensity() + 1) + ". "
					+ inflater.getContext().getString(R.string.very_severe));
			break;
		case 9:
			viewHolder.level.setImageResource(R.drawable.level10);
			viewHolder.subtitle.setText((headache.getIntensity() + 1) + ". "
					+ inflater.getContext().getString(R.string.very_severe));
			break;
		}

		return convertView;
	}
	
	/**
	 * Holds the row's views so getView skips findViewById on recycled rows.
	 */
	private class ViewHolder {

		public TextView		title;

		public TextView		subtitle;

		public ImageView	level;

	}
}
