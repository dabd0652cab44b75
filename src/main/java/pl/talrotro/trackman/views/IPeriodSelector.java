/*
 * Lets screens read and set a start and end time, limit the dates that can be picked, and show or
 * hide the selector.
 */
package pl.talrotro.trackman.views;

import java.util.Date;

public interface IPeriodSelector {
    Date getStart();
    void setStart(Date date);

    void setEnd(Date date);
    Date getEnd();

    void setMinDate(long minDate);
    void setMaxDate(long maxDate);

    void setVisibility(int visibility);
}
