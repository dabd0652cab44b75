// Stand-in for android.databinding.adapters.TextViewBindingAdapter (data-binding runtime): android:text, one-way and
// two-way, and android:textSize.
package android.databinding.adapters;

import android.databinding.InverseBindingListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.TextView;

public class TextViewBindingAdapter {
    /**
     * Text with the characters already shown (null counts as none) is not set again, so the cursor stays and a
     * two-way binding does not go round again.
     */
    public static void setText(TextView view, CharSequence text) {
        if (!TextUtils.equals(view.getText(), text == null ? "" : text)) {
            view.setText(text);
        }
    }

    public static String getTextString(TextView view) {
        return view.getText().toString();
    }

    /**
     * The size is in pixels.
     */
    public static void setTextSize(TextView view, float size) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Each edit is written back through textWritten. The generated bindings call this once per view, on their
     * first full bind, and bind none of the text events, so the first three are always null here.
     */
    public static void setTextWatcher(TextView view, BeforeTextChanged unusedBefore, OnTextChanged unusedOn,
            AfterTextChanged unusedAfter, final InverseBindingListener textWritten) {
        if (textWritten == null) {
            return;
        }
        // Each call adds one more watcher; the library replaces its earlier one and calls the
        // three event arguments too.
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int from, int removed, int added) {
            }

            @Override
            public void onTextChanged(CharSequence text, int from, int removed, int added) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                textWritten.onChange();
            }
        });
    }

    /** Only a parameter type here: the app binds no text event. */
    public interface BeforeTextChanged {
    }

    /** Only a parameter type here: the app binds no text event. */
    public interface OnTextChanged {
    }

    /** Only a parameter type here: the app binds no text event. */
    public interface AfterTextChanged {
    }
}
