/*
 * Renders headache entries for a dialog using list_item_log_dialog, with the same date, icon and
 * severity label as the log list. Each row's three views are cached in a ViewHolder stored in the
 * row's tag. updateItems swaps the list contents in place before notifying the list. This adapter
 * attaches no click listeners.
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

public class HeadacheDialogAdapter extends BaseAdapter {

	/**
	 * Kept by reference; updateItems clears and refills it, so it must be non-null and mutable.
	 */
	private List<Headache>	items;

	private LayoutInflater inflater;

	public HeadacheDialogAdapter(List<Headache> items, LayoutInflater inflater) {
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
		// A null list counts as zero rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index is the id, so it is not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Inflated and looked up only for a fresh row; otherwise the holder comes back from the
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_log_dialog, parent,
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

		// Day-first date followed by 24-hour time.
		viewHolder.title.setText(DateFormat
				.format("dd/MM/yyyy kk:mm", headache.getStartDate().getTime()));
		// The icon is level(intensity+1) for intensity 0 to 9. The label is the number
		// intensity+1, a period and a band: mild for 0-1, moderate for 2-4, severe for 5-7 and
		// very severe for 8-9. Example: intensity 7 gives level8 and "8. " plus the severe string.
		// Any other value sets neither view, leaving a recycled row's icon and label as they were.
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

		// The returned view is either freshly inflated or the recycled one, now rebound.
		return convertView;
	}
	
	/**
	 * Three cached views per row, filled once when the row is inflated.
	 */
	private class ViewHolder {

		public TextView		title;

		public TextView		subtitle;

		public ImageView	level;

	}
}
