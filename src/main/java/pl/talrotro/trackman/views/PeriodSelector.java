/*
 * Selects a time window within one day. A date picker gives the day and a two-thumb slider gives
 * the start and end times in quarter-hours, from 0 to 96. Setting the start or end turns a Date
 * into a day of year and a quarter, then moves the slider and, for the start, the picker. Reading
 * them back formats the picked date and quarter as text and parses that text into a Date.
 */
package pl.talrotro.trackman.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.apptik.widget.MultiSlider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pl.talrotro.trackman.R;

public class PeriodSelector extends FrameLayout implements IPeriodSelector {
    private DatePicker historyOldPicker;
    private TextView hoursSelectorLbl;
    private MultiSlider hoursSelector;

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    /**
     * A scratch calendar shared by setStart and setEnd; updateDatePicker reads the month and day
     * from it.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Day of year of the last start and end passed in, used only to tell whether the end falls on
     * another day.
     */
    private int startDay;
    private int endDay;
    private int quarterLeft, quarterRight;

    public PeriodSelector(Context context) {
        super(context);
        init(context);
    }

    public PeriodSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PeriodSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.custom_period_selector, this, true);

        historyOldPicker = (DatePicker) findViewById(R.id.history_old_picker);
        hoursSelectorLbl = (TextView) findViewById(R.id.hours_selector_lbl);
        hoursSelector = (MultiSlider) findViewById(R.id.hours_selector);
        hoursSelector.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb,
                                       int thumbIndex, int value) {
                // Thumb 0 is the start and thumb 1 is the end; the label is rebuilt from both on
                // every move.
                if (thumbIndex == 0)
                    quarterLeft = value;
                else
                    quarterRight = value;
                hoursSelectorLbl.setText(context
                        .getString(R.string.lbl_map_history_settings_format,
                                quarterToString(quarterLeft),
                                quarterToString(quarterRight)));
            }
        });
    }

    @Override
    public Date getStart() {
        return getDate(quarterLeft);
    }

    @Override
    public void setStart(Date time) {
        calendar.setTime(time);
        startDay = calendar.get(Calendar.DAY_OF_YEAR);
        quarterLeft = getQuarter(calendar);
        updateHoursSelector();
        // Only the start moves the picker, so the date shown is the start's day.
        updateDatePicker(calendar);
    }

    @Override
    public Date getEnd() {
        return getDate(quarterRight);
    }

    @Override
    public void setEnd(Date time) {
        calendar.setTime(time);
        endDay = calendar.get(Calendar.DAY_OF_YEAR);
        quarterRight = getQuarter(calendar);
        // Compares against the startDay stored by the latest setStart, so set the start first for
        // the comparison to use the new day.
        updateHoursSelector();
    }

    @Override
    public void setMinDate(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        // Moves the limit to the very start of its day, so that day itself stays selectable.
        cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));
        historyOldPicker.setMinDate(0L);
        historyOldPicker.setMinDate(cal.getTimeInMillis());
    }

    @Override
    public void setMaxDate(long date) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        // Moves the limit to 23:59:59.999 of its day, so the whole day stays selectable.
        cal.set(Calendar.HOUR_OF_DAY, cal.getMaximum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getMaximum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMaximum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMaximum(Calendar.MILLISECOND));
        historyOldPicker.setMaxDate(cal.getTimeInMillis());
    }

    private void updateDatePicker(Calendar ts) {
        final int year = ts.get(Calendar.YEAR);
        // Only the year comes from ts, while the month and day come from this.calendar; these are
        // the same object in the only caller, setStart.
        final int month = this.calendar.get(Calendar.MONTH);
        final int dayOfMonth = this.calendar.get(Calendar.DAY_OF_MONTH);
        historyOldPicker.updateDate(year, month, dayOfMonth);
    }

    private Date getDate(int quarter) {
        try {
            // DatePicker months are zero-based, hence the +1: month index 2 is written as 03, and
            // quarter 37 then adds " 09:15".
            final String dateStr = String.format(Locale.US, "%04d/%02d/%02d",
                    historyOldPicker.getYear(),
                    historyOldPicker.getMonth() + 1,
                    historyOldPicker.getDayOfMonth());
            return sdf.parse(dateStr + " " + quarterToString(quarter));
        } catch (ParseException e) {
            throw new RuntimeException(e); //nie powinno się nigdy zdarzyć
        }
    }

    private void updateHoursSelector() {
        // When the end falls on another day (the next midnight, on 31 Dec too), the end thumb goes
        // to 24:00, the end of the chosen day.
        if (startDay != endDay) {
            quarterRight = 24 * 4;
        }

        hoursSelector.getThumb(0).setValue(quarterLeft);
        hoursSelector.getThumb(1).setValue(quarterRight);

        hoursSelectorLbl.setText(getContext().
                                        getString(R.string.lbl_map_history_settings_format,
                                                  quarterToString(quarterLeft),
                                                  quarterToString(quarterRight)));
    }

    private int getQuarter(Calendar calendar) {
        // Rounds down to the quarter: 14:40 gives 14 * 4 + 40 / 15 = 56 + 2 = 58.
        return calendar.get(Calendar.HOUR_OF_DAY) * 4 +
                calendar.get(Calendar.MINUTE) / 15;
    }

    private String quarterToString(int quarter) {
        // Quarter 37 gives 37 / 4 = 9 hours and 37 % 4 * 15 = 15 minutes, so "09:15"; quarter 96
        // gives "24:00".
        return String.format(Locale.US, "%02d:%02d", quarter / 4, quarter % 4 * 15);
    }
}
