/*
 * Holds one device model for display: its name, descriptions, shop link, image bytes and the
 * command types it supports, all in one row. The command list is written as a single serialized
 * column. The image is decoded from its bytes on the first getImage call and then cached. Models
 * come from the sync DTO through fromDto or are assembled with the Builder.
 */
package pl.talrotro.trackman.db.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.talrotro.trackman.db.model.commands.CommandType;
import pl.talrotro.trackman.sync.dtos.CommandTypeDto;
import pl.talrotro.trackman.sync.dtos.DeviceModelDto;

@DatabaseTable
public class DeviceModel implements Serializable {
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String modelName;

    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] imageRaw;

    @DatabaseField
    private String descriptionShort;

    @DatabaseField
    private String descriptionLong;

    @DatabaseField
    private String shopUrl;

    /**
     * Stored as one Java-serialized value. The field therefore uses the concrete ArrayList, which
     * is Serializable, and every CommandType in it has to be serializable too.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<CommandType> commandTypes;

    /**
     * Marked transient and given no column, so neither Java serialization nor the database keeps
     * it; getImage rebuilds it from imageRaw.
     */
    private transient Bitmap image;

    public DeviceModel() {

    }

    private DeviceModel(Builder builder) {
        id = builder.id;
        modelName = builder.modelName;
        imageRaw = builder.imageRaw;
        descriptionShort = builder.descriptionShort;
        descriptionLong = builder.descriptionLong;
        shopUrl = builder.shopUrl;
        commandTypes = builder.commandTypes;
        // A Bitmap handed to the Builder is used as is, so getImage returns it without decoding
        // imageRaw.
        image = builder.image;
    }

    public long getId() {
        return id;
    }

    public String getModelName() {
        return modelName;
    }

    public Bitmap getImage() {
        if(image == null && imageRaw != null)
            image = BitmapFactory.decodeByteArray(imageRaw, 0, imageRaw.length);
        return image;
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

    public List<CommandType> getCommandTypes() {
        // Returns the stored list itself, so changes made by callers change this model.
        return commandTypes;
    }

    public static DeviceModel fromDto(DeviceModelDto dto) {
        DeviceModel model = new DeviceModel();

        model.id = dto.getId();
        model.descriptionLong = dto.getDescriptionLong();
        model.descriptionShort = dto.getDescriptionShort();
        model.modelName = dto.getModelName();
        model.shopUrl = dto.getShopUrl();
        model.imageRaw = dto.getImage();
        // dto.getCommandTypes() must not be null, or the loop throws NullPointerException; an
        // empty list gives an empty one. image stays null until getImage decodes it.
        model.commandTypes = new ArrayList<>();
        for(CommandTypeDto commandDto : dto.getCommandTypes())
            model.commandTypes.add(CommandType.fromDto(commandDto));

        return model;
    }

    public static final class Builder {

        private long id;
        private String modelName;
        private byte[] imageRaw;
        private String descriptionShort;
        private String descriptionLong;
        private String shopUrl;
        private ArrayList<CommandType> commandTypes;
        private Bitmap image;

        public Builder() {
            // The list exists from the start so commandType can append to it. build hands this
            // same list to the model rather than a copy.
            this.commandTypes = new ArrayList<>();
        }

        public Builder id(long id) {
            this.id = id;
            return this;
        }

        public Builder modelName(String modelName) {
            this.modelName = modelName;
            return this;
        }

        public Builder imageRaw(byte[] imageRaw) {
            this.imageRaw = imageRaw;
            return this;
        }

        public Builder descriptionShort(String descriptionShort) {
            this.descriptionShort = descriptionShort;
            return this;
        }

        public Builder descriptionLong(String descriptionLong) {
            this.descriptionLong = descriptionLong;
            return this;
        }

        public Builder shopUrl(String shopUrl) {
            this.shopUrl = shopUrl;
            return this;
        }

        public Builder commandType(CommandType commandType) {
            // Appends rather than replaces, so repeated calls add command types in call order.
            this.commandTypes.add(commandType);
            return this;
        }

        public Builder image(Bitmap image) {
            this.image = image;
            return this;
        }

        public DeviceModel build() {
            return new DeviceModel(this);
        }
    }

}
