/*
 * Shows the same headache rows as the log list, plus a delete button on each row. getView binds
 * each Headache and stores it in the button's tag, and the adapter is the button's click listener.
 * A click marks that headache deleted and unsynced, saves it through HeadacheFacade, reloads the
 * current user's headaches into items and redraws. A row stays in the list only if the reloaded
 * list includes it.
 */
package com.belrenia.headache.adapter;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenia.headache.R;
import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.facade.HeadacheFacade;
import com.belrenia.headache.model.Headache;

import java.util.List;

public class HeadacheDelAdapter extends BaseAdapter
		implements OnClickListener {

	/**
	 * Starts as the caller's list, but onClick replaces it with a freshly loaded one; after that,
	 * updateItems no longer touches the caller's list.
	 */
	private List<Headache>	items;

	private LayoutInflater	inflater;

	public HeadacheDelAdapter(List<Headache> items, LayoutInflater inflater) {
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
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, which change when a row is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			// list_item_log_del adds bt_del to the log row; it is inflated only when no recycled
			// view is given.
			convertView = inflater.inflate(R.layout.list_item_log_del, parent,
					false);

			viewHolder = new ViewHolder();

			viewHolder.level = (ImageView) convertView
					.findViewById(R.id.iv_level);

			viewHolder.title = (TextView) convertView
					.findViewById(R.id.tv_title);

			viewHolder.subtitle = (TextView) convertView
					.findViewById(R.id.tv_subtitle);

			viewHolder.delete = (Button) convertView
					.findViewById(R.id.bt_del);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Headache headache = (Headache) items.get(position);

		// Day, month and four-digit year, then 24-hour time.
		viewHolder.title.setText(DateFormat
				.format("dd/MM/yyyy kk:mm", headache.getStartDate().getTime()));

		// Rebinding on every call keeps a recycled button pointing at this row's headache.
		viewHolder.delete.setTag(headache);
		viewHolder.delete.setOnClickListener(this);

		// Same mapping as the log list: icon level(intensity+1), with the label mild for 0-1,
		// moderate for 2-4, severe for 5-7 and very severe for 8-9. Any other value leaves the
		// recycled row's icon and label unchanged.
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
	 * Caches the four row views, including the delete button.
	 */
	private class ViewHolder {

		public TextView		title;

		public TextView		subtitle;

		public ImageView	level;

		public Button		delete;

	}

	@Override
	public void onClick(View v) {
		// Only the delete button is handled; any other view id does nothing.
		switch (v.getId()) {
		case R.id.bt_del:
			Headache headache = (Headache) v.getTag();

			// A soft delete: the record is kept and updated, flagged as deleted and marked
			// unsynced.
			headache.setSync(false);
			headache.setDeleted(true);

			HeadacheFacade.updateHeadache(headache, inflater.getContext());

			// The list is reloaded rather than the row removed locally, so what remains depends on
			// what listHeadache returns.
			items = HeadacheFacade.listHeadache(UserController.getInstance().user.getId(),
					inflater.getContext());

			notifyDataSetChanged();
			
			break;
		default:
			break;
		}		
	}
}
