/*
 * Shows a NumberPicker over the values min, min+step, and so on up to max. It gives the picker
 * indices 0 to (max-min)/step and a text label for each index. bind() rebuilds the index range and
 * labels whenever min, max or step change. setValue2 and the change listener convert between a
 * real value and its index. The value2 attribute is wired for two-way data binding: the adapter's
 * listener updates the stored value first and then signals the change, so getValue2 reads back the
 * new value.
 */
package pl.talrotro.androidcommons.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BindingAdapter;
import android.databinding.InverseBindingListener;
import android.databinding.InverseBindingMethod;
import android.databinding.InverseBindingMethods;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import pl.talrotro.androidcommons.R;

@InverseBindingMethods(@InverseBindingMethod(
        type = BetterNumberPicker.class,
        attribute = "value2"))
public class BetterNumberPicker extends NumberPicker {
    /**
     * Range settings come from XML attributes; value holds the real number shown, not the picker
     * index.
     */
    private int min;
    private int max;
    private int step = 1;
    private int value;

    public BetterNumberPicker(Context context) {
        super(context);
    }

    public BetterNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        processAttributeSet(context, attrs);
    }

    public BetterNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        processAttributeSet(context, attrs);
    }

    private void processAttributeSet(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.BetterNumberPicker, 0, 0);
        min = arr.getInt(R.styleable.BetterNumberPicker_min, 0);
        max = arr.getInt(R.styleable.BetterNumberPicker_max, 1);
        step = arr.getInt(R.styleable.BetterNumberPicker_step, 1);
        // An unset value defaults to min, which maps to index 0.
        value = arr.getInt(R.styleable.BetterNumberPicker_value2, min);
        bind();
        // Keeps the picker's child views, including its text field, from taking focus.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setMinValue(0);
    }

    public void setMin(int min) {
        this.min = min;
        bind();
    }

    public void setMax(int max) {
        this.max = max;
        bind();
    }

    public void setStep(int step) {
        this.step = step;
        bind();
    }

    public int getValue2() {
        return value;
    }

    public void setValue2(int value) {
        this.value = value;
        setValue((value - min) / step);
    }

    private void bind() {
        // Step is the divisor in every index calculation below, so zero or a negative step is
        // rejected.
        if (step <= 0) throw new IllegalStateException("step must be positive");
        // The old labels go first: NumberPicker reads them for the new range and would run past
        // a shorter array.
        setDisplayedValues(null);
        // Example: min 10, max 20, step 5 gives indices 0 to 2, labelled "10", "15" and "20".
        // Integer division drops a partial last step, so max 22 gives the same three labels.
        setMaxValue((max - min) / step);
        String[] displayedValues = new String[(max - min)/step + 1];
        for (int i = 0; i <= (max - min)/step; ++i) {
            displayedValues[i] = Integer.toString(min + i * step);
        }
        setDisplayedValues(displayedValues);
        // Reapplies the stored value against the new range; for example, value 15 maps to index 1
        // in the range above.
        setValue((value - min) / step);
    }

    @BindingAdapter("value2AttrChanged")
    public static void setValueListener(final BetterNumberPicker bnp, final InverseBindingListener valueChanged) {
        bnp.setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Converts an index back to a value: index 2 with step 5 and min 10 gives 20. This
                // listener replaces any set earlier through setOnValueChangedListener.
                bnp.value = newVal * bnp.step + bnp.min;
                valueChanged.onChange();
            }
        });
    }
}
