/*
 * Builds a record of a BLE device model name and creation time, along with a description of the
 * phone making the record. The phone fields are never passed in; the Builder fills them from the
 * running Android device.
 */
package pl.talrotro.trackman.sync.dtos;

import android.os.Build;

import com.jaredrummler.android.device.DeviceName;

import java.util.Date;

public class BleDeviceDto {
    private final String modelName;
    private final Date creationTimestamp;
    private final String phoneModel;
    private final String phoneSystem;

    /**
     * Private, so instances come only from Builder.build.
     */
    private BleDeviceDto(String modelName, Date creationTimestamp, String phoneModel, String phoneSystem) {
        this.modelName = modelName;
        this.creationTimestamp = creationTimestamp;
        this.phoneModel = phoneModel;
        this.phoneSystem = phoneSystem;
    }

    public static class Builder {
        private String modelName;
        private Date creationTimestamp;
        private String phoneModel;
        private String phoneSystem;

        /**
         * Reads the phone details when the builder is created. phoneSystem is "android " followed
         * by Build.VERSION.RELEASE. phoneModel is Build.MANUFACTURER, a space, then the name
         * DeviceName gives.
         */
        public Builder() {
            phoneSystem = "android " + Build.VERSION.RELEASE;
            phoneModel = Build.MANUFACTURER + " " + DeviceName.getDeviceName();
        }

        public Builder modelName(String modelName) {
            this.modelName = modelName;
            return this;
        }

        public Builder creationTimestamp(Date creationTimestamp) {
            this.creationTimestamp = creationTimestamp;
            return this;
        }

        /**
         * modelName and creationTimestamp are null unless their setters were called.
         */
        public BleDeviceDto build() {
            return new BleDeviceDto(modelName, creationTimestamp, phoneModel, phoneSystem);
        }
    }
}
