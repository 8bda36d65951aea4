/*
 * Edits the alarm shared through AlarmController.current, creating one if none exists, and saves
 * it to the server, the local database and AlarmManager. onCreateView binds the views and takes
 * over the activity's back icon and save button. onResume refreshes the fields, because the
 * medication chooser replaces this screen and stores its pick on the same shared alarm. Save
 * starts AsyncRequest, which works off the main thread and posts 1 or 0 to the IncomingHandler;
 * handleMessage then hides the progress dialog and either confirms and pops the screen or shows an
 * alert. The time is picked in two steps: a date dialog first, then a time dialog.
 */
package com.belrenia.headache;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fensalin.datetimepickercompat.date.DatePickerDialog;
import com.fensalin.datetimepickercompat.time.RadialPickerLayout;
import com.fensalin.datetimepickercompat.time.TimePickerDialog;
import com.belrenia.fragment.SODAFragment;
import com.belrenia.headache.controller.AlarmController;
import com.belrenia.headache.controller.MainController;
import com.belrenia.headache.db.facade.AlarmFacade;
import com.belrenia.headache.model.Alarm;
import com.belrenia.headache.receiver.AlarmReceiver;
import com.belrenia.view.alert.AlertUtil;

import java.util.Calendar;
import java.util.Date;

public class CreateAlarm extends SODAFragment implements View.OnClickListener {

    private TextView tvTime;
    private TextView tvRepeat;
    private TextView tvMedication;
    private Button btStatus;
    private Button mSaveButton;
    /**
     * Same object as AlarmController.current, so every edit here changes the shared alarm
     * directly.
     */
    private Alarm mAlarm;
    private ImageView ivBack;
    /**
     * Receives the save result from AsyncRequest and passes it to handleMessage.
     */
    private SODAFragment.IncomingHandler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHandler = new SODAFragment.IncomingHandler(this);

        View view = inflater.inflate(R.layout.new_alarm, container, false);

        view.findViewById(R.id.ll_alarm_medication).setOnClickListener(this);
        view.findViewById(R.id.ll_alarm_time).setOnClickListener(this);
        view.findViewById(R.id.bt_add_med).setOnClickListener(this);
        view.findViewById(R.id.bt_rem_med).setOnClickListener(this);
        view.findViewById(R.id.bt_status).setOnClickListener(this);

        tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvRepeat = (TextView) view.findViewById(R.id.tv_qt);
        tvMedication = (TextView) view.findViewById(R.id.tv_medication);
        btStatus = (Button) view.findViewById(R.id.bt_status);

        // Keeps an alarm chosen before this screen opened (for editing) and creates a new one only
        // when none is set.
        if (AlarmController.getInstance().current == null) {
            AlarmController.getInstance().current = new Alarm();
        }

        mAlarm = AlarmController.getInstance().current;

        updateTime(tvTime, mAlarm.getDate().getTime());

        // The repeat interval is shown in hours, e.g. 8 gives "8h".
        tvRepeat.setText(new StringBuilder().append(mAlarm.getRepeat()).append("h").toString());

        btStatus.setText(mAlarm.getStatus() ? R.string.yes : R.string.no);

        ivBack = (ImageView) getActivity().findViewById(com.belrenia.headache.R.id.iv_menu_left);
        ivBack.setImageResource(R.drawable.ic_back);
        ivBack.setOnClickListener(this);

        // The save button is part of the activity's toolbar and is shared between screens, so its
        // listener is reassigned here.
        mSaveButton = (Button) getActivity().findViewById(R.id.iv_save);
        mSaveButton.setOnClickListener(this);
        mSaveButton.setVisibility(View.VISIBLE);
        mSaveButton.setText(R.string.save);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fields are filled again on return from the medication chooser, which updated the shared
        // alarm while this screen was replaced.
        updateTime(tvTime, mAlarm.getDate().getTime());

        tvRepeat.setText(new StringBuilder().append(mAlarm.getRepeat()).append("h").toString());

        btStatus.setText(mAlarm.getStatus() ? R.string.yes : R.string.no);

