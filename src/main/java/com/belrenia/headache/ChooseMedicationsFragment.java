/*
 * Shows the current user's medications as checkable rows, each with a quantity counter that is
 * visible only while its row is checked, followed by a final row that opens the medication
 * suggestion screen. onCreateView inflates the layout and turns the activity's left toolbar icon
 * into a back button; onDestroyView gives it back the menu icon and the main activity's listener.
 * onResume clears and rebuilds every row from MedicationFacade, so changes made on other screens
 * appear on return. Checked state is kept in the shared HeadacheController singleton, and the
 * checkbox and quantity buttons change the Medication objects stored as view tags.
 */
package com.belrenia.headache;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrenia.fragment.SODAFragment;
import com.belrenia.headache.controller.HeadacheController;
import com.belrenia.headache.controller.MainController;
import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.facade.MedicationFacade;
import com.belrenia.headache.model.Medication;

import java.util.List;

public class ChooseMedicationsFragment extends SODAFragment implements View.OnClickListener {

    /**
     * Row container, emptied and refilled on every onResume.
     */
    private LinearLayout mContent;
    /**
     * Kept from onCreateView so rows can be inflated later, during onResume.
     */
    private LayoutInflater mInflater;
    private ImageView ivBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.choose_medications, container, false);
        mContent = (LinearLayout) view.findViewById(R.id.ll_content);
        ((TextView) view.findViewById(R.id.tv_label)).setText(R.string.medications);

        // The icon belongs to the activity's toolbar rather than this fragment's layout, so
        // onDestroyView must restore its image and listener.
        ivBack = (ImageView) getActivity().findViewById(com.belrenia.headache.R.id.iv_menu_left);
        ivBack.setImageResource(R.drawable.ic_back);
        ivBack.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without clearing, each return to this screen would append a second copy of every row.
        mContent.removeAllViews();

        // Requires UserController to hold a user; otherwise getId() is called on null and throws.
        List<Medication> array = MedicationFacade.listMedication(UserController.getInstance().user.getId(), getActivity());

        if (array != null && array.size() > 0) {
            addItemsWithEdit(array);
        } else {
            // With a null or empty list only the "other" row is shown, using the single-piece
            // background instead of a bottom piece.
            addButton(R.drawable.bg_edit);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the activity's save button from any listener so a click no longer reaches a
        // fragment whose view is gone.
        getActivity().findViewById(R.id.iv_save).setOnClickListener(null);

        ivBack.setImageResource(R.drawable.ic_menu);
        ivBack.setOnClickListener(MainController.getInstance().getMainActivity());
    }

    @Override
    public void onClick(View v) {

        // The quantity buttons share a parent with tv_qt, so the parent is searched to find the
        // counter of the same row.
        View parent = (View) v.getParent();

        switch (v.getId()) {
        case R.id.iv_menu_left:
            getFragmentManager().popBackStack();
            break;
        case R.id.bt_add_med:
            // The tag is the row's own Medication, so the change is also seen by the checkbox
            // listener, which reads the row tag.
            Medication addMed = (Medication) v.getTag();
            addMed.addQt();
            updateMedicationQt(addMed, parent);
            break;
        case R.id.bt_rem_med:
            Medication remMed = (Medication) v.getTag();
            remMed.remQt();
            updateMedicationQt(remMed, parent);
            break;
        case R.id.ll_other:
            MainController.getInstance().replaceFragment(this, new MedicationsSuggested());
            break;
        }
    }

    private void updateMedicationQt(Medication med, View parent) {
        TextView tvRemQt = (TextView) parent.findViewById(R.id.tv_qt);
        // Builds the text from the int, e.g. quantity 2 gives "2".
        tvRemQt.setText(new StringBuilder().append(med.getQt()).toString());
    }

    /**
     * Needs at least one item, since get(0) throws on an empty list; onResume only calls this for
     * a non-empty list. Three medications give a top, two middle pieces and then the bottom
     * "other" row.
     */
    private void addItemsWithEdit(List<Medication> array) {
        final int len = array.size();

        addItem(array.get(0), R.drawable.bg_edit_top_green);

        for (int i = 1; i < len; i++) {
            addItem(array.get(i), R.drawable.bg_edit_middle_green);
        }

        addButton(R.drawable.bg_edit_bottom);
    }

    /**
     * Inflates one row and binds the medication's name, dose, checked state, quantity and
     * listeners.
     */
    private void addItem(Medication obj, int background) {
        View view = mInflater.inflate(R.layout.list_item_checkbox_qt, null, false);

        boolean checked = HeadacheController.getInstance().isChecked(obj);

        Button btAddMedication = (Button) view.findViewById(R.id.bt_add_med);
        btAddMedication.setOnClickListener(this);
        Button btRemMedication = (Button) view.findViewById(R.id.bt_rem_med);
        btRemMedication.setOnClickListener(this);

        if (checked) {
            // Swaps in the controller's stored copy, so the quantity shown and the tags set below
            // refer to the earlier selection rather than the freshly loaded object.
            obj = HeadacheController.getInstance().getItem(obj);

            TextView tvQt = (TextView) view.findViewById(R.id.tv_qt);
            tvQt.setVisibility(View.VISIBLE);
            tvQt.setText("" + obj.getQt());

            btAddMedication.setVisibility(View.VISIBLE);
            btRemMedication.setVisibility(View.VISIBLE);
        }

        view.setTag(obj);

        view.setBackgroundResource(background);

        btAddMedication.setTag(obj);
        btRemMedication.setTag(obj);

        TextView tvLabel = (TextView) view.findViewById(R.id.tv_label);
        tvLabel.setText(obj.getTradeName());

        TextView tvSubtitle = (TextView) view.findViewById(R.id.tv_subtitle);
        tvSubtitle.setText(obj.getDose());

        CheckBox checkbox = (CheckBox) view.findViewById(R.id.cb_checkbox);
        // The row is stored on the checkbox so the listener can reach the row and its Medication
        // without capturing local variables.
        checkbox.setTag(view);
        // Set before the listener is attached, so restoring a checked row does not re-add it to
        // the controller or raise its quantity.
        checkbox.setChecked(checked);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                View view = (View) buttonView.getTag();
                view.setSelected(isChecked);
                if (isChecked) {
                    // A newly checked row is added to the controller and its quantity raised by
                    // one, e.g. from 0 to 1.
                    HeadacheController.getInstance().addItem((Medication) view.getTag());

                    TextView tvQt = (TextView) view.findViewById(R.id.tv_qt);
                    tvQt.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.bt_add_med).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.bt_rem_med).setVisibility(View.VISIBLE);

                    ((Medication) view.getTag()).addQt();

                    tvQt.setText("" + ((Medication) view.getTag()).getQt());
                } else {
                    // Unchecking resets the quantity to 0, so checking the row again starts from
                    // 1.
                    HeadacheController.getInstance().removeItem((Medication) view.getTag());

                    ((Medication) view.getTag()).setQt(0);

                    // INVISIBLE rather than GONE keeps the row's layout width the same in both
                    // states.
                    view.findViewById(R.id.tv_qt).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.bt_add_med).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.bt_rem_med).setVisibility(View.INVISIBLE);
                }
            }
        });

        view.setSelected(checked);

        mContent.addView(view);

    }

    private void addButton(int background) {
        View view = mInflater.inflate(R.layout.list_item_other, null, false);
        view.setBackgroundResource(background);
        view.setOnClickListener(this);

        mContent.addView(view);
    }
}
