package pl.talrotro.trackman.sync.dtos;

import java.io.Serializable;

/**
 * One error of a 4xx reply. A localized message, when present, is shown as is; otherwise the key
 * is looked up in the synced strings.
 */
public class ErrorDto implements Serializable {
    /**
     * Serializable, so it can be put into an Intent or Bundle as is.
     */
    private final String messageKey;
    /**
     * Checked first; when it is null, messageKey is used instead.
     */
    private final String localizedMessage;

    public ErrorDto(String messageKey, String localizedMessage) {
        this.messageKey = messageKey;
        this.localizedMessage = localizedMessage;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String getLocalizedMessage() {
        return localizedMessage;
    }
}
