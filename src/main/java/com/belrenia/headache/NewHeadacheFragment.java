/*
 * Form for creating or editing one headache record, the object held in
 * HeadacheController.headache, which NotesFragment also writes into. onCreateView fills severity,
 * the seeked-medical box and the start and end times from that record. It also takes over the
 * activity's save button and left toolbar icon, which onDestroyView hands back to the main
 * activity. Save shows a progress dialog and runs AsyncRequest, which copies the form into the
 * record, sends it to the server unless the user id is 1, then inserts or updates it locally and
 * posts a result code. handleMessage then shows a toast and opens HistoryFragment only for code 1.
 */
package com.belrenia.headache;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.fensalin.datetimepickercompat.date.DatePickerDialog;
import com.fensalin.datetimepickercompat.time.RadialPickerLayout;
import com.fensalin.datetimepickercompat.time.TimePickerDialog;
import com.belrenia.fragment.SODAFragment;
import com.belrenia.headache.controller.HeadacheController;
import com.belrenia.headache.controller.MainController;
import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.core.Constants;
import com.belrenia.headache.db.facade.HeadacheFacade;
import com.belrenia.headache.model.Headache;
import com.belrenia.view.alert.AlertUtil;

import java.util.Calendar;
import java.util.Date;

public class NewHeadacheFragment extends SODAFragment implements View.OnClickListener,
																 SeekBar.OnSeekBarChangeListener
{
	private TextView tvStartTime;
	private TextView tvEndTime;
	private CheckBox cbSeekedMedical;
	private SeekBar sbSeverityPain;
	private TextView tvBalloon;
	/**
	 * Set to the controller's headache when the view is created, so edits made here change that
	 * shared record directly.
	 */
	private Headache headache;
	private IncomingHandler mHandler;
	private ImageView ivBack;
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
								  ViewGroup container, 
								  Bundle savedInstanceState)
	{
		mHandler = new IncomingHandler(this);
		View v = inflater.inflate(R.layout.new_headache, container, false);
		
		tvStartTime = (TextView)v.findViewById(R.id.tv_start_time);
		tvEndTime = (TextView)v.findViewById(R.id.tv_end_time);
		
		v.findViewById(R.id.rl_start_time).setOnClickListener(this);
		v.findViewById(R.id.rl_end_time).setOnClickListener(this);
		v.findViewById(R.id.rl_quality_pain).setOnClickListener(this);
		v.findViewById(R.id.rl_location_pain).setOnClickListener(this);
		v.findViewById(R.id.rl_symptoms).setOnClickListener(this);
		v.findViewById(R.id.rl_triggers).setOnClickListener(this);
		v.findViewById(R.id.rl_disability).setOnClickListener(this);
		v.findViewById(R.id.ll_notes).setOnClickListener(this);
		v.findViewById(R.id.rl_medications).setOnClickListener(this);
		
		cbSeekedMedical = (CheckBox)v.findViewById(R.id.cb_seeked_medical);
		tvBalloon = (TextView)v.findViewById(R.id.balloon);
		sbSeverityPain = (SeekBar)v.findViewById(R.id.seek);
		sbSeverityPain.setOnSeekBarChangeListener(this);
		
		// The save button and left icon belong to the activity, not to this view, so their
		// listeners and look are set here and reset in onDestroyView.
		getActivity().findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.iv_save).setOnClickListener(this);
		((Button)getActivity().findViewById(R.id.iv_save)).setText(R.string.save);
		
		ivBack = (ImageView)getActivity().findViewById(R.id.iv_menu_left);
		
		headache = HeadacheController.getInstance().headache;
		// An id above 0 means a stored record is being edited. Only then does the left icon become
		// a back arrow that pops the back stack; otherwise it keeps the listener the activity gave
		// it.
		if (HeadacheController.getInstance().headache.getId() > 0)
		{
			ivBack.setImageResource(R.drawable.ic_back);
			ivBack.setOnClickListener(this);
		}
		
		sbSeverityPain.setProgress(headache.getIntensity());
		cbSeekedMedical.setChecked(headache.isSeekedMedical());
		updateTime(tvStartTime, headache.getStartDate().getTime());
		updateTime(tvEndTime, headache.getEndDate().getTime());
		
		// The flag is written before the dialog is shown, so the not-logged warning appears only
		// once while the preference stays set, even if the dialog is dismissed without a choice.
		// It never appears while Constants.LOGGED is true.
		if(!Constants.LOGGED && !PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean("msgShown", false))
		{
			PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit().putBoolean("msgShown", true).commit();	
			showAlertDialog();
		}
		
		return v;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getTracker().sendView("Android - Dor form");
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// Restores the menu icon and the main activity as its click listener whether or not
		// onCreateView turned the icon into a back arrow, and hides the save button again.
		ivBack.setImageResource(R.drawable.ic_menu);
		ivBack.setOnClickListener(MainController.getInstance().getMainActivity());
		getActivity().findViewById(R.id.iv_save).setOnClickListener(null);
		getActivity().findViewById(R.id.iv_save).setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.iv_menu_left:
			{
				getFragmentManager().popBackStack();
				
				return;
			}
			case R.id.iv_save:
			{
				// The dialog stays up until handleMessage hides it, which happens for every result
				// code.
				AlertUtil.showProgressDialog(R.string.saving, getActivity());
				new AsyncRequest().execute();
				
				return;
			}
			case R.id.rl_start_time:
			{
				DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePickerDialog dialog, 
											  int year, 
											  int month, 
											  int day)
					{
						// The date is set and shown first and then the time picker opens, so a
						// cancelled time picker still leaves the new date in place.
						headache.getStartDate().set(Calendar.YEAR, year);
						headache.getStartDate().set(Calendar.MONTH, month);
						headache.getStartDate().set(Calendar.DAY_OF_MONTH, day);
						headache.setStartDate(headache.getStartDate());
						updateTime(tvStartTime, headache.getStartDate().getTime());
						
						TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener()
						{
							@Override
							public void onTimeSet(RadialPickerLayout view, 
													  int hourOfDay, 
													  int minute)
							{
								headache.getStartDate().set(Calendar.HOUR_OF_DAY, hourOfDay);
								headache.getStartDate().set(Calendar.MINUTE, minute);
								updateTime(tvStartTime, headache.getStartDate().getTime());
							}
						}, headache.getStartDate().get(Calendar.HOUR_OF_DAY), headache.getStartDate().get(Calendar.MINUTE), false).show(getFragmentManager(), "Headache");
					}
				}, headache.getStartDate().get(Calendar.YEAR), headache.getStartDate().get(Calendar.MONTH), headache.getStartDate().get(Calendar.DAY_OF_MONTH)).show(getFragmentManager(), "Headache");
				
				return;
			}
			case R.id.rl_end_time:
			{
				DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePickerDialog dialog, 
											  int year, 
											  int month, 
											  int day)
					{
						// Same two-step flow as the start time, with the date first and then the
						// time, applied to the end date.
						headache.getEndDate().set(Calendar.YEAR, year);
						headache.getEndDate().set(Calendar.MONTH, month);
						headache.getEndDate().set(Calendar.DAY_OF_MONTH, day);
						headache.setEndDate(headache.getEndDate());
						updateTime(tvEndTime, headache.getEndDate().getTime());
						
						TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener()
						{
							@Override
							public void onTimeSet(RadialPickerLayout view, 
													  int hourOfDay, 
													  int minute)
							{
								headache.getEndDate().set(Calendar.HOUR_OF_DAY, hourOfDay);
								headache.getEndDate().set(Calendar.MINUTE, minute);
								updateTime(tvEndTime, headache.getEndDate().getTime());
							}
						}, headache.getEndDate().get(Calendar.HOUR_OF_DAY), headache.getEndDate().get(Calendar.MINUTE), false).show(getFragmentManager(), "Headache");
					}
				}, headache.getEndDate().get(Calendar.YEAR), headache.getEndDate().get(Calendar.MONTH), headache.getEndDate().get(Calendar.DAY_OF_MONTH)).show(getFragmentManager(), "Headache");
				
				return;
			}
			case R.id.rl_quality_pain:
			{
				// Each row stores its list kind in a static field and then falls through to open
				// ListDefault; MENU_MED is not used here.
				HeadacheController.MENU_OP = HeadacheController.MENU_QUA_PAIN;
				break;
			}
			case R.id.rl_location_pain:
			{
				HeadacheController.MENU_OP = HeadacheController.MENU_LOC_PAIN;
				break;
			}
			case R.id.rl_symptoms:
			{
				HeadacheController.MENU_OP = HeadacheController.MENU_SYM;
				break;
			}
			case R.id.rl_triggers:
			{
				HeadacheController.MENU_OP = HeadacheController.MENU_TRI;
				break;
			}
			case R.id.rl_disability:
			{
				HeadacheController.MENU_OP = HeadacheController.MENU_DIS;
				break;
			}
			case R.id.rl_medications:
			{
				MainController.getInstance().replaceFragment(this, new ChooseMedicationsFragment());
				
				return;
			}
			case R.id.ll_notes:
			{
				MainController.getInstance().replaceFragment(this, new NotesFragment());
				
				return;
			}
		}
		
		// Reached by the five list rows after MENU_OP is set, and by any id not handled above; the
		// cases that return skip it.
		MainController.getInstance().replaceFragment(getActivity(), new ListDefault(), true);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, 
									  int progress,
									  boolean fromUser) 
	{
		// Copies the balloon's current params so that only the left margin changes. A progress
		// outside 0 to 9 leaves the text and position as they were.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(tvBalloon.getLayoutParams());
		
		// The shown level is progress + 1, and the balloon moves in steps of a tenth of the bar's
		// width, using integer division. For a 500 px bar at progress 6, the text is 7 followed by
		// the severe string, and the left margin is 50 * 5 = 250.
		switch (progress)
		{
			case 0:
			case 1:
			{
				tvBalloon.setText((progress + 1) + ". " + getString(R.string.mild));
				lp.setMargins((seekBar.getWidth() / 10) * 1, 0, 0, 0);
				break;
			}
			case 2:
			case 3:
			case 4:
			{
				tvBalloon.setText((progress + 1) + ". " + getString(R.string.moderate));
				lp.setMargins((seekBar.getWidth() / 10) * 3, 0, 0, 0);
				break;
			}
			case 5:
			case 6:
			case 7:
			{
				tvBalloon.setText((progress + 1) + ". " + getString(R.string.severe));
				lp.setMargins((seekBar.getWidth() / 10) * 5, 0, 0, 0);
				break;
			}
			case 8:
			case 9:
			{
				tvBalloon.setText((progress + 1) + ". " + getString(R.string.very_severe));
				lp.setMargins((seekBar.getWidth() / 10) * 7, 0, 0, 0);
				break;
			}
		}
		
		tvBalloon.setLayoutParams(lp);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		// The balloon is visible only while the thumb is dragged; onProgressChanged keeps its text
		// and position current.
		tvBalloon.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		tvBalloon.setVisibility(View.GONE);
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		AlertUtil.hideProgressDialog();
		
		switch (msg.what)
		{
			// Only code 1, a positive insert or update result, gets the toast and the move to
			// HistoryFragment. Codes 0 and 3 only close the dialog and keep the form open.
			case 1:
			{
				Toast.makeText(this.getActivity(), R.string.saved, Toast.LENGTH_LONG).show();	            					
				MainController.getInstance().replaceFragment(getActivity(), new HistoryFragment(), false, false);
				break;
			}
		}
	}
	
	private void updateTime(TextView textView, Date time)
    {
		textView.setText(DateFormat.format(getString(R.string.datetime_format), time));
	}
	
	private void showAlertDialog() 
	{   
        new AlertDialog.Builder(getActivity())
        .setTitle(R.string.warning)
        .setMessage(R.string.not_logged)
        .setPositiveButton(R.string.ignore, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
				dialog.dismiss();							                
            }
        })
        .setNegativeButton(R.string.sign_in, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
				// Sign-in opens LoginFragment in place of this screen; the ignore button only
				// closes the dialog.
				MainController.getInstance().replaceFragment(getActivity(), new LoginFragment(), false);            
            }
        })
        .create()
        .show();
    }
	
	private class AsyncRequest extends AsyncTask<Void, Void, Integer>
	{
		@Override
		protected Integer doInBackground(Void... params)
		{
			Integer result = 0;
			try
			{
				// Severity and the checkbox come from the views. The remaining fields come from
				// the controller's current headache, where sub-screens such as NotesFragment leave
				// their input.
				headache.setIntensity(sbSeverityPain.getProgress());
				headache.setNotes(HeadacheController.getInstance().headache.getNotes());
				headache.setSeekedMedical(cbSeekedMedical.isChecked());
				headache.setMedications(HeadacheController.getInstance().headache.getMedications());
				headache.setQuality(HeadacheController.getInstance().headache.getQuality());
				headache.setLocation(HeadacheController.getInstance().headache.getLocation());
				headache.setSymptoms(HeadacheController.getInstance().headache.getSymptoms());
				headache.setTriggers(HeadacheController.getInstance().headache.getTriggers());
				headache.setDisability(HeadacheController.getInstance().headache.getDisability());
				
				// User id 1 skips the server call, so such records are saved only locally and
				// their sync flag is left as it was.
				if (UserController.getInstance().user.getId() != 1)
				{
					int remoteId = HeadacheController.getInstance().send(headache);
					
					// A send result of 0 means no remote id was obtained, so sync is set false. A
					// nonzero value marks the record as synced but fills remoteId only if none was
					// stored, so an edited record keeps its first remote id.
					if (remoteId != 0)
					{
						headache.setSync(true);
						if(headache.getRemoteId() == 0)
							headache.setRemoteId(remoteId);
					}
					else
						headache.setSync(false);
				}
				
				// Id 0 means a new record, which goes through insert with the user's id; otherwise
				// the record is updated. The returned long, cast to int, is the result: a positive
				// value posts 1, 0 posts 3, and an exception gives -1, which posts 0.
				if (headache.getId() == 0)
					result = (int)HeadacheFacade.insertHeadache(UserController.getInstance().user.getId(), headache, getActivity());
				else
					result = (int)HeadacheFacade.updateHeadache(headache, getActivity());
			}
			catch (Exception e)
			{
				Log.e("Headache", e.getMessage(), e);
				result = -1;
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			if(result > 0)
				mHandler.sendEmptyMessage(1);
			else if (result == 0)
				mHandler.sendEmptyMessage(3);
			else
				mHandler.sendEmptyMessage(0);
		}
	}
}
