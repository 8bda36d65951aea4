/*
 * Declares what the date picker's views need from the dialog that owns them: reporting year and
 * day choices, registering date-change listeners, and supplying the selected day, first weekday,
 * year range and vibration.
 */
package com.fensalin.datetimepickercompat.date;

/**
 * Controls using the view for the picker.
 */
interface DatePickerController {

    void onYearSelected(int year);

    void onDayOfMonthSelected(int year, int month, int day);

    void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);

    void unregisterOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);

    SimpleMonthAdapter.CalendarDay getSelectedDay();

    int getFirstDayOfWeek();

    int getMinYear();

    int getMaxYear();

    void tryVibrate();
}
