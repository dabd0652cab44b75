/*
 * Describes a text command parameter: length bounds, an Android input type for the entry field,
 * and a default string. fromDto starts from 0 to 64 characters, plain text input and an empty
 * default. It then applies MIN_LENGTH, MAX_LENGTH, INPUT_METHOD and DEFAULT constraints in order;
 * later duplicates win and other types are ignored. toInputMethod turns the INPUT_METHOD value
 * into InputType flags.
 */
package pl.talrotro.trackman.db.model.commands;

import android.text.InputType;

import pl.talrotro.trackman.sync.dtos.CommandParameterDto;
import pl.talrotro.trackman.sync.dtos.ParamConstraintDto;

public class StringParameter extends CommandParameter {
    /**
     * These starting values remain whenever the DTO lacks the matching constraint.
     */
    private int minLength = 0;
    private int maxLength = 64;
    private int inputType = InputType.TYPE_CLASS_TEXT;
    private String defaultValue = "";

    protected StringParameter(long id, String name, String description) {
        super(id, name, description);
    }

    public static StringParameter fromDto(CommandParameterDto paramDto) {
        StringParameter commandParameter = new StringParameter(paramDto.getId(), paramDto.getParameterName(), paramDto.getDescription());
        for (ParamConstraintDto constraint : paramDto.getConstraints()) {
            // skip unknown constraint types
            if (constraint.getConstraintType() == null) {
                continue;
            }
            switch (constraint.getConstraintType()) {
                case MIN_LENGTH:
                    // Integer.parseInt throws NumberFormatException out of fromDto for a
                    // non-numeric length; MAX_LENGTH behaves the same.
                    commandParameter.minLength = Integer.parseInt(constraint.getConstraintValue());
                    break;
                case MAX_LENGTH:
                    commandParameter.maxLength = Integer.parseInt(constraint.getConstraintValue());
                    break;
                case INPUT_METHOD:
                    commandParameter.inputType = toInputMethod(constraint.getConstraintValue());
                    break;
                case DEFAULT:
                    // Stored as the raw constraint text, without comparing it to the length
                    // bounds.
                    commandParameter.defaultValue = constraint.getConstraintValue();
                    break;
                default:
                    break;
            }
        }
        return commandParameter;
    }

    /**
     * Matches case-insensitively. Any other value, including null, gives plain text. The email
     * case is text of the email address variation.
     */
    public static int toInputMethod(String inputType) {
        if ("phone".equalsIgnoreCase(inputType)) {
            return InputType.TYPE_CLASS_PHONE;
        }
        if ("email".equalsIgnoreCase(inputType)) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        }
        return InputType.TYPE_CLASS_TEXT;
    }

    public int getInputType() {
        return inputType;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
