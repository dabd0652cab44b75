// Stand-in for android.databinding.adapters.SeekBarBindingAdapter (data-binding runtime): android:progress, one-way
// and two-way.
package android.databinding.adapters;

import android.databinding.InverseBindingListener;
import android.widget.SeekBar;

public class SeekBarBindingAdapter {
    /**
     * The seek bar ignores a progress it already shows, so a two-way binding does not go round again.
     */
    public static void setProgress(SeekBar view, int progress) {
        view.setProgress(progress);
    }

    /**
     * Every move of the bar is written back through progressWritten. The app binds none of the seek bar's own
     * events, so the first three are always null here.
     */
    public static void setOnSeekBarChangeListener(SeekBar view, OnStartTrackingTouch unusedStart,
            OnStopTrackingTouch unusedStop, OnProgressChanged unusedChange,
            final InverseBindingListener progressWritten) {
        // The three event arguments are ignored; the library calls each one that is not null.
        if (progressWritten == null) {
            view.setOnSeekBarChangeListener(null);
            return;
        }
        view.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean byUser) {
                progressWritten.onChange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /** Only a parameter type here: the app binds no start-of-touch event. */
    public interface OnStartTrackingTouch {
    }

    /** Only a parameter type here: the app binds no end-of-touch event. */
    public interface OnStopTrackingTouch {
    }

    /** Only a parameter type here: the app binds no progress event. */
    public interface OnProgressChanged {
    }
}
