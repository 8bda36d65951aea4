/*
 * Lists the current user's medications and leads either to editing one or to the suggested list
 * for adding a new one. Every onResume opens a progress dialog and reloads the list in
 * AsyncRequest. The count it returns is mapped to a message code, and handleMessage attaches a
 * fresh MedicationAdapter only for a non-empty list. The tapped medication reaches
 * CreateMedicationFragment through MedicationController.current.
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
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.belrenia.fragment.SODAFragment;
import com.belrenia.headache.adapter.MedicationAdapter;
import com.belrenia.headache.controller.MainController;
import com.belrenia.headache.controller.MedicationController;
import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.facade.MedicationFacade;
import com.belrenia.headache.model.Medication;
import com.belrenia.view.alert.AlertUtil;

import java.util.ArrayList;

public class MedicationFragment extends SODAFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mList;
	private BaseAdapter mAdapter;
	private IncomingHandler mHandler;
	private LayoutInflater mInflater;

	public MedicationFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mHandler = new IncomingHandler(this);

		View view = inflater.inflate(R.layout.medications, container, false);
		mList = (ListView) view.findViewById(R.id.lv_list);
		mList.setOnItemClickListener(this);

		view.findViewById(R.id.bt_create_med).setOnClickListener(this);

		// Reset to an empty list so that nothing from an earlier load remains while the reload
		// runs.
		MedicationController.getInstance().myMedications = new ArrayList<Medication>();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getTracker().sendView("Android - Medicamentos");

		// Runs on every resume, so coming back from another screen reloads the list.
		AlertUtil.showProgressDialog(R.string.loading, getActivity());
		new AsyncRequest().execute(true);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_create_med:
			MainController.getInstance().replaceFragment(this,
					new MedicationsSuggested());
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The shared controller carries the tapped medication to the edit screen, which is pushed
		// with true.
		MedicationController.getInstance().current = (Medication) parent
				.getItemAtPosition(position);
		MainController.getInstance().replaceFragment(getActivity(),
				new CreateMedicationFragment(), true);
	}

	@Override
	public void handleMessage(Message msg) {
		// The dialog closes for every code, including 3 for an empty list, which leaves the list
		// as it was.
		AlertUtil.hideProgressDialog();
		switch (msg.what) {
		case 1:
			mAdapter = new MedicationAdapter(
					MedicationController.getInstance().myMedications, mInflater);
			mList.setAdapter(mAdapter);
			break;

		default:
			break;
		}
	}

	private class AsyncRequest extends AsyncTask<Boolean, Void, Integer> {

		@Override
		protected Integer doInBackground(Boolean... params) {
			Integer result = 0;
			try {

				// The result is the number of medications loaded; an exception leaves it at 0, the
				// same as an empty list.
				MedicationController.getInstance().myMedications = MedicationFacade
						.listMedication(UserController.getInstance().user.getId(),
								getActivity());

				result = MedicationController.getInstance().myMedications.size();

			} catch (Exception e) {
				Log.e("Headache", e.getMessage(), e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Counts map to codes: 5 items give 1 and fill the list, and none gives 3.
			if (result > 0)
				mHandler.sendEmptyMessage(1);
			else if (result == 0)
				mHandler.sendEmptyMessage(3);
			else
				mHandler.sendEmptyMessage(0);
		}
	}
}
