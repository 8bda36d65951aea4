/*
 * Lets a logged-in user pick a date range and opens the report for it in ReportViewFragment;
 * otherwise it shows a sign-in prompt. Constants.LOGGED is read once in onCreateView to choose the
 * ViewSwitcher child and decide which listeners are set. The calendars mFromDate and mToDate are
 * shared: the date pickers opened from onTouch write them, and onClick reads them to build the
 * report URL. Both calendars start at the moment the fragment is created.
 */
package com.belrenia.headache;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.google.analytics.tracking.android.EasyTracker;
import com.fensalin.datetimepickercompat.date.DatePickerDialog;
import com.belrenia.fragment.SODAFragment;
import com.belrenia.headache.controller.MainController;
import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.core.Constants;
import com.belrenia.headache.core.Installation;

import java.util.Calendar;

/**
 * The report fragment.
 */
public class ReportFragment extends SODAFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * User is logged.
     */
    private static final int LOGGED = 0;
    
    /**
     * User is not logged.
     */
    private static final int NOT_LOGGED = 1;
    
    /**
     * Date from controller.
     */
    private EditText etFrom;
    
    /**
     * Date to controller.
     */
    private EditText etTo;
    
    /**
     * The calendar used in FROM button.
     */
    private Calendar mFromDate = Calendar.getInstance();
    
    /**
     * The calendar used in TO button.
     */
    private Calendar mToDate = Calendar.getInstance();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.report, container, false);

        // LOGGED (0) and NOT_LOGGED (1) are used as child indexes, so they must follow the order
        // of the switcher's children in the layout.
        ViewSwitcher viewSwitcher = (ViewSwitcher) view.findViewById(R.id.switcher);

        // etFrom and etTo are only assigned and given listeners in this branch, so onTouch only
        // ever runs for them when the user is logged in.
        if (Constants.LOGGED) {
            viewSwitcher.setDisplayedChild(LOGGED);

            view.findViewById(R.id.bt_report).setOnClickListener(this);

            etFrom = (EditText) view.findViewById(R.id.et_report_from);
            etFrom.setOnTouchListener(this);
            // Both fields first show today's date, because the calendars are created along with
            // the fragment.
            etFrom.setText(DateFormat.format(getString(R.string.date_format), mFromDate.getTime()));

            etTo = (EditText) view.findViewById(R.id.et_report_to);
            etTo.setOnTouchListener(this);
            etTo.setText(DateFormat.format(getString(R.string.date_format), mToDate.getTime()));
        } else {
            viewSwitcher.setDisplayedChild(NOT_LOGGED);

            view.findViewById(R.id.bt_sign_in).setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A screen view is sent on every resume, not only on the first display.
        EasyTracker.getInstance().setContext(getActivity());
        EasyTracker.getTracker().sendView("Android - Relatorio");
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.bt_sign_in:
                MainController.getInstance().replaceFragment(getActivity(), new LoginFragment(), false);
                break;
            case R.id.bt_report:
                // The device id is computed once and cached in the static field for later reports.
                if (Constants.ANDROID_ID == null) {
                    Constants.ANDROID_ID = Installation.id(getActivity());
                }

                // The query uses zero-padded year-month-day whatever the display format is. It
                // also carries the cached device id, the current user's token and the language
                // string.
                String url = String.format(
                        "https://reports.example/api/relatorio/?start=%s&end=%s&ios_id=%s&token_key=%s&l=%s",
                        DateFormat.format("yyyy-MM-dd", mFromDate.getTime()),
                        DateFormat.format("yyyy-MM-dd", mToDate.getTime()), Constants.ANDROID_ID,
                        UserController.getInstance().user.getToken(), getString(R.string.language));

                Bundle bundle = new Bundle();
                // The key "URL" must match the key ReportViewFragment reads from its arguments.
                bundle.putString("URL", url);

                Fragment fragment = new ReportViewFragment();
                fragment.setArguments(bundle);

                MainController.getInstance().replaceFragment(this, fragment);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // The cast holds because only etFrom and etTo register this listener.
        final EditText editText = (EditText) v;

        // Only ACTION_UP opens a picker, so one tap opens one dialog rather than one per DOWN or
        // MOVE event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.et_report_from:
                    DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(final DatePickerDialog dialog, final int year, final int monthOfYear,
                                final int dayOfMonth) {
                            // The picker was seeded from Calendar.MONTH, so monthOfYear is
                            // zero-based here too and can be stored directly. Reopening the picker
                            // shows the last choice.
                            mFromDate.set(Calendar.YEAR, year);
                            mFromDate.set(Calendar.MONTH, monthOfYear);
                            mFromDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            // editText is the field that was touched, captured above for this
                            // callback.
                            editText.setText(DateFormat.format(getString(R.string.date_format), mFromDate.getTime()));
                        }
                    }, mFromDate.get(Calendar.YEAR), mFromDate.get(Calendar.MONTH), mFromDate
                            .get(Calendar.DAY_OF_MONTH)).show(getFragmentManager(), "Headache");
                    break;
                case R.id.et_report_to:
                    DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(final DatePickerDialog dialog, final int year, final int monthOfYear,
                                final int dayOfMonth) {
                            mToDate.set(Calendar.YEAR, year);
                            mToDate.set(Calendar.MONTH, monthOfYear);
                            mToDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            editText.setText(DateFormat.format(getString(R.string.date_format), mToDate.getTime()));
                        }
                    }, mToDate.get(Calendar.YEAR), mToDate.get(Calendar.MONTH), mToDate.get(Calendar.DAY_OF_MONTH))
                            .show(getFragmentManager(), "Headache");
                    break;
                default:
                    break;
            }
        }

        // Returning false leaves the touch unconsumed, so the EditText still handles it normally.
        return false;
    }
}
