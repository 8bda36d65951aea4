/*
 * Lets the current user held by UserController change first name, last name and password. The form
 * is prefilled from that shared user, and the button checks that both password fields match before
 * an AsyncTask sends the update off the main thread. The outcome comes back as message 1 or 0
 * through the weakly held handler, and handleMessage then either reports failure or moves on to
 * the next screen.
 */
package com.belrenia.headache;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.belrenia.fragment.SODAFragment;
import com.belrenia.headache.controller.MainController;
import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.facade.UserFacade;
import com.belrenia.headache.model.User;
import com.belrenia.view.alert.AlertUtil;

public class AccountFragment extends SODAFragment implements View.OnClickListener {

    private EditText etFirstName;
    private EditText etLastName;
    private EditText etPwd;
    private EditText etRPwd;

    private IncomingHandler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Created for each new view, so the AsyncTask callbacks below post to the current fragment
        // instance.
        mHandler = new IncomingHandler(this);

        View view = inflater.inflate(R.layout.account, container, false);

        etFirstName = (EditText) view.findViewById(R.id.et_first_name);
        etLastName = (EditText) view.findViewById(R.id.et_last_name);
        etPwd = (EditText) view.findViewById(R.id.et_pwd);
        etRPwd = (EditText) view.findViewById(R.id.et_r_pwd);


        // Only the names are prefilled and both password fields start empty; this line needs
        // UserController to already hold a user.
        User user = UserController.getInstance().user;
        etFirstName.setText(user.getFirstName());
        etLastName.setText(user.getLastName());

        view.findViewById(R.id.bt_sign_up).setOnClickListener(this);

        return view;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sign_up:
                // The fields are compared untrimmed, while the password that is sent is trimmed:
                // "abc " against "abc" shows pwd_fail, though both would send "abc".
                if (etPwd.getText().toString().equals(etRPwd.getText().toString())) {
                    new AsyncRequest().execute();
                } else {
                    AlertUtil.showAlertDialog(R.string.warning,
                            R.string.pwd_fail,
                            android.R.drawable.ic_dialog_alert,
                            false,
                            AccountFragment.this);
                }
                break;
        }
    }


    /**
     * Runs on the main thread through IncomingHandler; any progress dialog is closed before either
     * outcome, and 0 means the update failed or threw.
     */
    public void handleMessage(Message msg) {
        AlertUtil.hideProgressDialog();

        switch (msg.what) {

            case 0:
                AlertUtil.showAlertDialog(R.string.warning,
                        R.string.register_fail,
                        android.R.drawable.ic_dialog_alert,
                        false,
                        AccountFragment.this);
                break;
            case 1:
                // On success the menu is prepared and, unless the user has left this screen
                // meanwhile, the user is sent to NewHeadacheFragment without adding to the back
                // stack.
                MainController.getInstance().getMainActivity().prepareMenuClick(true);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_LONG).show();
                    MainController.getInstance().replaceFragment(getActivity(), new NewHeadacheFragment(), false);
                }
                break;
        }
    }

    private class AsyncRequest extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Any exception, including one from the update call, ends as false and so becomes
            // message 0.
            Boolean ok = false;
            try {
                // The new names go to the shared user object only when the update succeeds.
                User user = new User();
                user.setFirstName(etFirstName.getText().toString().trim());
                user.setLastName(etLastName.getText().toString().trim());
                // updateUser receives the password separately from the User object, and its
                // boolean result becomes the task's result.
                ok = UserController.getInstance().updateUser(user, etPwd.getText().toString().trim());

                // Local copy is stored only after the remote update reports success, also when the
                // user has left this screen meanwhile.
                if (ok)
                    UserFacade.insertUser(UserController.getInstance().user, MainController.getInstance().getMainActivity());

            } catch (Exception e) {
                Log.e("Headache", e.getMessage(), e);
                ok = false;
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Called on the main thread; the result goes through mHandler instead of touching
            // views directly, so nothing reaches the fragment once it has been collected.
            super.onPostExecute(result);
            if (result) {
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(0);
            }
        }
    }
}
