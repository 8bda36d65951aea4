/*
 * Lets a user ask for a password reset by entering an e-mail address. While shown, the screen uses
 * the activity's left toolbar icon as a back button and hands it back to the main activity in
 * onDestroyView. Pressing send shows a progress dialog and runs ForgotPwdRequest off the main
 * thread. Its onPostExecute posts code 1 for success or 0 for failure to mHandler, and
 * handleMessage turns that code into an alert. On attach, a disclaimer dialog is also shown until
 * the user agrees to it.
 */
package com.belrenia.headache;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.ImageView;

import com.belrenia.fragment.SODAFragment;
import com.belrenia.headache.controller.MainController;
import com.belrenia.headache.controller.UserController;
import com.belrenia.view.alert.AlertUtil;

public class ForgotPwdFragment extends SODAFragment implements View.OnClickListener {

    private ImageView ivBack;
    private EditText etEmail;
    private IncomingHandler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHandler = new IncomingHandler(this);
        View view = inflater.inflate(R.layout.forgot_pwd, container, false);

        // The icon is looked up in the activity, not in this fragment's layout, so it outlives
        // this view and must be put back in onDestroyView.
        ivBack = (ImageView) getActivity().findViewById(R.id.iv_menu_left);
        ivBack.setImageResource(R.drawable.ic_back);
        ivBack.setOnClickListener(this);

        etEmail = (EditText) view.findViewById(R.id.et_email_forgot);
        view.findViewById(R.id.bt_send).setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);

        // On first run the disclaimer must be accepted; disagreeing closes the activity
        if (pref.getBoolean("first_run", true)) {
            new AlertDialog.Builder(activity).setTitle(R.string.disclaimer)
                    .setMessage(R.string.disclaimer_msg)
                    .setPositiveButton(R.string.disagree, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    })
                    .setNegativeButton(R.string.agree, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only agreeing clears the flag, so a dialog that is closed any other
                            // way appears again on the next attach.
                            pref.edit().putBoolean("first_run", false).commit();

                            dialog.dismiss();
                        }
                    })
                    .show();

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Restores the menu icon and the main activity's listener that onCreateView replaced.
        ivBack.setImageResource(R.drawable.ic_menu);
        ivBack.setOnClickListener(MainController.getInstance().getMainActivity());
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, before the case is chosen.
        hideKeyboard(v);

        switch (v.getId()) {
            case R.id.iv_menu_left:
                getFragmentManager().popBackStack();
                break;
            case R.id.bt_send:
                AlertUtil.showProgressDialog(R.string.sending, getActivity());
                new ForgotPwdRequest().execute();
                break;
            default:
                break;
        }

    }

    private class ForgotPwdRequest extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = null;

            try {
                // Any exception from the request is logged and turned into false, so the screen
                // reports failure rather than crashing the task.
                result = UserController.getInstance().forgotPwd(etEmail.getText().toString());
            } catch (Exception e) {
                Log.e("Headache", e.getMessage(), e);
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Maps the outcome to the codes handleMessage switches on: 1 for success, 0 for
            // failure.
            if (result) {
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(0);
            }
        }

    }

    @Override
    public void handleMessage(Message msg) {
        // The progress dialog opened in onClick is closed for every code, including unknown ones.
        AlertUtil.hideProgressDialog();

        switch (msg.what) {
            case 0:
                AlertUtil.showAlertDialog(R.string.warning, R.string.forgot_pwd_fail, android.R.drawable.ic_dialog_info, false, this);
                break;
            case 1:
                AlertUtil.showAlertDialog(R.string.success, R.string.forgot_pwd_success, android.R.drawable.ic_dialog_info, false, this);
                // On success the screen is also popped, returning to the previous fragment after
                // the success alert is requested.
                getFragmentManager().popBackStack();
                break;

            default:
                break;
        }
    }

}
