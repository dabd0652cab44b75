/*
 * Holds one command type built from a sync DTO. fromDto copies the id, name, description, TCP
 * flag, SMS text and warning, and converts each parameter DTO through CommandParameter.fromDto.
 * The readable name is not taken from the DTO; getReadableName looks it up in the app resources on
 * first use and keeps it.
 */
package pl.talrotro.trackman.db.model.commands;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.sync.dtos.CommandParameterDto;
import pl.talrotro.trackman.sync.dtos.CommandTypeDto;

public class CommandType implements Serializable {
    private long id;
    private String name;
    private String readableName;
    private String description;
    /**
     * Starts true, but fromDto overwrites it with the DTO's flag.
     */
    private boolean isTCP = true;
    private String commandSMS;
    private String warning;
    private List<CommandParameter> parameters;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getReadableName() {
        // The resource key is "command_" plus the name, so a name "reboot" looks up
        // "command_reboot"; if the lookup gives null, it is repeated on the next call.
        if (readableName == null) {
            readableName = Configuration.getResources().getMessage("command_" + name);
        }

        return readableName;
    }

    public String getDescription() { return description; }

    public boolean isTCP() {
        return isTCP;
    }

    public String getCommandSMS() {
        return commandSMS;
    }

    public String getWarning() {
        return warning;
    }

    public List<CommandParameter> getParameters() {
        return parameters;
    }

    public static CommandType fromDto(CommandTypeDto commandTypeDto) {
        CommandType data = new CommandType();
        // Created before the loop, so a DTO with no parameters gives an empty list rather than
        // null.
        data.parameters = new ArrayList<>();
        for (CommandParameterDto commandParameterDto: commandTypeDto.getCommandParameters()) {
            CommandParameter commandParam = CommandParameter.fromDto(commandParameterDto);
            // Parameters that CommandParameter.fromDto cannot convert come back null and are
            // dropped, so the list holds no nulls.
            if (commandParam == null) {
                continue;
            }
            data.parameters.add(commandParam);
        }
        data.id = commandTypeDto.getId();
        data.name = commandTypeDto.getCommandName();
        data.description = commandTypeDto.getDescription();
        data.isTCP = commandTypeDto.isTCP();
        data.commandSMS = commandTypeDto.getCommandSMS();
        data.warning = commandTypeDto.getWarning();
        return data;
    }
}
