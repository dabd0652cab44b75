/*
 * Serializable, getter-only record of one command parameter: its id, name, value kind, description
 * and the list of ParamConstraintDto limits on its value.
 */
package pl.talrotro.trackman.sync.dtos;

import java.io.Serializable;
import java.util.List;

public class CommandParameterDto implements Serializable {
    private long id;
    private String parameterName;
    private ValueType valueType;
    private String description;
    private List<ParamConstraintDto> constraints;

    /**
     * The three kinds of parameter value. The constant names are lowercase, and Enum.valueOf
     * matches names exactly, so any text mapped onto them must match that case.
     */
    public enum ValueType{
        integer,
        interval,
        string
    }

    public long getId() {
        return id;
    }

    public String getParameterName() {
        return parameterName;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public String getDescription() {
        return description;
    }

    public List<ParamConstraintDto> getConstraints() {
        return constraints;
    }
}
