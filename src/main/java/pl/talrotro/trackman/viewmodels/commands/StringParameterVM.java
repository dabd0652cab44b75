/*
 * Holds the text typed for a string parameter, starting from its default, and checks its length
 * against the parameter's limits.
 */
package pl.talrotro.trackman.viewmodels.commands;

import android.databinding.BaseObservable;
import android.util.Log;

import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.commands.StringParameter;

public class StringParameterVM extends BaseObservable {
    private final StringParameter parameter;
    private String value = "";

    public StringParameterVM(StringParameter parameter) {
        this.parameter = parameter;
        this.value = parameter.getDefaultValue();
    }

    public int getInputType() {
        return parameter.getInputType();
    }

    public String getDescription() {
        return Configuration.getResources().getMessage(parameter.getDescription());
    }

    public String getValue() {
        return value;
    }

    /**
     * Stores the text without notifying bound views.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public boolean validate() {
        Log.d("StringParameterVM", "minLength:" + parameter.getMinLength());
        Log.d("StringParameterVM", "currentLength:" + value.length());
        // Both limits are inclusive: with minLength 3 and maxLength 8, lengths 3 through 8 pass
        // and lengths 2 or 9 fail.
        return parameter.getMinLength() <= value.length()
                && parameter.getMaxLength() >= value.length();
    }
}
