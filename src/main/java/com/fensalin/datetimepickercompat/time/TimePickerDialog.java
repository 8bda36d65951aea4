/*
 * Shows a 24- or 12-hour time picker, set to the hour and minute given to newInstance, inside an
 * AlertDialog. Only the OK button reports the picked time to the callback; cancel just closes the
 * dialog.
 */
package com.fensalin.datetimepickercompat.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Time picker shown as a support DialogFragment; the listener gets the hour and minute once the
 * user sets them.
 */
public class TimePickerDialog extends DialogFragment {

    /**
     * Called once the user has set a time; hourOfDay counts from 0 to 23.
     */
    public interface OnTimeSetListener {

        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    /**
     * Set only through newInstance; these fields are the dialog's whole state.
     */
    private OnTimeSetListener mCallback;
    private int mHour;
    private int mMinute;
    private boolean mIs24HourMode;

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute,
            boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mCallback = callback;
        dialog.mHour = hourOfDay;
        dialog.mMinute = minute;
        dialog.mIs24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new picker is built each time the dialog is created, always starting from the values
        // given to newInstance.
        final RadialPickerLayout picker = new RadialPickerLayout(getActivity());
        // The clock mode is set before the hour so that the hour shows in the chosen mode.
        picker.setIs24HourView(mIs24HourMode);
        picker.setCurrentHour(mHour);
        picker.setCurrentMinute(mMinute);

        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no callback, OK closes the dialog and nothing is reported.
                        if (mCallback != null) {
                            // The picker itself goes back as the view, and the hour is taken from
                            // it as 0 to 23 whatever the display mode.
                            mCallback.onTimeSet(picker, picker.getCurrentHour(), picker.getCurrentMinute());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
