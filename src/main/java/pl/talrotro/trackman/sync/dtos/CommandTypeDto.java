/*
 * Serializable, getter-only description of a command type: its id, name, description, SMS form,
 * warning text, parameter list and whether it goes over TCP.
 */
package pl.talrotro.trackman.sync.dtos;

import java.io.Serializable;
import java.util.List;

public class CommandTypeDto implements Serializable {
    private long id;
    private String commandName;
    private String description;
    /**
     * Boxed so that an absent value can be told apart from false; isTCP maps null to true.
     */
    private Boolean isTCP;
    private String commandSMS;
    private String warning;
    private List<CommandParameterDto> commandParameters;

    public long getId() {
        return id;
    }

    public String getCommandName() {
        return commandName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A null flag counts as TCP, so a command type with no isTCP value is treated as a TCP
     * command.
     */
    public boolean isTCP() {
        if(isTCP == null)
            return true;
        return isTCP;
    }

    public String getCommandSMS() {
        return commandSMS;
    }

    public String getWarning() {
        return warning;
    }

    public List<CommandParameterDto> getCommandParameters() {
        return commandParameters;
    }
}
