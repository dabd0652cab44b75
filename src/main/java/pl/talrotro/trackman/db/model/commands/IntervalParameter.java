/*
 * Describes an interval command parameter with min, max, default and step, built by fromDto or by
 * Builder. The public constructor starts with max 7200 and step 1, and min and default at 0.
 * fromDto then applies GTE, LTE, DEFAULT and STEP constraints in order, so later duplicates
 * overwrite earlier ones, and finally raises the default to min. The Builder path sets min, max
 * and default directly, fixes step at 1 and leaves the default unadjusted.
 */
package pl.talrotro.trackman.db.model.commands;

import android.util.Log;

import pl.talrotro.trackman.sync.dtos.CommandParameterDto;
import pl.talrotro.trackman.sync.dtos.ParamConstraintDto;

public class IntervalParameter extends CommandParameter  {
    private int min, max, defaultValue, step;

    private IntervalParameter(Builder builder) {
        super(builder.id, builder.name, builder.description);
        min = builder.min;
        max = builder.max;
        defaultValue = builder.defaultValue;
        // Builder carries no step, so step is always 1 on this path.
        this.step = 1;
    }

    public IntervalParameter(long id, String name, String description) {
        super(id, name, description);
        this.max = 7200;       //2 hours
        this.step = 1;  //1 second
    }


    public int getMin() { return min; }

    public int getMax() {
        return max;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public int getStep() {
        return step;
    }


    public static IntervalParameter fromDto(CommandParameterDto commandParameterDto) {
        IntervalParameter commandParameter = new IntervalParameter(commandParameterDto.getId(), commandParameterDto.getParameterName(), commandParameterDto.getDescription());
        for (ParamConstraintDto paramConstraintDto : commandParameterDto.getConstraints()) {
            // A constraint whose type is null is logged and skipped.
            if (paramConstraintDto.getConstraintType() == null) {
                Log.w(IntervalParameter.class.getSimpleName(), "Unknown constraint type");
                continue;
            }
            switch (paramConstraintDto.getConstraintType()) {
                case GTE:
                    // Integer.parseInt throws NumberFormatException out of fromDto for a
                    // non-numeric value; the other cases behave the same.
                    commandParameter.min = Integer.parseInt(paramConstraintDto.getConstraintValue());
                    break;
                case LTE:
                    commandParameter.max = Integer.parseInt(paramConstraintDto.getConstraintValue());
                    break;
                case DEFAULT:
                    commandParameter.defaultValue = Integer.parseInt(paramConstraintDto.getConstraintValue());
                    break;
                case STEP:
                    // Replaces the constructor's step of 1 with the parsed value as it is, with no
                    // lower bound applied afterwards.
                    commandParameter.step = Integer.parseInt(paramConstraintDto.getConstraintValue());
                    break;
                default:
                    break;
            }
        }

        // For example, GTE 30 with no DEFAULT raises the default from 0 to 30. Max plays no part
        // in this check.
        if (commandParameter.defaultValue < commandParameter.min) {
            commandParameter.defaultValue = commandParameter.min;
        }
        return commandParameter;
    }

    /**
     * Without a max call, max stays 0 here, unlike the 7200 the public constructor sets.
     */
    public final static class Builder {
        private long id;
        private String name;
        private String description;
        private int min;
        private int max;
        private int defaultValue;

        public Builder() {
        }

        public Builder id(long id) {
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

        public IntervalParameter build() {
            return new IntervalParameter(this);
        }
    }

}
