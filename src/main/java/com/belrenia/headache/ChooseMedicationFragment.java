/*
 * Lists the user's saved medications so one can be picked for the alarm being edited, followed by
 * a trailing row that leads to other medications. The list is rebuilt on every resume from
 * MedicationFacade. Tapping a medication writes it into AlarmController.current and pops back to
 * the previous screen. While shown, the screen hides the activity's save button and turns the left
 * menu icon into a back button.
 */
package com.belrenia.headache;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrenia.fragment.SODAFragment;
import com.belrenia.headache.controller.AlarmController;
import com.belrenia.headache.controller.MainController;
import com.belrenia.headache.controller.UserController;
import com.belrenia.headache.db.facade.MedicationFacade;
import com.belrenia.headache.model.Medication;

import java.util.List;

public class ChooseMedicationFragment extends SODAFragment implements View.OnClickListener {


    private LayoutInflater mInflater;
    private TextView mTitle;
    private LinearLayout mContent;
    private ImageView ivBack;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Layout do fragment
        mInflater = inflater;
        View view = inflater.inflate(R.layout.choose_medications, container, false);

        mTitle = (TextView) view.findViewById(R.id.tv_label);
        mContent = (LinearLayout) view.findViewById(R.id.ll_content);

        // Other screens, such as the alarm list, make this shared button visible, so it is hidden
        // here and again on each resume.
        getActivity().findViewById(R.id.iv_save).setVisibility(View.INVISIBLE);
        ivBack = (ImageView) getActivity().findViewById(R.id.iv_menu_left);
        ivBack.setImageResource(R.drawable.ic_back);
        ivBack.setOnClickListener(this);


        mTitle.setText(R.string.medications);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().findViewById(R.id.iv_save).setVisibility(View.INVISIBLE);

        // Clearing first keeps rows from piling up, since onResume runs again whenever this screen
        // returns to the foreground.
        mContent.removeAllViews();

        List<Medication> array = MedicationFacade.listMedication(UserController.getInstance().user.getId(), getActivity());

        // Example: three medications give a top row, two middle rows and the plain trailing row;
        // none gives only the trailing row, with the bg_edit background.
        if (array != null && array.size() > 0) {
            addItemsWithEdit(array);
        } else {
            addButton(R.drawable.bg_edit);
        }


    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.iv_menu_left:
                getFragmentManager().popBackStack();
                break;
            case R.id.ll_other:
                MainController.getInstance().replaceFragment(getActivity(), new MedicationsSuggested(), true);
                break;

            // Any other clicked view is taken to be a medication row whose tag addItem set, and
            // AlarmController.current must already hold an alarm.
            default:
                AlarmController.getInstance().current.setMedication((Medication) view.getTag());
                getFragmentManager().popBackStack();
                break;
        }

    }


    /**
     * Needs at least one item, which onResume checks, because the first item always gets the top
     * background.
     */
    private void addItemsWithEdit(List<Medication> array) {
        int len = array.size();

        addItem(array.get(0), R.drawable.bg_edit_top_green);
        for (int i = 1; i < len; i++) {
            addItem(array.get(i), R.drawable.bg_edit_middle_green);
        }
        addButton();
    }


    private void addItem(Medication medication, int background) {

        // Rows are inflated without a parent and appended in list order, and the trailing arrow is
        // hidden on medication rows.
        View view = mInflater.inflate(R.layout.list_item_med, null, false);

        view.setTag(medication);
        view.setBackgroundResource(background);
        view.setOnClickListener(this);

        TextView tvLabel;
        tvLabel = (TextView) view.findViewById(R.id.tv_title);
        tvLabel.setText(medication.getTradeName());

        TextView tvSubtitle = (TextView) view.findViewById(R.id.tv_subtitle);
        tvSubtitle.setText(medication.getDose());

        view.findViewById(R.id.iv_arrow).setVisibility(View.INVISIBLE);

        mContent.addView(view);

    }

    private void addButton() {
        View view = mInflater.inflate(R.layout.list_item_other, null, false);
        view.setOnClickListener(this);


        mContent.addView(view);

    }

    private void addButton(int background) {
        View view = mInflater.inflate(R.layout.list_item_other, null, false);
        view.setBackgroundResource(background);

        view.setOnClickListener(this);


        mContent.addView(view);
    }


}
