/*
 * Wraps one stored command parameter for display and picks, by its runtime class, one of three
 * typed view models: integer, interval or string. Only the matching one is created and the other
 * two stay null, so the visibility getters let a layout show just that parameter's editor.
 * getValue and validate then delegate to whichever typed model exists.
 */
package pl.talrotro.trackman.viewmodels.commands;

import android.view.View;

import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.commands.CommandParameter;
import pl.talrotro.trackman.db.model.commands.IntegerParameter;
import pl.talrotro.trackman.db.model.commands.IntervalParameter;
import pl.talrotro.trackman.db.model.commands.StringParameter;

public class CommandParameterVM {
    private final CommandParameter parameter;
    private IntegerParameterVM integerParam;
    private IntervalParameterVM intervalParam;
    private StringParameterVM stringParam;

    public CommandParameterVM(CommandParameter parameter) {
        this.parameter = parameter;

        // The first matching class wins. A parameter of none of the three classes leaves all three
        // null, so every editor is GONE, getValue returns an empty string and validate returns
        // true.
        if (parameter instanceof IntegerParameter)
            integerParam = new IntegerParameterVM((IntegerParameter) parameter);
        else if (parameter instanceof IntervalParameter)
            intervalParam = new IntervalParameterVM((IntervalParameter) parameter);
        else if (parameter instanceof StringParameter)
            stringParam = new StringParameterVM((StringParameter) parameter);
    }

    public long getId() {
        return parameter.getId();
    }

    public String getName() {
        return parameter.getName();
    }

    public String getDescription() {
        return Configuration.getResources().getMessage(parameter.getDescription());
    }

    public int getIntegerVisibility() {
        return integerParam == null ? View.GONE : View.VISIBLE;
    }

    public IntegerParameterVM getIntegerParam() {
        return integerParam;
    }

    public int getIntervalVisibility() {
        return intervalParam == null ? View.GONE : View.VISIBLE;
    }

    public IntervalParameterVM getIntervalParam() {
        return intervalParam;
    }

    public int getStringVisibility() {
        return stringParam == null ? View.GONE : View.VISIBLE;
    }

    public StringParameterVM getStringParam() {
        return stringParam;
    }

    public String getValue() {
        if (integerParam != null)
            return integerParam.getValue();
        if (intervalParam != null)
            return intervalParam.getValue();
        if (stringParam != null)
            return stringParam.getValue();
        return "";
    }

    /**
     * Only string parameters are checked here; integer and interval parameters always pass.
     */
    public boolean validate() {
        if (stringParam != null)
            return stringParam.validate();
        return true;
    }
}