        // Shows "trade name - dose", or an empty label while no medication is chosen.
        tvMedication.setText((mAlarm.getMedication() != null ? String.format("%s - %s",
                mAlarm.getMedication().getTradeName(), mAlarm.getMedication().getDose()) : ""));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ivBack.setImageResource(R.drawable.ic_menu);
        ivBack.setOnClickListener(MainController.getInstance().getMainActivity());
    }

    @Override
    public void handleMessage(Message msg) {
        // Every result, success or failure, closes the progress dialog opened in onClick.
        AlertUtil.hideProgressDialog();

        switch (msg.what) {
        // What 0 is sent by AsyncRequest on failure; 3 is handled the same way.
        case 0:
        case 3:
            AlertUtil.showAlertDialog(R.string.warning, R.string.register_fail,
                    android.R.drawable.ic_dialog_alert, false, this);
            break;
        case 1:
            Toast.makeText(getActivity(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStack();
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_menu_left:
            getFragmentManager().popBackStack();
            break;
        case R.id.iv_save:
            // A medication is mandatory
            if (AlarmController.getInstance().current.getMedication() == null) {
                AlertUtil.showAlertDialog(R.string.warning, R.string.save_fail,
                        android.R.drawable.ic_dialog_alert, false, getActivity());
            } else {
                // The dialog stays open until handleMessage hides it after the background save.
                AlertUtil.showProgressDialog(R.string.saving, getActivity());

                new AsyncRequest().execute();
            }
            break;
        case R.id.bt_status:
            // Toggles the enabled flag; that flag later decides whether the system alarm is
            // scheduled or cancelled.
            if (mAlarm.getStatus()) {
                mAlarm.setStatus(false);
                btStatus.setText(R.string.no);
            } else {
                mAlarm.setStatus(true);
                btStatus.setText(R.string.yes);
            }
            break;
        case R.id.bt_add_med:
            // The interval bounds are enforced inside Alarm; the label is refreshed from its
            // resulting value.
            mAlarm.addRepeat();
            tvRepeat.setText(new StringBuilder().append(mAlarm.getRepeat()).append("h").toString());
            break;
        case R.id.bt_rem_med:
            mAlarm.remRepeat();
            tvRepeat.setText(new StringBuilder().append(mAlarm.getRepeat()).append("h").toString());
            break;

        case R.id.ll_alarm_medication:
            MainController.getInstance().replaceFragment(getActivity(), new ChooseMedicationFragment(), true);
            break;

        case R.id.ll_alarm_time:
            DatePickerDialog
                    .newInstance(new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePickerDialog dialog1, int year, int monthOfYear, int dayOfMonth) {

                            // Starts from the current moment, so the clock time stays at now until
                            // the time dialog sets it.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, year);
                            // monthOfYear goes straight into Calendar.MONTH, matching the initial
                            // month the dialog was given from the same field.
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            // The date is stored before the time dialog opens; if that dialog is
                            // dismissed, the alarm keeps the chosen date with the current time of
                            // day.
                            mAlarm.setDate(calendar);

                            TimePickerDialog dialog = TimePickerDialog.newInstance(
                                    new TimePickerDialog.OnTimeSetListener() {

                                        @Override
                                        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

                                            mAlarm.getDate().set(Calendar.HOUR_OF_DAY, hourOfDay);
                                            mAlarm.getDate().set(Calendar.MINUTE, minute);
                                            // Seconds are zeroed so the alarm fires at the start
                                            // of the chosen minute.
                                            mAlarm.getDate().set(Calendar.SECOND, 0);

                                            updateTime(tvTime, mAlarm.getDate().getTime());
                                        }
                                    }, mAlarm.getDate().get(Calendar.HOUR_OF_DAY), mAlarm.getDate().get(
                                            Calendar.MINUTE), true);

                            dialog.show(getFragmentManager(), "Headache");
                        }
                    }, mAlarm.getDate().get(Calendar.YEAR), mAlarm.getDate().get(Calendar.MONTH), mAlarm.getDate()
                            .get(Calendar.DAY_OF_MONTH)).show(getFragmentManager(), "Headache");
            break;
        }
    }

    private void updateTime(TextView textView, Date date) {
        // Adds a 12-hour clock with AM/PM to the localized date pattern, e.g. 20:30 is shown as
        // "08:30 PM".
        textView.setText(DateFormat.format(new StringBuilder().append(getString(R.string.date_format)).append(
                " hh:mm a").toString(), date));
    }

    /**
     * Saves the alarm off the main thread and reports true or false to onPostExecute.
     */
    private class AsyncRequest extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                mAlarm.setMedication(AlarmController.getInstance().current.getMedication());

                // A result of 0 counts as a failed send; the alarm is then stored locally with
                // sync set to false.
                int remoteId = AlarmController.getInstance().send(mAlarm);

                if (remoteId != 0) {
                    mAlarm.setSync(true);

                    // An existing remote id is kept, so only the first successful send assigns
                    // one.
                    if (mAlarm.getRemoteId() == 0) {
                        mAlarm.setRemoteId(remoteId);
                    }
                } else {
                    mAlarm.setSync(false);
                }

                // Id 0 means the alarm is not stored yet; the insert comes first so the new row id
                // exists before it is used as the request code below.
                if (mAlarm.getId() == 0) {
                    mAlarm.setId((int) AlarmFacade.insertAlarm(mAlarm, getActivity()));
                } else {
                    AlarmFacade.updateAlarm(mAlarm, getActivity());
                }

                // The extras carry the message, repeat, fire time and local id to AlarmReceiver
                // when the broadcast fires.
                AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(getActivity(), AlarmReceiver.class);
                intent.putExtra("ALARM_MSG", AlarmController.getInstance().current.getMedication().getTradeName());
                intent.putExtra("ALARM_REPEAT", mAlarm.getRepeat());
                intent.putExtra("ALARM_DATE", mAlarm.getDate().getTimeInMillis());
                intent.putExtra("ALARM_ID", mAlarm.getId());

                if (mAlarm.getStatus()) {
                    // Enabled and disabled paths build the same intent and request code so cancel
                    // matches the previously scheduled broadcast; an alarm set before gets the new
                    // extras.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), mAlarm.getId(), intent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                    // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
                    am.set(AlarmManager.RTC_WAKEUP, mAlarm.getDate().getTimeInMillis(), pendingIntent);
                } else {
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), mAlarm.getId(), intent,
                            PendingIntent.FLAG_ONE_SHOT);
                    am.cancel(pendingIntent);
                }

                return true;
            } catch (Exception e) {
                Log.e("Headache", e.getMessage(), e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(0);
            }
        }
    }
}
