/*
 * Runs account sign-up: signup() checks the form, then the background AsyncRequest creates the
 * account through UserController and, on success, stores the user locally. Each outcome is posted
 * as a message code to mHandler, and handleMessage acts on the same codes: 0 shows a failure
 * alert, 1 starts SyncDataRequest to load medications, and 2 starts SyncService and moves to
 * NewHeadacheFragment. The two tasks must succeed in that order before navigation happens. A
 * progress dialog opened in signup() stays up across both tasks and is hidden whenever a message
 * arrives.
 */
package com.belrenia.headache;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.belrenia.fragment.SODAFragment;
import com.belrenia.headache.controller.MainController;
import com.belrenia.headache.controller.MedicationController;
import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.facade.UserFacade;
import com.belrenia.headache.model.User;
import com.belrenia.headache.service.SyncService;
import com.belrenia.view.alert.AlertUtil;

/**
 * The registration fragment used when the user creates a new account.
 */
public class RegisterFragment extends SODAFragment implements View.OnClickListener {

    /**
     * The email controller.
     */
    private EditText etEmail;
    
    /**
     * The first name controller.
     */
    private EditText etFirstName;
    
    /**
     * The last name controller.
     */
    private EditText etLastName;
    
    /**
     * The password controller.
     */
    private EditText etPwd;
    
    /**
     * The repeated password controller.
     */
    private EditText etRPwd;
    
    /**
     * The radio group controller.
     */
    private RadioGroup rgSex;
    
    /**
     * The used handler to receive messages.
     */
    private IncomingHandler mHandler;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Created before any task can run, because both AsyncRequest and SyncDataRequest post to
        // mHandler from onPostExecute.
        mHandler = new IncomingHandler(this);
        View view = inflater.inflate(R.layout.register, container, false);

        // References kept for signup() validation and for AsyncRequest, which reads them again
        // when it builds the User.
        etEmail = ((EditText) view.findViewById(R.id.et_email));
        etFirstName = ((EditText) view.findViewById(R.id.et_first_name));
        etLastName = ((EditText) view.findViewById(R.id.et_last_name));
        etPwd = ((EditText) view.findViewById(R.id.et_pwd));
        etRPwd = ((EditText) view.findViewById(R.id.et_r_pwd));
        rgSex = ((RadioGroup) view.findViewById(R.id.rg_sex));

        // Only the sign-up button gets this listener, so onClick acts on that id alone.
        view.findViewById(R.id.bt_sign_up).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.bt_sign_up:
                signup();
                break;
            default:
                break;
        }
    }

    @Override
    public void handleMessage(final Message msg) {
        // Every code closes the progress dialog opened in signup(), so a failure in either task
        // does not leave it on screen.
        AlertUtil.hideProgressDialog();
        switch (msg.what) {
            case 0:
                AlertUtil.showAlertDialog(R.string.warning, R.string.register_fail, android.R.drawable.ic_dialog_alert,
                        false, RegisterFragment.this);
                break;
            // The account exists now, but navigation waits until the medication sync also reports
            // success with code 2.
            case 1:
                new SyncDataRequest().execute();
                break;
            case 2:
                AlertUtil.hideProgressDialog();

                getActivity().startService(new Intent(getActivity(), SyncService.class));
                
                // The back stack is cleared first, then NewHeadacheFragment is swapped in, and the
                // menu is prepared last.
                MainController.getInstance().clearBackStack(RegisterFragment.this);
                MainController.getInstance().replaceFragment(getActivity(), new NewHeadacheFragment(), false);
                MainController.getInstance().getMainActivity().prepareMenuClick(true);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a User from the trimmed form fields and asks UserController to create it with the
     * trimmed password. Only a true result leads to the local insert. Any exception is logged and
     * yields false.
     */
    private class AsyncRequest extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(final Void... params) {
            Boolean b = false;
            try {
                User user = new User();
                user.setEmail(etEmail.getText().toString().trim());
                user.setFirstName(etFirstName.getText().toString().trim());
                user.setLastName(etLastName.getText().toString().trim());
                // With no radio button checked the id is -1, so the user is stored as not male.
                user.setMale(rgSex.getCheckedRadioButtonId() == R.id.rb_male);

                boolean result = UserController.getInstance()
                        .newUser(user, etPwd.getText().toString().trim());

                if (result) {
                    // Inserts the controller's user field, not the local user object built above.
                    UserFacade.insertUser(UserController.getInstance().user, getActivity());
                }

                // Set only after the insert returns. If insertUser throws, the task reports false
                // even though newUser returned true.
                b = result;
            } catch (Exception e) {
                Log.e("Headache", e.getMessage(), e);
            }
            return b;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // Never null, because doInBackground starts b at false.
            if (result) {
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Success means getMyMedications returned without throwing; its return value is not used.
     */
    private class SyncDataRequest extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(final Void... params) {
            Boolean b = false;
            try {
                MedicationController.getInstance().getMyMedications(getActivity());

                b = true;
            } catch (Exception e) {
                Log.e("Headache", e.getMessage(), e);
            }
            return b;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            if (result) {
                mHandler.sendEmptyMessage(2);
            } else {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Validates if the user has entered all the fields in the register form
     * correctly and fires the request.
     */
    private void signup() {
        if (!etEmail
                .getText()
                .toString()
                .matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$")) {
            AlertUtil.showAlertDialog(R.string.warning, R.string.email_fail, android.R.drawable.ic_dialog_alert, false,
                    RegisterFragment.this);
        } else if (etFirstName.getText().toString().trim().length() > 0
                && etLastName.getText().toString().trim().length() > 0
                && etPwd.getText().toString().trim().length() > 0) {
            // Compared exactly, without trimming: "abc" and "abc " differ and show pwd_fail.
            if (etPwd.getText().toString().equals(etRPwd.getText().toString())) {
                // Shown before the task starts and hidden in handleMessage.
                AlertUtil.showProgressDialog(R.string.sending, getActivity());
                new AsyncRequest().execute();
            } else {
                AlertUtil.showAlertDialog(R.string.warning, R.string.pwd_fail, android.R.drawable.ic_dialog_info, false,
                        RegisterFragment.this);
            }
        } else {
            AlertUtil.showAlertDialog(R.string.warning, R.string.register_empty_fields, android.R.drawable.ic_dialog_info,
                    false, RegisterFragment.this);
        }
    }

}
