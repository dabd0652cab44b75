package pl.talrotro.trackman.db.model.commands;

import java.io.Serializable;

import pl.talrotro.trackman.sync.dtos.CommandParameterDto;

/**
 * Parameter of a command type. The value type of the DTO picks the subclass.
 */
public abstract class CommandParameter implements Serializable {
    private final long id;
    private final String name;
    private final String description;

    protected CommandParameter(long id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    /**
     * Returns null for a value type this client does not know, so the caller drops the parameter.
     */
    public static CommandParameter fromDto(CommandParameterDto dto) {
        // This is checked first because a switch on a null enum throws NullPointerException.
        if (dto.getValueType() == null)
            return null;
        switch (dto.getValueType()) {
            case integer:
                return IntegerParameter.fromDto(dto);
            case interval:
                return IntervalParameter.fromDto(dto);
            case string:
                return StringParameter.fromDto(dto);
            // Any value type without a case above falls through to null, so a new enum constant is
            // dropped until it gets a case.
            default:
                return null;
        }
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
