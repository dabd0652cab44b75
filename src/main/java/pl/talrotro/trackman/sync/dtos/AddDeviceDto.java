/*
 * Carries one string, fixed at construction and read back through getImei.
 */
package pl.talrotro.trackman.sync.dtos;

public class AddDeviceDto {
    private final String imei;

    public AddDeviceDto(String imei) {
        this.imei = imei;
    }

    public String getImei() {
        return imei;
    }
}
