/*
 * Shows the user's recorded headaches either as a list or as a month calendar, switched by a radio
 * group that flips a ViewFlipper. Each onResume reloads the current user's headaches through
 * HeadacheFacade in AsyncRequest and stores them in HeadacheController's shared headaches field.
 * handleMessage then rebuilds the plain list from that field. The activity's save button serves as
 * an edit toggle that swaps the list to a delete adapter and back, reloading on the way back.
 * Picking a headache in either view stores it as HeadacheController's current headache and opens
 * NewHeadacheFragment.
 */
package com.belrenia.headache;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.analytics.tracking.android.EasyTracker;
import com.belrenia.fragment.SODAFragment;
import com.belrenia.headache.adapter.CalendarAdapter;
import com.belrenia.headache.adapter.HeadacheAdapter;
import com.belrenia.headache.adapter.HeadacheDelAdapter;
import com.belrenia.headache.adapter.HeadacheDialogAdapter;
import com.belrenia.headache.controller.HeadacheController;
import com.belrenia.headache.controller.MainController;
import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.facade.HeadacheFacade;
import com.belrenia.headache.model.Headache;
import com.belrenia.view.alert.AlertUtil;

import java.util.Calendar;
import java.util.List;

public class HistoryFragment extends SODAFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Child indexes inside the ViewFlipper: the list page is child 0 and the calendar page child 1
     * of the layout.
     */
    private static final int LIST = 0;
    private static final int CALENDAR = 1;

    private LayoutInflater mInflater;
    private GridView mGridView;
    private ListView mListView;
    private ViewFlipper mViewFlipper;
    private RadioGroup mRadioGroup;
    private CalendarAdapter mCalendarAdapter;
    private BaseAdapter mListAdapter;
    /**
     * Month shown by the calendar title; the previous and next buttons move it, and the calendar
     * adapter receives it when built.
     */
    private Calendar mMonth;
    private TextView mTitle;
    private Button mSaveButton;
    /**
     * True while the list shows HeadacheDelAdapter; the save button reads "save" while true and
     * "edit" while false.
     */
    private boolean deleteMode = false;
    private IncomingHandler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHandler = new IncomingHandler(this);
        mInflater = inflater;

        View view = inflater.inflate(R.layout.log, container, false);
        mMonth = Calendar.getInstance();

        mViewFlipper = (ViewFlipper) view.findViewById(R.id.flipper);

        mGridView = (GridView) view.findViewById(R.id.gridview);
        mGridView.setOnItemClickListener(this);

        mListView = (ListView) view.findViewById(R.id.lv_list);
        mListView.setOnItemClickListener(this);

        mRadioGroup = (RadioGroup) view.findViewById(R.id.rg_log);
        mRadioGroup.setOnCheckedChangeListener(this);

        mTitle = (TextView) view.findViewById(R.id.title);
        mTitle.setText(DateFormat.format("MMMM yyyy", mMonth));

        view.findViewById(R.id.ib_cal_next).setOnClickListener(this);
        view.findViewById(R.id.ib_cal_previous).setOnClickListener(this);

        // The button belongs to the activity, so onDestroyView must detach the listener and hide
        // it again.
        mSaveButton = (Button) getActivity().findViewById(R.id.iv_save);
        mSaveButton.setOnClickListener(this);
        mSaveButton.setVisibility(View.VISIBLE);
        mSaveButton.setText(R.string.edit);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Leaves the shared button hidden and without this fragment as its listener for whatever
        // screen comes next.
        mSaveButton.setOnClickListener(null);
        mSaveButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        EasyTracker.getInstance().setContext(getActivity());
        EasyTracker.getTracker().sendView("Android - Historico");

        // The list is reloaded on every resume, including on return from NewHeadacheFragment.
        AlertUtil.showProgressDialog(R.string.loading, getActivity());
        new AsyncRequest().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_save:
                // Toggles between the normal list and the list in delete mode
                if (deleteMode) {
                    AlertUtil.showProgressDialog(R.string.loading, getActivity());
                    new AsyncRequest().execute();

                    mSaveButton.setText(R.string.edit);
                } else {
                    mListAdapter = new HeadacheDelAdapter(HeadacheController.getInstance().headaches, mInflater);
                    mSaveButton.setText(R.string.save);
                }

                // When leaving delete mode, mListAdapter is still the delete adapter here; it is
                // only replaced once handleMessage runs after the reload.
                deleteMode = deleteMode ? false : true;
                mListView.setAdapter(mListAdapter);

                break;
            case R.id.ib_cal_previous:
                // At the first month of the year, the year steps down and the month becomes the
                // last one, day 1; for example, January of year Y becomes December 1 of Y-1. Other
                // months go back one with add, which keeps the day of month.
                if (mMonth.get(Calendar.MONTH) == mMonth.getActualMinimum(Calendar.MONTH)) {
                    mMonth.set((mMonth.get(Calendar.YEAR) - 1), mMonth.getActualMaximum(Calendar.MONTH), 1);
                } else {
                    mMonth.add(Calendar.MONTH, -1);
                }

                refreshCalendar();
                break;
            case R.id.ib_cal_next:
                // Mirror of the previous case: the last month wraps to day 1 of the first month of
                // the next year.
                if (mMonth.get(Calendar.MONTH) == mMonth.getActualMaximum(Calendar.MONTH)) {
                    mMonth.set((mMonth.get(Calendar.YEAR) + 1), mMonth.getActualMinimum(Calendar.MONTH), 1);
                } else {
                    mMonth.add(Calendar.MONTH, 1);
                }

                refreshCalendar();
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // List rows return the Headache itself; calendar cells carry a list of that day's
        // headaches in their view tag.
        if (adapter.getId() == R.id.lv_list) {
            HeadacheController.getInstance().headache = (Headache) adapter.getItemAtPosition(position);
            MainController.getInstance().replaceFragment(getActivity(), new NewHeadacheFragment(), true);
        } else {
            final List<Headache> headaches = (List<Headache>) view.getTag();
            // One headache opens at once and several open a chooser dialog; a null or empty tag
            // does nothing.
            if (headaches != null && headaches.size() == 1) {
                HeadacheController.getInstance().headache = headaches.get(0);
                MainController.getInstance().replaceFragment(getActivity(), new NewHeadacheFragment(), true);
            } else if (headaches != null && headaches.size() > 1) {
                HeadacheDialogAdapter ad = new HeadacheDialogAdapter(headaches, mInflater);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.app_name);
                builder.setAdapter(ad, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the chosen row's position, used as an index into the same list
                        // the dialog adapter was built from.
                        HeadacheController.getInstance().headache = headaches.get(which);
                        MainController.getInstance().replaceFragment(getActivity(), new NewHeadacheFragment(), true);
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_list:
                mViewFlipper.setDisplayedChild(LIST);
                mSaveButton.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_calendar:
                // The calendar adapter is rebuilt on every switch, so it uses the current month
                // and the latest loaded headaches; the edit button is hidden because delete mode
                // applies only to the list.
                mCalendarAdapter = new CalendarAdapter(getActivity(), mMonth, HeadacheController.getInstance().headaches);
                mGridView.setAdapter(mCalendarAdapter);
                mViewFlipper.setDisplayedChild(CALENDAR);
                mSaveButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    private class AsyncRequest extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // The result is 0 after a successful load and -1 after any exception.
            Integer result = null;

            try {
                HeadacheController.getInstance().headaches = HeadacheFacade.listHeadache(UserController.getInstance().user.getId(),
                        getActivity());
                result = 0;
            } catch (Exception e) {
                Log.e("Headache", e.getMessage(), e);
                result = -1;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // A result of 0 is posted as code 3 and -1 as code 0; handleMessage does the same work
            // for every code.
            if (result > 0) {
                mHandler.sendEmptyMessage(1);
            } else if (result == 0) {
                mHandler.sendEmptyMessage(3);
            } else {
                mHandler.sendEmptyMessage(0);
            }
        }

    }

    @Override
    public void handleMessage(Message msg) {
        AlertUtil.hideProgressDialog();

        // This also runs after a failed load, using whatever list the controller already holds.
        // The normal list means delete mode is over.
        mListAdapter = new HeadacheAdapter(HeadacheController.getInstance().headaches, mInflater);
        mListView.setAdapter(mListAdapter);
        deleteMode = false;
        mSaveButton.setText(R.string.edit);
    }

    /**
     * Redraws the calendar and its title for the updated mMonth; it expects mCalendarAdapter to
     * exist already, which happens when the calendar view is selected.
     */
    private void refreshCalendar() {
        mCalendarAdapter.refreshDays();
        mCalendarAdapter.notifyDataSetChanged();
        mTitle.setText(DateFormat.format("MMMM yyyy", mMonth));
    }

}
