/*
 * Builds a date label from a Calendar: the day of the month, the literal " de ", then the month
 * name taken from the library's string resources. Because it calls context.getString, the month
 * name comes from whichever resources the context's configuration selects.
 */
package com.belrenia.util.date;

import android.content.Context;
import android.text.format.DateFormat;

import com.belrenia.sodalibs.R;

import java.util.Calendar;

public class DateUtil {

    /**
     * For a calendar set to 5 March this returns "05 de " followed by the March resource. The year
     * is not included. A month value with no case here, such as Calendar.UNDECIMBER, leaves the
     * label ending at " de ".
     */
    public static String formatDate(Calendar calendar, Context context) {
        StringBuilder dateFormatted = new StringBuilder();

        // The "dd" pattern pads the day to two digits, so day 5 becomes "05".
        dateFormatted.append(DateFormat.format("dd", calendar));
        dateFormatted.append(" de ");
        switch (calendar.get(Calendar.MONTH)) {
            case Calendar.JANUARY:
                dateFormatted.append(context.getString(R.string.january));
                break;
            case Calendar.FEBRUARY:
                dateFormatted.append(context.getString(R.string.february));
                break;
            case Calendar.MARCH:
                dateFormatted.append(context.getString(R.string.march));
                break;
            case Calendar.APRIL:
                dateFormatted.append(context.getString(R.string.april));
                break;
            case Calendar.MAY:
                dateFormatted.append(context.getString(R.string.may));
                break;
            case Calendar.JUNE:
                dateFormatted.append(context.getString(R.string.june));
                break;
            case Calendar.JULY:
                dateFormatted.append(context.getString(R.string.july));
                break;
            case Calendar.AUGUST:
                dateFormatted.append(context.getString(R.string.august));
                break;
            case Calendar.SEPTEMBER:
                dateFormatted.append(context.getString(R.string.september));
                break;
            case Calendar.OCTOBER:
                dateFormatted.append(context.getString(R.string.october));
                break;
            case Calendar.NOVEMBER:
                dateFormatted.append(context.getString(R.string.november));
                break;
            case Calendar.DECEMBER:
                dateFormatted.append(context.getString(R.string.december));
                break;
        }

        return dateFormatted.toString();
    }
}
