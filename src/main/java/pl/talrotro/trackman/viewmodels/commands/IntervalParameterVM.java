/*
 * Edits a duration in seconds through separate hours, minutes and seconds fields. Each setter
 * rebuilds the total from the new field and the other two current fields, clamps it to the
 * parameter's range and refreshes all three bound fields.
 */
package pl.talrotro.trackman.viewmodels.commands;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import pl.talrotro.trackman.BR;
import pl.talrotro.trackman.db.model.commands.IntervalParameter;

public class IntervalParameterVM extends BaseObservable {
    private final IntervalParameter parameter;
    private int value;

    public IntervalParameterVM(IntervalParameter parameter) {
        this.parameter = parameter;
        this.value = parameter.getDefaultValue();
    }

    public String getValue() {
        return Integer.toString(value);
    }

    public int getHoursMax() {
        return parameter.getMax() / 3600;
    }

    @Bindable
    public int getHoursValue() {
        return value / 3600;
    }

    public void setHoursValue(int hoursValue) {
        refreshValue(hoursValue, getMinutesValue(), getSecondsValue());
    }

    @Bindable
    public int getMinutesValue() {
        // Gives minutes within the hour: 3725 seconds gives 3725 / 60 = 62, then 62 % 60 = 2.
        return value / 60 % 60;
    }

    public void setMinutesValue(int minutesValue) {
        refreshValue(getHoursValue(), minutesValue, getSecondsValue());
    }

    @Bindable
    public int getSecondsValue() {
        return value % 60;
    }

    public void setSecondsValue(int secondsValue) {
        refreshValue(getHoursValue(), getMinutesValue(), secondsValue);
    }

    public int getStep() {
        return parameter.getStep();
    }

    private void refreshValue(int hours, int minutes, int seconds) {
        // Clamping can change fields other than the one edited. With max 7200, setting hours to 3
        // gives 10800, which is clamped to 7200, so hours then reads 2; this is why all three
        // fields are notified.
        value = hours * 3600 + minutes * 60 + seconds;
        if (value < parameter.getMin())
            value = parameter.getMin();
        else if (value > parameter.getMax())
            value = parameter.getMax();
        notifyPropertyChanged(BR.hoursValue);
        notifyPropertyChanged(BR.minutesValue);
        notifyPropertyChanged(BR.secondsValue);
    }
}
