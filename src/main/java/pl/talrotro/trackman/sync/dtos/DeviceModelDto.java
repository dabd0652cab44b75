/*
 * Holds a device model as read from the server. Every field except image has only a getter, and
 * image stays null until setImage is called.
 */
package pl.talrotro.trackman.sync.dtos;

import java.util.List;

/**
 * Device model with its command types. The image is downloaded from the absolute imageUrl and
 * attached later through setImage.
 */
public class DeviceModelDto {
    private long id;
    private String modelName;
    private String descriptionShort;
    private String descriptionLong;
    private String shopUrl;
    private String imageUrl;
    private boolean isDeleted;
    private List<CommandTypeDto> commandTypes;
    private byte[] image;

    public long getId() {
        return id;
    }

    public String getModelName() {
        return modelName;
    }

    public String getDescriptionShort() {
        return descriptionShort;
    }

    public String getDescriptionLong() {
        return descriptionLong;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public List<CommandTypeDto> getCommandTypes() {
        return commandTypes;
    }

    public byte[] getImage() {
        return image;
    }

    /**
     * Stores the caller's array itself, not a copy, and getImage hands back that same array, so
     * changes made by either side are shared.
     */
    public void setImage(byte[] image) {
        this.image = image;
    }
}
