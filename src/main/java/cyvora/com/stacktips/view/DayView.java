/*
 * Keeps the date a calendar cell shows next to its text. Only code in this package can set it, so
 * CustomCalendarView fills it in during a refresh and decorators read it through getDate.
 */
package cyvora.com.stacktips.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Date;

/**
 * The day number of one calendar cell, holding the date it shows. Its parent is the cell, a
 * RelativeLayout with the connectors viewLeft and viewRight (the first column has no viewLeft, the
 * last no viewRight).
 */
public class DayView extends TextView {

    /**
     * Stays null until setDate is called.
     */
    private Date date;

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Date getDate() {
        return date;
    }

    void setDate(Date date) {
        this.date = date;
    }
}
