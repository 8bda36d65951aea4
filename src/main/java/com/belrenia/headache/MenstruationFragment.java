/*
 * Shows a month grid where the user marks and unmarks days, and keeps each mark both in the local
 * database and in the shared list on MenstruationController. onResume shows a progress dialog and
 * starts AsyncRequest, which loads the current user's records into that list on a background
 * thread. onPostExecute then posts a code to mHandler, and handleMessage builds the adapter from
 * that list and mMonth. The previous and next buttons move mMonth, and refreshCalendar redraws the
 * grid's days and the title from it. Tapping a day toggles its record.
 */
package com.belrenia.headache;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.belrenia.fragment.SODAFragment;
import com.belrenia.headache.adapter.MenstruationAdapter;
import com.belrenia.headache.controller.MenstruationController;
import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.facade.MenstruationFacade;
import com.belrenia.headache.model.Menstruation;
import com.belrenia.view.alert.AlertUtil;

import java.util.Calendar;

public class MenstruationFragment extends SODAFragment implements View.OnClickListener,
																  AdapterView.OnItemClickListener
{
	private IncomingHandler mHandler;
	private GridView mGridView;
	private TextView mTitle;
	/**
	 * Month on display. It is passed to each new adapter and formatted into the title as the full
	 * month name and year.
	 */
	private Calendar mMonth;
	private MenstruationAdapter mCalendarAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
								  ViewGroup container, 
								  Bundle savedInstanceState)
	{
		mHandler = new IncomingHandler(this);
		View v = inflater.inflate(R.layout.menstruation, container, false);
		mMonth = Calendar.getInstance();
		mGridView = (GridView)v.findViewById(R.id.gridview);
		mGridView.setOnItemClickListener(this);
		
		mTitle = (TextView)v.findViewById(R.id.title);
		mTitle.setText(DateFormat.format("MMMM yyyy", mMonth));
		
		v.findViewById(R.id.ib_cal_next).setOnClickListener(this);
		v.findViewById(R.id.ib_cal_previous).setOnClickListener(this);
		
		return v;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getTracker().sendView("Android - Menstruacao");
		
		AlertUtil.showProgressDialog(R.string.loading, getActivity());
		new AsyncRequest().execute();
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		   case R.id.ib_cal_previous:
		   {
				// At the first month of the year, this steps back to the last month of the
				// previous year and sets day 1; otherwise it adds -1 month. For January of year Y
				// this gives December of Y-1, day 1.
				if(mMonth.get(Calendar.MONTH) == mMonth.getActualMinimum(Calendar.MONTH))
					mMonth.set((mMonth.get(Calendar.YEAR) - 1), mMonth.getActualMaximum(Calendar.MONTH), 1);
				else
					mMonth.add(Calendar.MONTH, -1);

				refreshCalendar();
			   
			   break;
		   }
		   case R.id.ib_cal_next:
		   {
				// Mirror of the previous case: the last month wraps to the first month of the next
				// year with day 1; otherwise one month is added.
				if(mMonth.get(Calendar.MONTH) == mMonth.getActualMaximum(Calendar.MONTH))
					mMonth.set((mMonth.get(Calendar.YEAR) + 1), mMonth.getActualMinimum(Calendar.MONTH), 1);
				else
					mMonth.add(Calendar.MONTH, 1);

				refreshCalendar();			   
			   
			   break;
		   }
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A tagged cell holds the Menstruation stored for that day, so this tap unmarks it: the
		// record is flagged deleted, written again through insertMenstruation, then removed from
		// the shared list.
		if (view.getTag() != null)
		{
			Menstruation m = (Menstruation)view.getTag();
			
			view.setBackgroundResource(R.drawable.calendar_day);
			
			m.setDeleted(true);
			MenstruationFacade.insertMenstruation(m, getActivity());
			MenstruationController.getInstance().remMenstruation(m);
		}
		else
		{
			// An untagged cell gets a new record dated with the adapter's Calendar item, with its
			// id taken from the insert's return value cast to int. Setting the tag makes the next
			// tap on the same cell unmark it.
			Menstruation m = new Menstruation();
			m.setDate((Calendar)((Adapter)parent.getAdapter()).getItem(position));
			m.setId( (int)MenstruationFacade.insertMenstruation(m, getActivity()));

			view.setTag(m);
			view.setBackgroundResource(R.drawable.calendar_day_highlighted);
			
			MenstruationController.getInstance().addMenstruation(m);
		}
		
	}

	@Override
	public void handleMessage(Message msg) 
	{
		AlertUtil.hideProgressDialog();
		
		// Ignores msg.what and builds a new adapter over mMonth and the shared list for every
		// code, replacing any earlier adapter.
		mCalendarAdapter = new MenstruationAdapter(getActivity(), 
													   mMonth, 
													   MenstruationController.getInstance().menstruations);
		mGridView.setAdapter(mCalendarAdapter);
	}
	
	private void refreshCalendar()
	{
		mCalendarAdapter.refreshDays();
		mCalendarAdapter.notifyDataSetChanged();
		mTitle.setText(DateFormat.format("MMMM yyyy", mMonth));
	}
	
	private class AsyncRequest extends AsyncTask<Void, Void, Integer>
	{
		
		@Override
		protected Integer doInBackground(Void... params) 
		{
			// Result stays 0 after a successful load and becomes -1 on any exception, so
			// onPostExecute posts 3 or 0 to the handler.
			Integer result = 0;
			try
			{
				MenstruationController.getInstance().menstruations = 
						MenstruationFacade.listMenstruation(UserController.getInstance().user.getId(), getActivity());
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
