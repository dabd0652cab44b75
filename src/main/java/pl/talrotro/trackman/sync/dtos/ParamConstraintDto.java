/*
 * Serializable limit on a command parameter: a constraint Type plus its value, kept as a string
 * whatever the type.
 */
package pl.talrotro.trackman.sync.dtos;

import java.io.Serializable;

public class ParamConstraintDto implements Serializable {
    /**
     * Kinds of limit. Bounds, default, step, length limits and an input method all share one
     * string value, so callers must parse the value according to the type.
     */
    public enum Type{
        GTE,
        LTE,
        DEFAULT,
        STEP,
        MIN_LENGTH,
        MAX_LENGTH,
        INPUT_METHOD
    }
    private long id;
    private Type constraintType;
    private String constraintValue;

    public Type getConstraintType() {
        return constraintType;
    }

    public String getConstraintValue() {
        return constraintValue;
    }
}
