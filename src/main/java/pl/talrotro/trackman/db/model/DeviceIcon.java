/*
 * Stores one marker icon as a row: its encoded image bytes, whether it may rotate, and its marker
 * size. A Bitmap is decoded from the bytes on first use and kept in memory. Instances come from
 * the server DTO, from a Bitmap compressed to PNG, or from raw bytes.
 */
package pl.talrotro.trackman.db.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayOutputStream;

import pl.talrotro.trackman.sync.dtos.DeviceIconDto;

@DatabaseTable
public class DeviceIcon {
    /**
     * Custom icon ids lie above 2^32 = 4294967296. isCustom and Device.setIconId both test for ids
     * strictly greater than this value.
     */
    public static final long MASK_CUSTOM = 1L << 32;

    public static final String ID = "id";

    @DatabaseField(columnName = ID, id = true)
    private long id;
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] imageRaw;
    @DatabaseField(canBeNull = false)
    private boolean canRotate;
    @DatabaseField(canBeNull = false)
    private int width;
    @DatabaseField(canBeNull = false)
    private int height;

    /**
     * Decoded cache with no column, so every loaded row decodes its bytes again on its first
     * getImage call.
     */
    private Bitmap image;

    public DeviceIcon() { }

    public DeviceIcon(long id, Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. width, height and canRotate
        // keep their defaults in this constructor and the next.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        this.imageRaw = bos.toByteArray();
        this.id = id;
    }

    public DeviceIcon(long id, byte[] raw) {
        this.id = id;
        this.imageRaw = raw;
    }

    public long getId() {
        return id;
    }

    public boolean isCustom() {
        return id > MASK_CUSTOM;
    }

    public boolean canRotate() {
        return canRotate;
    }

    public Bitmap getImage(float zoom) {
        // Zoom applies only on the first decode; later calls return the cached bitmap whatever
        // zoom they pass. Only rotatable icons are scaled, so a width of 40 at zoom 1.5 gives 60
        // pixels.
        if(image == null && imageRaw != null) {
            image = BitmapFactory.decodeByteArray(imageRaw, 0, imageRaw.length);
            if(canRotate)
                image = Bitmap.createScaledBitmap(image, (int)(width * zoom), (int)(height * zoom), false);
        }
        return image;
    }

    public static DeviceIcon fromDto(DeviceIconDto dto) {
        DeviceIcon icon = new DeviceIcon();

        icon.id = dto.getId();
        icon.imageRaw = dto.getIcon();
        icon.canRotate = dto.isWithoutFrame();
        if(dto.isWithoutFrame()) {
            icon.width = dto.getMarkerWidth();
            icon.height = dto.getMarkerHeight();
        }
        else {
            // Framed icons get a fixed 192 by 192 size, which getImage never reads because it
            // scales only rotatable icons.
            icon.width = 6 * 32;
            icon.height = 6 * 32;
        }

        return icon;
    }
}
