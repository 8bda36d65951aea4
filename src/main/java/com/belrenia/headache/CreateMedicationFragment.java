/*
 * Creates or edits a medication, starting from MedicationController.current, where null means a
 * new entry. The type is picked from the R.array.types list; on save, AsyncRequest reads the
 * fields, maps the type by its first letter, contacts the server only when Constants.LOGGED is
 * set, and then inserts or updates the local database. The result goes to the IncomingHandler,
 * which pops two screens on success or shows a short toast on failure. The activity's back icon
 * and save button are taken over while this screen is shown and restored in onDestroyView.
 */
package com.belrenia.headache;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenia.fragment.SODAFragment;
import com.belrenia.headache.controller.MainController;
import com.belrenia.headache.controller.MedicationController;
import com.belrenia.headache.core.Constants;
import com.belrenia.headache.db.facade.MedicationFacade;
import com.belrenia.headache.model.Medication;
import com.belrenia.view.alert.AlertUtil;

public class CreateMedicationFragment extends SODAFragment implements View.OnClickListener {

    private EditText etTradeName;
    private EditText etGenericName;
    private EditText etDose;
    private Button btSave;
    private LinearLayout llType;
    private TextView tvType;
    private ImageView ivBack;
    /**
     * Null for a new medication until the save creates one.
     */
    private Medication mMedication;
    private SODAFragment.IncomingHandler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHandler = new SODAFragment.IncomingHandler(this);
        View view = inflater.inflate(R.layout.new_med, container, false);

        ivBack = (ImageView) getActivity().findViewById(com.belrenia.headache.R.id.iv_menu_left);
        ivBack.setImageResource(R.drawable.ic_back);
        ivBack.setOnClickListener(this);

        btSave = (Button) getActivity().findViewById(com.belrenia.headache.R.id.iv_save);
        btSave.setVisibility(View.VISIBLE);
        btSave.setOnClickListener(this);

        etTradeName = (EditText) view.findViewById(R.id.et_trade_name);
        etGenericName = (EditText) view.findViewById(R.id.et_generic_name);
        etDose = (EditText) view.findViewById(R.id.et_dose);

        tvType = (TextView) view.findViewById(R.id.tv_type);

        llType = (LinearLayout) view.findViewById(R.id.ll_type);
        llType.setOnClickListener(this);

        // try to load medication data from controller
        mMedication = MedicationController.getInstance().current;

        if (mMedication != null) {
            etTradeName.setText(mMedication.getTradeName());
            etGenericName.setText(mMedication.getGenericName());
            etDose.setText(mMedication.getDose());
            // Requires a non-null type when editing; any value other than "sintomatico" is shown
            // as prophylactic.
            if (mMedication.getType().equals("sintomatico")) {
                tvType.setText(R.string.symptomatic);
            } else {
                tvType.setText(R.string.prophylactic);
            }

            // A positive id means the medication is already stored, so the button reads "edit".
            if (mMedication.getId() > 0) {
                btSave.setText(R.string.edit);
            } else {
                btSave.setText(R.string.save);
            }
        } else {
            btSave.setText(R.string.save);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The shared save button is hidden and detached so it does nothing on the next screen.
        getActivity().findViewById(R.id.iv_save).setVisibility(View.INVISIBLE);
        getActivity().findViewById(R.id.iv_save).setOnClickListener(null);

        ivBack.setImageResource(R.drawable.ic_menu);
        ivBack.setOnClickListener(MainController.getInstance().getMainActivity());
    }

    @Override
    public void handleMessage(Message msg) {
        AlertUtil.hideProgressDialog();

        switch (msg.what) {
        case 0:
        case 3:
            // Failure only shows a toast and keeps the form open for another attempt.
            Toast.makeText(getActivity(), "OPA", Toast.LENGTH_SHORT).show();
            break;
        case 1:
            Toast.makeText(getActivity(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
            // Pop this screen and the one beneath it
            getFragmentManager().popBackStack();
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
            new AsyncRequest().execute();
            break;
        case R.id.ll_type:
            new AlertDialog.Builder(getActivity()).setTitle(R.string.type).setItems(R.array.types,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the label is stored here; the save step later maps it by its
                            // first character.
                            tvType.setText(getResources().getStringArray(R.array.types)[which]);
                        }
                    }).setCancelable(false).create().show();
            break;
        }
    }

    private class AsyncRequest extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A new Medication is created only on the first save, so saving again updates the
                // same object.
                if (mMedication == null) {
                    mMedication = new Medication();
                }

                mMedication.setTradeName(etTradeName.getText().toString().trim());
                mMedication.setGenericName(etGenericName.getText().toString().trim());
                mMedication.setDose(etDose.getText().toString().trim());
                // A label starting with 'S' becomes "sintomatico" and any other becomes
                // "profilatico"; an empty label makes charAt(0) throw, and the save fails.
                mMedication.setType((tvType.getText().charAt(0) == 'S' ? "sintomatico" : "profilatico"));

                int remoteId = 0;

                // Id 0 marks a medication not yet in the local database.
                if (mMedication.getId() == 0) {
                    if (Constants.LOGGED) {
                        // Without a login, remoteId stays 0 and only the local copy is written.
                        remoteId = MedicationController.getInstance().saveMedication(mMedication);
                        mMedication.setRemoteId(remoteId);
                    }

                    mMedication.setSync(true);

                    // The returned row id is stored so a later save takes the update branch.
                    mMedication.setId((int) MedicationFacade.insertMedication(mMedication, getActivity()));
                } else {
                    if (Constants.LOGGED) {
                        // The server update runs before the local one; if it throws, the local row
                        // is not changed.
                        MedicationController.getInstance().updateMedication(mMedication);
                    }

                    MedicationFacade.updateMedication(mMedication, getActivity());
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

            // Message 1 leads to the two pops in handleMessage; message 0 leads to the failure
            // toast.
            if (result) {
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(0);
            }
        }
    }
}
