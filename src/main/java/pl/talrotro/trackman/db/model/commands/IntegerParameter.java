/*
 * Describes an integer command parameter with min, max, default and step. It comes either from
 * fromDto or from Builder. fromDto starts from the DTO's id, name and description and applies each
 * constraint in order, so a later duplicate of a type overwrites an earlier one. It then forces
 * step to at least 1 and lifts the default to min. The Builder path copies its four values as
 * given, with neither adjustment.
 */
package pl.talrotro.trackman.db.model.commands;

import android.util.Log;

import java.io.Serializable;

import pl.talrotro.trackman.sync.dtos.CommandParameterDto;
import pl.talrotro.trackman.sync.dtos.ParamConstraintDto;

public class IntegerParameter extends CommandParameter implements Serializable{
    /**
     * All four start at 0 when no constraint or builder value sets them.
     */
    private int min, max, defaultValue, step;

    public IntegerParameter(long id, String name, String description) {
        super(id, name, description);
    }


    private IntegerParameter(Builder builder) {
        super(builder.id, builder.name, builder.description);
        min = builder.min;
        max = builder.max;
        defaultValue = builder.defaultValue;
        step = builder.step;

    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public int getStep() {
        return step;
    }


    public static IntegerParameter fromDto(CommandParameterDto commandParameterDto) {
        IntegerParameter commandParameter = new IntegerParameter(commandParameterDto.getId(), commandParameterDto.getParameterName(), commandParameterDto.getDescription());
        for (ParamConstraintDto paramConstraintDto : commandParameterDto.getConstraints()) {
            // A constraint whose type is null is logged and skipped, and the rest are still
            // applied.
            if (paramConstraintDto.getConstraintType() == null) {
                Log.w(IntegerParameter.class.getSimpleName(), "Unknown constraint type");
                continue;
            }
            switch (paramConstraintDto.getConstraintType()) {
                case GTE:
                    // Integer.parseInt throws NumberFormatException out of fromDto for a
                    // non-numeric value. The same holds for the other three cases.
                    commandParameter.min = Integer.parseInt(paramConstraintDto.getConstraintValue());
                    break;
                case LTE:
                    commandParameter.max = Integer.parseInt(paramConstraintDto.getConstraintValue());
                    break;
                case DEFAULT:
                    commandParameter.defaultValue = Integer.parseInt(paramConstraintDto.getConstraintValue());
                    break;
                case STEP:
                    commandParameter.step = Integer.parseInt(paramConstraintDto.getConstraintValue());
                    break;
                default:
                    break;
            }
        }
        // A missing STEP constraint leaves step at 0, and a zero or negative step becomes 1, so
        // the value can always advance.
        if (commandParameter.step <= 0) {
            commandParameter.step = 1;
        }
        // For example, GTE 5 with no DEFAULT leaves the default at 0, which is raised to 5. The
        // default is not compared with max.
        if (commandParameter.defaultValue < commandParameter.min) {
            commandParameter.defaultValue = commandParameter.min;
        }
        return commandParameter;
    }

    /**
     * Collects values for the private constructor, which copies them as given without the step or
     * default adjustments fromDto makes.
     */
    public final static class Builder {
        private long id;
        private String name;
        private String description;
        private int min;
        private int max;
        private int defaultValue;
        private int step;

        public Builder() {
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder min(int min) {
            this.min = min;
            return this;
        }

        public Builder max(int max) {
            this.max = max;
            return this;
        }

        public Builder defaultValue(int defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public Builder step(int step) {
            this.step = step;
            return this;
        }

        public IntegerParameter build() {
            return new IntegerParameter(this);
        }
    }

}
