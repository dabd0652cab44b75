/*
 * Builds a seek bar with a text label through data binding. The inflated layout binds to a Binder
 * that holds min, max, step, the current progress and the label settings, and the view's getters
 * and setters only forward to it. The seek bar works on positions 0 to (max-min)/step, and Binder
 * converts each position to the progress value min + step*position. Observable notifications from
 * the Binder refresh the shown text and the label visibility. The progress attribute supports
 * two-way binding through getProgress and the progressAttrChanged adapter, which fires only
 * through setSbProgress, never through setProgress.
 */
package pl.talrotro.androidcommons.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.BindingAdapter;
import android.databinding.InverseBindingListener;
import android.databinding.InverseBindingMethod;
import android.databinding.InverseBindingMethods;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import pl.talrotro.androidcommons.BR;
import pl.talrotro.androidcommons.R;
import pl.talrotro.androidcommons.databinding.CustomLabeledSeekbarBinding;
import pl.talrotro.androidcommons.utils.ContextUtils;

@InverseBindingMethods(@InverseBindingMethod(
        type = LabeledSeekBar.class,
        attribute = "progress"
))
public class LabeledSeekBar extends FrameLayout {
    private static final int DEFAULT_MIN = 0;
    private static final int DEFAULT_MAX = 100;
    private static final int DEFAULT_STEP = 1;
    private static final int DEFAULT_FONT_SIZE = 14;

    /**
     * This is the generated binding for the inflated layout; it must exist before the Binder is
     * attached to it.
     */
    CustomLabeledSeekbarBinding binding;
    private Binder binder;
    
    public LabeledSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        binding = CustomLabeledSeekbarBinding.inflate(inflater, this, true);
        // The Binder is attached only after the attributes are read, because readAttributes is
        // what creates it.
        readAttributes(context, attrs);
        binding.setBinder(binder);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        int[] set = R.styleable.LabeledSeekBar;

        // Append android:textSize to the custom attributes so it can be read from the same TypedArray
        int[] attrsWithTextSize = new int[set.length+1];
        // The copy keeps the custom attribute order, so the R.styleable indexes still point at the
        // same values and textSize sits at index set.length.
        for (int i = 0; i < set.length; ++i) {
            attrsWithTextSize[i] = set[i];
        }
        attrsWithTextSize[set.length] = android.R.attr.textSize;

        TypedArray arr = context.obtainStyledAttributes(attrs, attrsWithTextSize, 0, 0);

        CharSequence minText = arr.getText(R.styleable.LabeledSeekBar_minText);
        CharSequence maxText = arr.getText(R.styleable.LabeledSeekBar_maxText);
        String valueFormat = arr.getString(R.styleable.LabeledSeekBar_valueFormat);
        int min = arr.getInt(R.styleable.LabeledSeekBar_min, DEFAULT_MIN);
        int max = arr.getInt(R.styleable.LabeledSeekBar_max, DEFAULT_MAX);
        int step = arr.getInt(R.styleable.LabeledSeekBar_step, DEFAULT_STEP);
        int labelColor = arr.getColor(R.styleable.LabeledSeekBar_labelColor, ContextCompat.getColor(context, R.color.label_fg));
        // Index set.length is the appended android:textSize; it defaults to 14sp converted to
        // pixels.
        float textSize = arr.getDimension(set.length, ContextUtils.spToPx(context, DEFAULT_FONT_SIZE));
        CharSequence labelText;
        String text = arr.getString(R.styleable.LabeledSeekBar_labelText);
        // A missing label becomes empty text, so the initial label is not null.
        if (text == null) labelText = "";
        else labelText = text;
        arr.recycle();

