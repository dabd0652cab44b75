/*
 * Data-binding adapter that sets an EditText's error through the app:errorText layout attribute.
 */
package pl.talrotro.androidcommons.utils;

import android.databinding.BindingAdapter;
import android.widget.EditText;

public class BindingAdapters {
	@BindingAdapter("app:errorText")
	public static void setErrorMessage(EditText editText, String message) {
		editText.setError(message);
	}
}
