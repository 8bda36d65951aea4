package com.fensalin.datetimepickercompat.date;

/**
 * Holds the day type that DatePickerController names.
 */
public class SimpleMonthAdapter {

    /**
     * A day of the calendar.
     */
    public static class CalendarDay {
    }
}