        // Progress starts at min.
        binder = new Binder(min, max, step, min, minText, maxText, valueFormat, labelText, labelColor, textSize);
    }

    public int getMin() {
        return binder.getMin();
    }

    public void setMin(int min) {
        binder.setMin(min);
    }

    public int getMax() {
        return binder.getMax();
    }

    public void setMax(int max) {
        binder.setMax(max);
    }

    public int getProgress() {
        return binder.getProgress();
    }

    public void setProgress(int progress) {
        binder.setProgress(progress);
    }

    public CharSequence getMinText() {
        return binder.getMinText();
    }

    public void setMinText(CharSequence minText) {
        binder.setMinText(minText);
    }

    public CharSequence getMaxText() {
        return binder.getMaxText();
    }

    public void setMaxText(CharSequence maxText) {
        binder.setMaxText(maxText);
    }

    public String getValueFormat() {
        return binder.getValueFormat();
    }

    public void setValueFormat(String valueFormat) {
        binder.setValueFormat(valueFormat);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        // Replaces any previous listener, including one installed by the data-binding adapter.
        binder.listener = listener;
    }

    /**
     * This is the observable state behind the layout; its setters notify the bindable properties
     * whose computed values depend on the changed field.
     */
    public static class Binder extends BaseObservable {
        private OnProgressChangeListener listener;

        private int min;
        private int max;
        private int step;
        private int progress;
        private CharSequence minText;
        private CharSequence maxText;
        private String valueFormat;
        private CharSequence labelText;
        private int labelColor;
        private float textSize;

        public Binder(int min, int max, int step, int progress, CharSequence minText, CharSequence maxText, String valueFormat, CharSequence labelText, int labelColor, float textSize) {
            this.min = min;
            this.max = max;
            this.step = step;
            this.progress = progress;
            this.minText = minText;
            this.maxText = maxText;
            this.valueFormat = valueFormat;
            this.labelText = labelText;
            this.labelColor = labelColor;
            this.textSize = textSize;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
            // Min and max feed the text, the visibility, the seek-bar position and the seek-bar
            // range, so every binding is refreshed; getSbMax is not @Bindable and is updated only
            // this way.
            notifyPropertyChanged(BR._all);
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
            // Refreshes every binding for the same reason as setMax.
            notifyPropertyChanged(BR._all);
        }

        public CharSequence getMinText() {
            return minText;
        }

        public void setMinText(CharSequence minText) {
            this.minText = minText;
            notifyPropertyChanged(BR.text);
            notifyPropertyChanged(BR.labelVisibility);
        }

        public CharSequence getMaxText() {
            return maxText;
        }

        public void setMaxText(CharSequence maxText) {
            this.maxText = maxText;
            notifyPropertyChanged(BR.text);
            notifyPropertyChanged(BR.labelVisibility);
        }

        public String getValueFormat() {
            return valueFormat;
        }

        public void setValueFormat(String valueFormat) {
            this.valueFormat = valueFormat;
            notifyPropertyChanged(BR.text);
        }

        public CharSequence getLabelText() {
            return labelText;
        }

        public void setLabelText(CharSequence labelText) {
            this.labelText = labelText;
        }

        public int getLabelColor() {
            return labelColor;
        }

        public void setLabelColor(int labelColor) {
            this.labelColor = labelColor;
        }

        public float getTextSize() {
            return textSize;
        }

        @Bindable
        public int getLabelVisibility() {
            // The label is hidden under the same conditions in which getText shows minText or
            // maxText rather than a number.
            if (progress == min && minText != null) return View.GONE;
            if (progress == max && maxText != null) return View.GONE;
            return View.VISIBLE;
        }

        @Bindable
        public CharSequence getText() {
            // Example: with min 0, max 100 and minText "Off", progress 0 shows "Off". Progress 100
            // with no maxText shows "100", or "100%" with valueFormat "%d%%". The format uses the
            // default locale.
            if(minText != null && progress == min) return minText;
            else if(maxText != null && progress == max) return maxText;
            // Without a value format the plain number is shown.
            else if(valueFormat == null) return Integer.toString(progress);
            else return String.format(valueFormat, progress);
        }

        public int getProgress() {
            return progress;
        }

        /**
         * This is the programmatic path: it refreshes the text, the visibility and the seek-bar
         * position but never calls the listener.
         */
        public void setProgress(int progress) {
            this.progress = progress;
            notifyPropertyChanged(BR.text);
            notifyPropertyChanged(BR.labelVisibility);
            notifyPropertyChanged(BR.sbProgress);
        }

        @Bindable
        public int getSbProgress() {
            // Example: min 10, step 5 and progress 25 give position 3. A progress between steps
            // truncates, so 27 also gives 3.
            return (progress - min) / step;
        }

        public void setSbProgress(int sbProgress) {
            // This is the inverse of getSbProgress: position 3 with min 10 and step 5 gives
            // progress 25. Progress is set before the listener runs, so an inverse binding that
            // reads getProgress gets the new value. The listener receives the position, not the
            // progress.
            progress = step * sbProgress + min;
            if (listener != null) listener.onProgressChanged(sbProgress);
            notifyPropertyChanged(BR.text);
            notifyPropertyChanged(BR.labelVisibility);
        }

        public int getSbMax() {
            // This is the seek-bar maximum. With min 10, max 22 and step 5 it is 2, so the highest
            // reachable progress is 20.
            return (max - min) / step;
        }
    }

    /**
     * Listener for progress changes made by the user through the seek bar.
     * It is not called by {@link LabeledSeekBar#setProgress(int)}.
     */
    public interface OnProgressChangeListener {
        /**
         * Called only if user changed progress.
         * @param progress new position of the seek bar
         */
        void onProgressChanged(int progress);
    }

    /**
     * With requireAll = false either attribute may be absent; an absent one arrives as null.
     */
    @BindingAdapter(value = {"onProgressChange", "progressAttrChanged"}, requireAll = false)
    public static void setProgressListener(LabeledSeekBar bar, final OnProgressChangeListener listener, final InverseBindingListener progressChange) {
        // Without two-way binding, the caller's listener, which may be null, is installed
        // directly.
        if(progressChange == null) bar.setOnProgressChangeListener(listener);
        else {
            bar.setOnProgressChangeListener(new OnProgressChangeListener() {
                @Override
                public void onProgressChanged(int progress) {
                    // The caller's listener runs before the binding is told to read the new
                    // progress back.
                    if (listener != null) listener.onProgressChanged(progress);
                    progressChange.onChange();
                }
            });
        }
    }
}
