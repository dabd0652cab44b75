/*
 * Contract for the server API. Every call except getStringLanguages returns nothing and reports
 * through the ApiResponseHandler it is given, which gets a typed result in onSuccess,
 * onNotModified, or the error callbacks that broadcast localized messages. Callers pass an
 * anonymous subclass per call, as AppVersionCheckService does for getAppVersions. A handler typed
 * Void can only receive null in onSuccess, so for those calls only the choice of callback carries
 * information.
 */
package pl.talrotro.trackman.sync;

import android.graphics.Bitmap;

import java.util.Date;
import java.util.List;
import java.util.Map;

import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.sync.dtos.AddDeviceDto;
import pl.talrotro.trackman.sync.dtos.AddGeoFenceDto;
import pl.talrotro.trackman.sync.dtos.AlertDto;
import pl.talrotro.trackman.sync.dtos.BleDeviceDto;
import pl.talrotro.trackman.sync.dtos.CommandResponseDto;
import pl.talrotro.trackman.sync.dtos.DeviceDto;
import pl.talrotro.trackman.sync.dtos.DeviceIconDto;
import pl.talrotro.trackman.sync.dtos.DeviceModelDto;
import pl.talrotro.trackman.sync.dtos.EditDeviceDto;
import pl.talrotro.trackman.sync.dtos.GeoFenceDto;
import pl.talrotro.trackman.sync.dtos.ListDto;
import pl.talrotro.trackman.sync.dtos.NotificationSettingsDto;
import pl.talrotro.trackman.sync.dtos.PositionDto;
import pl.talrotro.trackman.sync.dtos.RegisterUserDto;
import pl.talrotro.trackman.sync.dtos.RulesAcceptanceDto;
import pl.talrotro.trackman.sync.dtos.UserDto;
import pl.talrotro.trackman.sync.dtos.VersionDto;

public interface IApiClient {
    /**
     * Both deliver a UserDto, whose login and id are what ApiSessionManager.persistSession stores
     * next to a session id.
     */
    void login(String login, String password, ApiResponseHandler<UserDto> apiResponse);
    void sessionUser(ApiResponseHandler<UserDto> apiResponse);
    void logout(ApiResponseHandler<Void> apiResponse);
    void register(RegisterUserDto user, ApiResponseHandler<Void> apiResponse);

    void getAlerts(ApiResponseHandler<List<AlertDto>> apiResponse);

    /**
     * The VersionDto supplies the required and recommended Android versions, plus an optional
     * message key, localized text and URL, which AppVersionCheckService reads.
     */
    void getAppVersions(ApiResponseHandler<VersionDto> apiResponse);

    /**
     * The device list and positions come wrapped in ListDto, while models, icons, alerts and
     * geofences arrive as plain List.
     */
    void getDevicesList(ApiResponseHandler<ListDto<DeviceDto>> apiResponse);
    void getDevice(long deviceId, ApiResponseHandler<DeviceDto> apiResponse);
    void getDeviceModels(ApiResponseHandler<List<DeviceModelDto>> apiResponse);
    void getDeviceIcons(ApiResponseHandler<List<DeviceIconDto>> apiResponse);
    /**
     * Icon and raw downloads deliver the response body as a byte array.
     */
    void getCustomIcon(Device device, ApiResponseHandler<byte[]> apiResponse);
    void updateDeviceIcon(long trackmanId, Bitmap icon, ApiResponseHandler<Long> apiResponse);

    void createDevice(AddDeviceDto device, ApiResponseHandler<DeviceDto> apiResponse);
    void updateDevice(long deviceId, EditDeviceDto device, ApiResponseHandler<Void> apiResponse);
    void deleteDevice(long deviceId, ApiResponseHandler<Void> apiResponse);

    void getPositions(Device device, ApiResponseHandler<ListDto<PositionDto>> apiResponse);
    void getPosition(long positionId, ApiResponseHandler<PositionDto> apiResponse);

    /**
     * Fetches the raw bytes at the given URL; a non-null modifiedSinceDate is sent as If-Modified-Since.
     */
    void getRaw(String url, Date modifiedSinceDate, ApiResponseHandler<byte[]> apiResponse);

    void getGeofencesList(ApiResponseHandler<List<GeoFenceDto>> apiResponse);
    void updateGeofence(long geofenceId, AddGeoFenceDto geofence, ApiResponseHandler<Void> apiResponse);
    void createGeofence(AddGeoFenceDto geofence, ApiResponseHandler<GeoFenceDto> apiResponse);
    void deleteGeofence(long geofenceId, ApiResponseHandler<Void> apiResponse);

    void getAlertSettings(ApiResponseHandler<NotificationSettingsDto> apiResponse);
    void updateAlertSettings(NotificationSettingsDto settingsDto, ApiResponseHandler<Void> apiResponse);

    void updateFcmToken(String token, ApiResponseHandler<Void> apiResponse);

    void acceptRules(RulesAcceptanceDto rulesAcceptance, ApiResponseHandler<Void> apiResponse);

    void updateBleList(List<BleDeviceDto> dtos, ApiResponseHandler<Void> apiResponse);

    /**
     * getStrings delivers a key-to-text map through its handler, while getStringLanguages returns
     * its list directly to the caller.
     */
    void getStrings(String language, ApiResponseHandler<Map<String, String>> responseHandler);
    List<String> getStringLanguages();

    /**
     * The command's type and attribute map are given by the caller, and the reply comes back as a
     * CommandResponseDto.
     */
    void sendCommand(long id, String type, Map<String, String> attributes, ApiResponseHandler<CommandResponseDto> apiResponse);

    void getSuperStatus(long deviceId, ApiResponseHandler<Map<String, String>> apiResponse);
}
