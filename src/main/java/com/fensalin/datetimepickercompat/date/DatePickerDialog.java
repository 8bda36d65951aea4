package com.fensalin.datetimepickercompat.date;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

/**
 * Date picker shown as a support DialogFragment; the platform's date picker dialog does the
 * picking, and the listener gets the date once the user sets it.
 */
public class DatePickerDialog extends DialogFragment {

    /**
     * Called once the user has set a date; month counts from 0, as in Calendar.
     */
    public interface OnDateSetListener {

        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Told when the selected date changes.
     */
    public interface OnDateChangedListener {

        void onDateChanged();
    }

    /**
     * These fields are not saved in arguments or state, so a fragment the system recreates has a
     * null callback and year, month and day 0.
     */
    private OnDateSetListener mCallBack;
    private int mYear;
    private int mMonth;
    private int mDay;

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear,
            int dayOfMonth) {
        // Built through a factory because a fragment needs a public no-argument constructor.
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mCallBack = callBack;
        dialog.mYear = year;
        dialog.mMonth = monthOfYear;
        dialog.mDay = dayOfMonth;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // With no listener the chosen date is dropped.
                if (mCallBack != null) {
                    mCallBack.onDateSet(DatePickerDialog.this, year, monthOfYear, dayOfMonth);
                }
            }
        }, mYear, mMonth, mDay);
    }
}
