/*
 * Builds a month grid by rebuilding every child on each refreshCalendar call. First comes a header
 * with the month title and seven weekday labels, rotated to start at firstDayOfWeek. Then come six
 * rows of seven inflated day cells. The setters only store a value or the decorator list and never
 * redraw, so a caller must call refreshCalendar afterwards to see them. Each cell's DayView gets
 * its midnight date, its day number and any overflow colour before the decorators run in grid
 * order, so a decorator can rely on getDate and on the text already being set.
 */
package cyvora.com.stacktips.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cyvora.com.diya.R;

/**
 * A month grid: a header with the month name and the weekday labels, then six weeks of seven day
 * cells starting on the chosen first day of the week. Each DayDecorator runs on every day cell
 * whenever the month is laid out.
 */
public class CustomCalendarView extends LinearLayout {

    /**
     * Holds a Calendar day constant from 1 to 7; the modulo arithmetic in refreshCalendar assumes
     * this range.
     */
    private int firstDayOfWeek = Calendar.SUNDAY;
    private boolean showOverflowDate = true;
    /**
     * Stays null until setDecorators is called, and refreshCalendar skips decoration while it is
     * null.
     */
    private List<DayDecorator> decorators;

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // This runs before any setter can be called, so the first layout always starts on Sunday,
        // shows overflow days and has no decorators.
        refreshCalendar(Calendar.getInstance(Locale.getDefault()));
    }

    /**
     * A Calendar day constant such as Calendar.MONDAY. Applies from the next refreshCalendar.
     */
    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }

    /**
     * Whether the days of the previous and next month that fill the first and last week are
     * shown. Applies from the next refreshCalendar.
     */
    public void setShowOverflowDate(boolean showOverflowDate) {
        this.showOverflowDate = showOverflowDate;
    }

    /**
     * The list is kept, not copied, so decorators added to it later run on the next refresh.
     */
    public void setDecorators(List<DayDecorator> decorators) {
        this.decorators = decorators;
    }

    /**
     * Lays out the month of the given calendar anew and decorates every day cell.
     */
    public void refreshCalendar(Calendar calendar) {
        // Every call starts from an empty view, so repeated refreshes never stack headers or rows;
        // DayViews from an earlier refresh are detached here.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View header = inflater.inflate(R.layout.calendar_header, this, false);
        ((TextView) header.findViewById(R.id.calendarMonthTitle))
                .setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime()));
        LinearLayout weekDays = header.findViewById(R.id.calendarWeekDays);
        // Indexed by the Calendar constants, SUNDAY (1) to SATURDAY (7).
        String[] weekDayNames = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            TextView label = new TextView(getContext());
            label.setGravity(Gravity.CENTER);
            // Rotates the labels to the chosen first day. With firstDayOfWeek MONDAY (2), i=0
            // gives (1+0)%7+1 = 2 (Monday) and i=6 gives (1+6)%7+1 = 1 (Sunday).
            label.setText(weekDayNames[(firstDayOfWeek - 1 + i) % 7 + 1]);
            // Zero width with weight 1 splits the header row into seven equal columns.
            weekDays.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(header);

        // The first cell is the first day of the week on or before the 1st of the month.
        Calendar day = (Calendar) calendar.clone();
        // The clone leaves the caller's calendar unchanged. Zeroing the time fields makes each
        // cell's date the start of its day, which is the same instant CalendarUtils.isPastDay
        // compares against.
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // This is read after moving to the 1st and before stepping back, so it is the displayed
        // month even when the grid begins in the previous month.
        int month = day.get(Calendar.MONTH);
        // Steps back to the first column. If the 1st is a Wednesday (4) and weeks start on Monday
        // (2), the shift is (4-2+7)%7 = 2 days back. The +7 keeps the operand non-negative: for a
        // Sunday (1) 1st it gives (1-2+7)%7 = 6. A 1st already on firstDayOfWeek gives 0.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));

        // Six rows are always built, 42 cells, which fits any month. The widest case is a 31-day
        // month whose 1st falls in the last column, covering six rows; shorter months fill the
        // rest with days of the next month.
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int column = 0; column < 7; column++) {
                RelativeLayout cell = (RelativeLayout) inflater.inflate(R.layout.calendar_day_cell, row, false);
                // A connector links a cell to its neighbour in the row, so the first column has
                // no left one and the last column no right one.
                if (column == 0) {
                    cell.removeView(cell.findViewById(R.id.viewLeft));
                }
                if (column == 6) {
                    cell.removeView(cell.findViewById(R.id.viewRight));
                }
                DayView dayView = cell.findViewById(R.id.dayView);
                // Calendar.getTime returns a new Date, so each cell keeps its own date while day
                // moves on.
                dayView.setDate(day.getTime());
                dayView.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                // Comparing the month alone is enough because the grid covers at most three
                // consecutive months, so this also works across a year end.
                if (day.get(Calendar.MONTH) != month) {
                    dayView.setTextColor(getResources().getColor(R.color.textColorMedium));
                    if (!showOverflowDate) {
                        // INVISIBLE keeps the cell's space so the columns stay aligned; the hidden
                        // cell is still dated and decorated.
                        cell.setVisibility(INVISIBLE);
                    }
                }
                row.addView(cell);
                // Decorators run after the cell joins its row, so dayView's parent cell is already
                // placed in the grid.
                if (decorators != null) {
                    for (DayDecorator decorator : decorators) {
                        decorator.decorate(dayView);
                    }
                }
                // Calendar carries the day over month and year ends.
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            addView(row);
        }
    }
}
