/*
 * Maps an integer parameter's min, max and step onto a zero-based seek bar and exposes the current
 * value as bindable text.
 */
package pl.talrotro.trackman.viewmodels.commands;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import pl.talrotro.trackman.BR;
import pl.talrotro.trackman.db.model.commands.IntegerParameter;

public class IntegerParameterVM extends BaseObservable {
    private final IntegerParameter parameter;
    private int value;

    public IntegerParameterVM(IntegerParameter parameter) {
        this.parameter = parameter;
        this.value = parameter.getDefaultValue();
    }

    @Bindable
    public String getValue() {
        return Integer.toString(value);
    }

    /**
     * Progress counts whole steps from min using integer division: min 5, step 10 and value 42
     * give progress 3, and setProgress(3) turns that back into 35.
     */
    public int getProgress() {
        return (value - parameter.getMin()) / parameter.getStep();
    }

    public void setProgress(int progress) {
        this.value = parameter.getStep() * progress + parameter.getMin();
        // Tells bound views that the text from getValue has changed.
        notifyPropertyChanged(BR.value);
    }

    public int getMin() {
        return parameter.getMin();
    }

    public int getMax() {
        return parameter.getMax();
    }

    public int getSeekBarMax() {
        return (parameter.getMax() - parameter.getMin()) / parameter.getStep();
    }
}
