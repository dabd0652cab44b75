/*
 * Icon record with id, URL, deleted and frameless flags, marker size in pixels and the raw icon
 * bytes. setIcon is the one mutator, so the bytes can be attached after the other fields are
 * filled.
 */
package pl.talrotro.trackman.sync.dtos;

public class DeviceIconDto {
    private long id;
    private String iconUrl;
    private boolean isDeleted;
    private boolean isWithoutFrame;
    private byte[] icon;
    private int markerWidth;
    private int markerHeight;

    public long getId() {
        return id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isWithoutFrame() {
        return isWithoutFrame;
    }

    public int getMarkerWidth() {
        return markerWidth;
    }

    public int getMarkerHeight() {
        return markerHeight;
    }

    /**
     * Returns the stored array itself, so changes to it alter this object.
     */
    public byte[] getIcon() {
        return icon;
    }

    /**
     * Stores the reference as given, without copying it.
     */
    public void setIcon(byte[] icon) {
        this.icon = icon;
    }
}
