/*
 * A single-method hook; implementations receive each DayView after its date and text are set.
 */
package cyvora.com.stacktips.view;

/**
 * Styles one day cell of CustomCalendarView; run on every cell each time the month is laid out.
 */
public interface DayDecorator {
    void decorate(DayView dayView);
}
