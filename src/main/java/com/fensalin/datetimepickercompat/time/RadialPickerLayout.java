package com.fensalin.datetimepickercompat.time;

import android.content.Context;
import android.widget.TimePicker;

/**
 * The view in which the user picks the hour and minute of a TimePickerDialog.
 */
public class RadialPickerLayout extends TimePicker {

    /**
     * Only this constructor exists, so the view is built in code and cannot be inflated from
     * layout XML.
     */
    public RadialPickerLayout(Context context) {
        super(context);
    }
}
