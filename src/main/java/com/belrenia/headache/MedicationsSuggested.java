/*
 * Shows suggested medications to pick from, plus a button to create one from scratch, and both
 * paths open CreateMedicationFragment. While its view exists, it turns the activity's menu button
 * into a back button, and onDestroyView restores it. onResume loads the suggestions in
 * AsyncRequest behind a progress dialog, and handleMessage attaches the adapter once a positive
 * count arrives.
 */
package com.belrenia.headache;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrenia.fragment.SODAFragment;
import com.belrenia.headache.adapter.MedicationAdapter;
import com.belrenia.headache.controller.MainController;
import com.belrenia.headache.controller.MedicationController;
import com.belrenia.headache.model.Medication;
import com.belrenia.view.alert.AlertUtil;

import java.util.ArrayList;

public class MedicationsSuggested extends SODAFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private MedicationAdapter mAdapter;
	private ListView mList;
	private IncomingHandler mHandler;
	private LayoutInflater mInflater;

	/**
	 * Belongs to the activity layout, not to this fragment, so its image and listener must be put
	 * back when this view goes away.
	 */
	private ImageView ivBack;

	public MedicationsSuggested() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mHandler = new IncomingHandler(this);

		View view = inflater.inflate(R.layout.medications_sug, container, false);
		mList = (ListView) view.findViewById(R.id.lv_list);
		mList.setOnItemClickListener(this);

		view.findViewById(R.id.bt_new_med).setOnClickListener(this);

		ivBack = (ImageView) getActivity().findViewById(R.id.iv_menu_left);
		ivBack.setImageResource(R.drawable.ic_back);
		ivBack.setOnClickListener(this);

		// Reset to an empty list before the load in onResume fills it.
		MedicationController.getInstance().suggestedMedications = new ArrayList<Medication>();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		AlertUtil.showProgressDialog(R.string.loading, getActivity());
		new AsyncRequest().execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		ivBack.setImageResource(R.drawable.ic_menu);
		ivBack.setOnClickListener(MainController.getInstance()
				.getMainActivity());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_menu_left:
			// Pops this fragment off the back stack, which leads to onDestroyView restoring the
			// menu button.
			getFragmentManager().popBackStack();
			break;

		case R.id.bt_new_med:
			// Cleared so that a selection from an earlier tap is not carried into the new entry.
			MedicationController.getInstance().current = null;
			MainController.getInstance().replaceFragment(this,
					new CreateMedicationFragment());
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped suggestion becomes the current medication for the edit screen.
		MedicationController.getInstance().current = (Medication) parent
				.getItemAtPosition(position);
		MainController.getInstance().replaceFragment(this,
				new CreateMedicationFragment());
	}

	@Override
	public void handleMessage(Message msg) {
		AlertUtil.hideProgressDialog();

		switch (msg.what) {
		case 1:

			// The adapter is built once per fragment instance and reused on later resumes.
			if (mAdapter == null) {
				mAdapter = new MedicationAdapter(
						MedicationController.getInstance().suggestedMedications,
						mInflater);
			}

			mList.setAdapter(mAdapter);

			break;

		default:
			break;
		}
	}

	private class AsyncRequest extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			Integer result = 0;
			try {
				// getAll's return value is taken as the number of suggestions; an exception
				// becomes -1, which is reported as code 0.
				result = MedicationController.getInstance().getAll();
			} catch (Exception e) {
				result = -1;
				Log.e("Headache", e.getMessage(), e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// For example, 12 gives 1 and shows the list, 0 gives 3, and -1 gives 0; only code 1
			// changes the screen.
			if (result > 0)
				mHandler.sendEmptyMessage(1);
			else if (result == 0)
				mHandler.sendEmptyMessage(3);
			else
				mHandler.sendEmptyMessage(0);
		}
	}

}
