/*
 * Edits the notes text of the headache held in HeadacheController, borrowing the activity's save
 * button and left icon while shown. Save trims the text, stores it on that shared headache and
 * pops the back stack, so the form that opened this screen picks it up when it saves. Back pops
 * without storing anything. onDestroyView clears the save listener and returns the left icon to
 * the menu image with the main activity as its listener.
 */
package com.belrenia.headache;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrenia.fragment.SODAFragment;
import com.belrenia.headache.controller.HeadacheController;
import com.belrenia.headache.controller.MainController;
import com.belrenia.headache.model.Headache;

public class NotesFragment extends SODAFragment implements View.OnClickListener
{
	private EditText etNotes;
	private ImageView ivBack;
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
							 ViewGroup container, 
							 Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.input_notes, container, false);
		
		etNotes = (EditText)v.findViewById(R.id.et_notes);
		
		Headache headache = HeadacheController.getInstance().headache;
		// Null notes leave the field empty, so a headache with no notes opens a blank editor.
		if(headache.getNotes() != null)
			etNotes.setText(headache.getNotes());
		
		getActivity().findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.iv_save).setOnClickListener(this);
		
		ivBack = (ImageView)getActivity().findViewById(R.id.iv_menu_left);
		ivBack.setImageResource(R.drawable.ic_back);
		ivBack.setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onClick(View v)
	{
		// Called before the switch, so it runs for both back and save.
		hideKeyboard(v);
		
		switch (v.getId())
		{
			case R.id.iv_menu_left:
			{
				getFragmentManager().popBackStack();
				
				break;
			}
			case R.id.iv_save:
			{
				HeadacheController.getInstance().headache.setNotes(etNotes.getText().toString().trim());
				
				Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_LONG).show();
				
				getFragmentManager().popBackStack();
				
				break;
			}
		}
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		getActivity().findViewById(R.id.iv_save).setOnClickListener(null);
		ivBack.setImageResource(R.drawable.ic_menu);
		ivBack.setOnClickListener(MainController.getInstance().getMainActivity());
	}
}
