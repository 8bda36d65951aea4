/*
 * Shows a checklist of options for one headache category, chosen by the static
 * HeadacheController.MENU_OP, with items read from BaseModelFacade under a category key. Ticking a
 * row adds its BaseModel to HeadacheController and unticking removes it, so the controller keeps
 * the selection after this screen closes. The quality, location and trigger lists end with an
 * input row; text entered there is inserted under the same key and added as a new row. The symptom
 * and disability lists have no input row. The activity's left icon serves as a back button while
 * shown and is returned in onDestroyView.
 */
package com.belrenia.headache;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenia.fragment.SODAFragment;
import com.belrenia.headache.controller.HeadacheController;
import com.belrenia.headache.controller.MainController;
import com.belrenia.headache.db.facade.BaseModelFacade;
import com.belrenia.headache.model.BaseModel;

import java.util.ArrayList;

public class ListDefault extends SODAFragment implements View.OnClickListener {

    private ImageView ivBack;
    private TextView title;
    private LayoutInflater inflater;
    private LinearLayout content;
    /**
     * Root view of this fragment's layout; onClick's parameter of the same name hides this field
     * inside that method.
     */
    private View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        v = inflater.inflate(R.layout.list_default, container, false);

        ivBack = (ImageView) getActivity().findViewById(R.id.iv_menu_left);
        ivBack.setImageResource(R.drawable.ic_back);
        ivBack.setOnClickListener(this);

        title = (TextView) v.findViewById(R.id.tv_label);
        content = (LinearLayout) v.findViewById(R.id.ll_content);

        // The activity's save button has no use on this screen, so it is hidden.
        getActivity().findViewById(R.id.iv_save).setVisibility(View.INVISIBLE);

        // MENU_MED is not handled, so that value leaves the list empty; the same cases must be kept
        // in step with the insert switch in addInput.
        switch (HeadacheController.MENU_OP) {
            case HeadacheController.MENU_QUA_PAIN:
                title.setText(R.string.quality_pain);
                addItemsWithEdit(BaseModelFacade.getBaseModel("quality_pain", getActivity()));
                break;
            case HeadacheController.MENU_LOC_PAIN:
                title.setText(R.string.location_pain);
                addItemsWithEdit(BaseModelFacade.getBaseModel("location_pain", getActivity()));
                break;
            case HeadacheController.MENU_SYM:
                title.setText(R.string.symptoms);
                addItems(BaseModelFacade.getBaseModel("symptom", getActivity()));
                break;
            case HeadacheController.MENU_TRI:
                title.setText(R.string.triggers);
                addItemsWithEdit(BaseModelFacade.getBaseModel("trigger", getActivity()));
                break;
            case HeadacheController.MENU_DIS:
                title.setText(R.string.disability);
                addItems(BaseModelFacade.getBaseModel("disability", getActivity()));
                break;

            default:
                break;
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ivBack.setImageResource(R.drawable.ic_menu);
        ivBack.setOnClickListener(MainController.getInstance().getMainActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu_left:
                getFragmentManager().popBackStack();
                hideKeyboard(v);
                break;
            default:
                break;
        }
    }

    /**
     * Top and bottom rows get rounded backgrounds; one item is drawn once, as the top row, and an
     * empty list throws on get(0).
     */
    private void addItems(ArrayList<BaseModel> array) {
        int len = array.size();

        addItem(array.get(0), R.drawable.bg_edit_top_green);

        // Middle rows run from index 1 to len - 2. For example, 4 items give rows 1 and 2 the
        // middle background and row 3 the bottom one, while 2 items give no middle rows.
        for (int i = 1; i < len - 1; i++) {
            addItem(array.get(i), R.drawable.bg_edit_middle_green);
        }

        if (len > 1) {
            addItem(array.get(len - 1), R.drawable.bg_edit_bottom_green);
        }
    }

