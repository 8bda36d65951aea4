/*
 * Shows the sign-in screen and runs login as a chain of two background tasks. Tapping sign in
 * opens a progress dialog and starts LoginRequest, which authenticates the trimmed email and
 * password and stores the user locally; on success, SyncDataRequest fetches the user's
 * medications. Each task posts a code to mHandler that matches a case in handleMessage: 0 ends in
 * an auth-failure alert, 1 starts the sync, and 2 marks the session logged in, rebuilds the menu,
 * starts SyncService and opens NewHeadacheFragment. onAttach shows a disclaimer until the user
 * agrees to it.
 */
package com.belrenia.headache;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrenia.fragment.SODAFragment;
import com.belrenia.headache.controller.MainController;
import com.belrenia.headache.controller.MedicationController;
import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.core.Constants;
import com.belrenia.headache.db.facade.UserFacade;
import com.belrenia.headache.service.SyncService;
import com.belrenia.view.alert.AlertUtil;

public class LoginFragment extends SODAFragment implements View.OnClickListener {

	/**
	 * Read only when LoginRequest runs, so the text at that moment is what gets authenticated.
	 */
	private EditText etEmail, etPwd;
	/**
	 * Created in onCreateView, so both tasks can post their result codes only after the view
	 * exists.
	 */
	private IncomingHandler mHandler;

	public LoginFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mHandler = new IncomingHandler(this);

		View view = inflater.inflate(R.layout.login, container, false);
		etEmail = (EditText) view.findViewById(R.id.et_email);
		etPwd = (EditText) view.findViewById(R.id.et_pwd);

		view.findViewById(R.id.bt_sign_in).setOnClickListener(this);
		view.findViewById(R.id.bt_sign_up).setOnClickListener(this);
		view.findViewById(R.id.tv_forgot_pwd).setOnClickListener(this);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(activity);

		// first_run defaults to true when absent, so the disclaimer appears on every attach until
		// the agree button is pressed, which is the only path that writes false.
		if (pref.getBoolean("first_run", true)) {
			new AlertDialog.Builder(activity)
					.setTitle(R.string.disclaimer)
					.setMessage(R.string.disclaimer_msg)
					.setPositiveButton(R.string.disagree,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The positive button carries the disagree label and closes
									// the whole activity, leaving first_run true so the dialog
									// comes back next time.
									getActivity().finish();
								}
							})
					.setNegativeButton(R.string.agree,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// commit writes to storage synchronously, so it runs on a
									// separate thread instead of inside the click callback.
									new Thread(new Runnable() {
										@Override
										public void run() {
											pref.edit()
													.putBoolean(
															"first_run",
															false).commit();
										}
									}).start();
									dialog.dismiss();
								}
							}).show();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// A failure in either task lands here; the progress dialog opened by sign in is closed
		// before the warning appears.
		case 0:
			AlertUtil.hideProgressDialog();
			AlertUtil.showAlertDialog(R.string.warning, R.string.auth_fail,
					android.R.drawable.ic_dialog_alert, false, getActivity());
			break;
		case 1:
			// Authentication succeeded; the progress dialog stays open while the medications sync.
			new SyncDataRequest().execute();
			break;
		case 2:
			// Static flag that MainActivity reads to decide whether its login button logs out.
			Constants.LOGGED = true;
			AlertUtil.hideProgressDialog();
			MainController.getInstance().getMainActivity()
					.prepareMenuClick(true);
			getActivity().startService(
					new Intent(getActivity(), SyncService.class));
			MainController.getInstance().replaceFragment(getActivity(),
					new NewHeadacheFragment(), false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sign_up:
			MainController.getInstance().replaceFragment(getActivity(),
					new RegisterFragment(), true);
			break;
		case R.id.bt_sign_in:
			hideKeyboard(v);
			AlertUtil.showProgressDialog(R.string.auth_load, getActivity());
			new LoginRequest().execute();
			break;

		case R.id.tv_forgot_pwd:
			MainController.getInstance().replaceFragment(getActivity(),
					new ForgotPwdFragment(), true);
			break;

		default:
			break;
		}
	}

	private class LoginRequest extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean success = false;
			try {

				// Both fields are trimmed, so leading or trailing spaces never reach authenticate.
				// The user is stored only when authenticate returns true; any exception, including
				// one from insertUser, leaves success false.
				if (UserController.getInstance().authenticate(
						etEmail.getText().toString().trim(),
						etPwd.getText().toString().trim())) {

					UserFacade.insertUser(UserController.getInstance().user,
							getActivity());

					success = true;
				}

			} catch (Exception e) {
				Log.e("Headache", e.getMessage(), e);
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Code 1 chains into SyncDataRequest through handleMessage; code 0 shows the failure
			// alert.
			if (result) {
				mHandler.sendEmptyMessage(1);
			} else {
				mHandler.sendEmptyMessage(0);
			}
		}

	}

	private class SyncDataRequest extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean success = false;

			try {

				// Any exception from the medication fetch ends the login with the same failure
				// alert as a wrong password.
				MedicationController.getInstance().getMyMedications(
						getActivity());

				success = true;
			} catch (Exception e) {
				Log.e("Headache", e.getMessage(), e);
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				mHandler.sendEmptyMessage(2);
			} else {
				mHandler.sendEmptyMessage(0);
			}
		}

	}

}
