/*
 * Keeps the versions as plain strings without parsing them. Any comparison must split them and
 * compare the numbers, since string order puts "1.10" before "1.9".
 */
package pl.talrotro.trackman.sync.dtos;

/**
 * Required and recommended app versions (dot-separated numbers), with an optional special message.
 */
public class VersionDto {
    private String androidRequired;
    private String androidVersion;
    private String messageKey;
    private String localizedMessage;
    private String messageUrl;

    public String getAndroidRequired() {
        return androidRequired;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public String getLocalizedMessage() {
        return localizedMessage;
    }

    public String getMessageUrl() {
        return messageUrl;
    }
}