    // The last row is an input for adding a new item
    private void addItemsWithEdit(ArrayList<BaseModel> array) {
        int len = array.size();

        // Expects at least one item. Every item after the first uses the middle background,
        // because the input row below takes the bottom one; for example, 3 items give top, middle,
        // middle, then the input row.
        addItem(array.get(0), R.drawable.bg_edit_top_green);

        for (int i = 1; i < len; i++) {
            addItem(array.get(i), R.drawable.bg_edit_middle_green);
        }

        addInput();
    }

    private void addInput() {
        View view = inflater.inflate(R.layout.list_edit_checkbox, null, false);
        view.setTag(content);
        view.setBackgroundResource(R.drawable.bg_edit_bottom_green);

        EditText etInput = (EditText) view.findViewById(R.id.et_input);
        // The EditText is tagged with its own row, so the listener can remove exactly that row
        // before adding the new item.
        etInput.setTag(view);
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the GO action is handled, and it is consumed even when the text is blank;
                // in that case nothing is saved.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    hideKeyboard(v);
                    String text = v.getText().toString().trim();
                    if (!text.equals("")) {
                        long id = 0;
                        // Uses the same category keys as onCreateView; any other MENU_OP leaves id
                        // at 0 and nothing is inserted.
                        switch (HeadacheController.MENU_OP) {
                            case HeadacheController.MENU_QUA_PAIN:
                                id = BaseModelFacade.insertBaseModel("quality_pain", v.getText().toString().trim(), getActivity());
                                break;
                            case HeadacheController.MENU_LOC_PAIN:
                                id = BaseModelFacade.insertBaseModel("location_pain", v.getText().toString().trim(), getActivity());
                                break;
                            case HeadacheController.MENU_SYM:
                                id = BaseModelFacade.insertBaseModel("symptom", v.getText().toString().trim(), getActivity());
                                break;
                            case HeadacheController.MENU_TRI:
                                id = BaseModelFacade.insertBaseModel("trigger", v.getText().toString().trim(), getActivity());
                                break;
                            case HeadacheController.MENU_DIS:
                                id = BaseModelFacade.insertBaseModel("disability", v.getText().toString().trim(), getActivity());
                                break;

                            default:
                                break;
                        }

                        Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_SHORT).show();

                        // Removing the input row, adding the new item and then adding a fresh
                        // input keeps the input last, with the new item directly above it on the
                        // middle background.
                        content.removeView((View) v.getTag());
                        
                        // The long row id returned by the insert is narrowed to int for BaseModel.
                        addItem(new BaseModel((int)id, text), R.drawable.bg_edit_middle_green);

                        addInput();
                    }
                    return true;
                }
                return false;
            }

        });

        content.addView(view);
    }

    private void addItem(BaseModel obj, int background) {
        View view = inflater.inflate(R.layout.list_item_checkbox, null, false);
        // The row is tagged with its BaseModel and the checkbox with the row, so the listener can
        // get from the checkbox back to the model.
        view.setTag(obj);
        view.setBackgroundResource(background);

        TextView tvLabel = (TextView) view.findViewById(R.id.tv_label);
        tvLabel.setText(obj.getName());

        CheckBox checkbox = (CheckBox) view.findViewById(R.id.cb_checkbox);
        checkbox.setTag(view);
        boolean checked = HeadacheController.getInstance().isChecked(obj);
        // The stored state is set before the listener is attached, so restoring a ticked item does
        // not call addItem again.
        checkbox.setChecked(checked);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                View view = (View) buttonView.getTag();
                // The row's selected state follows the checkbox, both here and in the initial
                // setSelected below.
                view.setSelected(isChecked);

                if (isChecked) {
                    HeadacheController.getInstance().addItem((BaseModel) view.getTag());
                } else {
                    HeadacheController.getInstance().removeItem((BaseModel) view.getTag());
                }
            }
        });
        view.setSelected(checked);
        content.addView(view);
    }
}
