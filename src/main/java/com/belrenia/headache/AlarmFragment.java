/*
 * Shows the user's alarms and lets them switch the list into a delete mode, create a new alarm or
 * open one for editing. On each resume an AsyncTask loads the alarms from AlarmFacade into
 * AlarmController's shared list while a progress dialog is shown. The activity's shared save
 * button serves as the Edit/Save toggle while this view exists. CreateAlarm is handed its alarm
 * through AlarmController.current.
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
import android.widget.Button;
import android.widget.ListView;

import com.belrenia.fragment.SODAFragment;
import com.belrenia.headache.adapter.AlarmAdapter;
import com.belrenia.headache.adapter.AlarmDelAdapter;
import com.belrenia.headache.controller.AlarmController;
import com.belrenia.headache.controller.MainController;
import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.facade.AlarmFacade;
import com.belrenia.headache.model.Alarm;
import com.belrenia.view.alert.AlertUtil;

public class AlarmFragment extends SODAFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private IncomingHandler mHandler;
    private ListView mListView;
    private Button mSaveButton;
    private BaseAdapter mAdapter;
    private LayoutInflater mInflater;
    /**
     * True while the list shows AlarmDelAdapter; the save button then reads Save instead of Edit.
     */
    private boolean deleteMode = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mHandler = new IncomingHandler(this);

        mInflater = inflater;
        View view = inflater.inflate(R.layout.alarms, container, false);

        mListView = (ListView) view.findViewById(R.id.lv_list);
        mListView.setOnItemClickListener(this);

        view.findViewById(R.id.bt_create).setOnClickListener(this);
        // The save button belongs to the activity layout, not to this fragment's view, so it is
        // wired here and released in onDestroyView.
        mSaveButton = (Button) getActivity().findViewById(R.id.iv_save);
        mSaveButton.setOnClickListener(this);
        mSaveButton.setVisibility(View.VISIBLE);
        mSaveButton.setText(R.string.edit);
        deleteMode = false;
        return view;

    }


    @Override
    public void onResume() {

        super.onResume();

        AlertUtil.showProgressDialog(R.string.loading, getActivity());
        new AsyncRequest().execute(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the shared button would keep calling this fragment and stay visible on
        // screens that do not use it.
        mSaveButton.setOnClickListener(null);
        mSaveButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.iv_save:

                // Leaving delete mode reloads the alarms from storage for the current user on the
                // main thread; entering it reuses the list AlarmController already holds.
                if (deleteMode) {
                    AlarmController.getInstance().alarms = AlarmFacade.listAlarms(UserController.getInstance().user.getId(), getActivity());
                    mAdapter = new AlarmAdapter(AlarmController.getInstance().alarms, mInflater);
                    mSaveButton.setText(R.string.edit);
                } else {
                    mAdapter = new AlarmDelAdapter(AlarmController.getInstance().alarms, mInflater);
                    mSaveButton.setText(R.string.save);
                }

                deleteMode = deleteMode ? false : true;

                mListView.setAdapter(mAdapter);


                break;
            case R.id.bt_create:
                // A fresh Alarm marks a new entry, whereas tapping a row hands CreateAlarm the
                // existing one.
                AlarmController.getInstance().current = new Alarm();
                MainController.getInstance().replaceFragment(getActivity(), new CreateAlarm(), true);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlarmController.getInstance().current = (Alarm) parent.getItemAtPosition(position);
        MainController.getInstance().replaceFragment(AlarmFragment.this,
                new CreateAlarm());
    }


    public void handleMessage(Message msg) {
        AlertUtil.hideProgressDialog();

        // Only 1 rebuilds the list; 0 and 3 merely close the progress dialog, so an empty result
        // leaves the list as it was.
        switch (msg.what) {

            case 1:
                // The normal list means delete mode is over.
                mAdapter = new AlarmAdapter(AlarmController.getInstance().alarms, mInflater);
                mListView.setAdapter(mAdapter);
                deleteMode = false;
                mSaveButton.setText(R.string.edit);
                break;
        }
    }

    private class AsyncRequest extends AsyncTask<Boolean, Void, Integer> {

        @Override
        protected Integer doInBackground(Boolean... params) {
            // Starts at 0, so a failed load is reported the same way as an empty list, and
            // onPostExecute then sends 3.
            Integer count = 0;
            try {

                AlarmController.getInstance().alarms = AlarmFacade.listAlarms(UserController.getInstance().user.getId(), getActivity());
                count = AlarmController.getInstance().alarms.size();

            } catch (Exception e) {
                Log.e("Headache", e.getMessage(), e);
            }
            return count;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Example: five stored alarms give 5 and message 1, while none give 0 and message 3.
            if (result > 0) {
                mHandler.sendEmptyMessage(1);
            } else if (result == 0) {
                mHandler.sendEmptyMessage(3);
            } else
                mHandler.sendEmptyMessage(0);

        }
    }
}
