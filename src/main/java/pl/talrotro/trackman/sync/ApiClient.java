/*
 * Wraps the tracking server's REST API behind IApiClient, turning each call into a request on one
 * shared JsonAPIClient and reporting back through an ApiResponseHandler. Every JSON call is
 * answered through the inner ResponseHandler, which checks the expected status, records a
 * last-modified time for incremental syncs and sorts failures into normal errors, special errors
 * and unauthorized sessions. List fetches read their previous sync time from the
 * SynchronizationDao (or, for positions, from the Device) and send it as If-Modified-Since, so a
 * 304 becomes onNotModified. The session cookie lives in the ISessionManager and is copied into
 * the JSON client at construction and after login. Icon upload and raw downloads skip the JSON
 * client and use HttpURLConnection directly.
 */
package pl.talrotro.trackman.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.logentries.logger.AndroidLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import pl.talrotro.androidcommons.utils.JsonAPIClient;
import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.daos.SynchronizationDao;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.db.model.SynchronizationEvent;
import pl.talrotro.trackman.sync.dtos.AddDeviceDto;
import pl.talrotro.trackman.sync.dtos.AddGeoFenceDto;
import pl.talrotro.trackman.sync.dtos.AlertDto;
import pl.talrotro.trackman.sync.dtos.BleDeviceDto;
import pl.talrotro.trackman.sync.dtos.CommandResponseDto;
import pl.talrotro.trackman.sync.dtos.DeviceDto;
import pl.talrotro.trackman.sync.dtos.DeviceIconDto;
import pl.talrotro.trackman.sync.dtos.DeviceModelDto;
import pl.talrotro.trackman.sync.dtos.EditDeviceDto;
import pl.talrotro.trackman.sync.dtos.ErrorDto;
import pl.talrotro.trackman.sync.dtos.GeoFenceDto;
import pl.talrotro.trackman.sync.dtos.LanguageDto;
import pl.talrotro.trackman.sync.dtos.ListDto;
import pl.talrotro.trackman.sync.dtos.NotificationSettingsDto;
import pl.talrotro.trackman.sync.dtos.PositionDto;
import pl.talrotro.trackman.sync.dtos.RegisterUserDto;
import pl.talrotro.trackman.sync.dtos.RulesAcceptanceDto;
import pl.talrotro.trackman.sync.dtos.UpdateNotificationTokenDto;
import pl.talrotro.trackman.sync.dtos.UserDto;
import pl.talrotro.trackman.sync.dtos.VersionDto;

public class ApiClient implements IApiClient {
    private static final String TAG = ApiClient.class.getSimpleName();
    /**
     * Server error message keys that callers can compare against ErrorDto keys passed to
     * onNormalError.
     */
    public static final String ERR_USER_ALREADY_EXISTS = "err_user_already_exists";
    public static final String ERR_INVALID_IMEI = "err_invalid_imei";

    private static final String SESSION_COOKIE_KEY = "APISESSIONID";
    /**
     * One client is shared by all calls, and its If-Modified-Since value stays set between
     * requests, so each GET that cares sets or clears it right before the request.
     */
    private final JsonAPIClient<List<ErrorDto>> apiClient;
    private ISessionManager sessionManager;
    private final SynchronizationDao syncs;
    private final String apiAddress;
    private final Context context;

    /**
     * The error type token tells the JSON client to parse error bodies as a list of ErrorDto,
     * which is what ResponseHandler.onError receives.
     */
    public ApiClient(Context context, SynchronizationDao syncs, String apiAddress, boolean trustSelfSignedCertificate) {
        this.context = context;
        Type errorDtoListType = new TypeToken<List<ErrorDto>>(){}.getType();
        apiClient = new JsonAPIClient<>(apiAddress, errorDtoListType, trustSelfSignedCertificate);
        this.apiAddress = apiAddress;

        sessionManager = new ApiSessionManager(context);
        // Restores the stored session cookie, so requests made after an app restart carry the
        // earlier login.
        if (sessionManager.isUserLoggedIn())
            apiClient.setCookie(SESSION_COOKIE_KEY, sessionManager.getSessionId());
        this.syncs = syncs;
    }

    @Override
    public void login(String login, String password, ApiResponseHandler<UserDto> handler) {
        // The If-Modified-Since left behind by a previous sync call is cleared, so the user fetch
        // is never answered with a 304.
        apiClient.pushCredentials(login, password);
        apiClient.setIfModifiedSince(null);

        JsonAPIClient.ResponseHandler<UserDto, List<ErrorDto>> responseHandler =
                new ResponseHandler<UserDto>(handler, 200, true, "get session/user") {
                    @Override
                    public void onSuccess(int responseCode, UserDto result, long lastModified) {
                        Log.d(this.getClass().getName(), result.toString());
                        // Only managers and admins get a persisted session; any other user is
                        // reported as UNAUTHORIZED and the handler's onSuccess is not called.
                        if (result.isManager() || result.isAdmin()) {
                            // The session cookie is read from the JSON client after the response,
                            // so the stored id is the one the server just issued.
                            sessionManager.persistSession(apiClient.getCookie(SESSION_COOKIE_KEY), result);
                            super.onSuccess(responseCode, result, lastModified);
                        } else {
                            handler.onSpecialError(SpecialErrorType.UNAUTHORIZED);
                        }
                    }
                };
        apiClient.get("session/user", UserDto.class, responseHandler);
    }

    @Override
    public void logout(ApiResponseHandler<Void> handler) {
        // The local session is cleared right after the request is issued, without waiting for its
        // result, so the app is logged out even if the server cannot be reached.
        apiClient.delete("session", new ResponseHandler<Void>(handler, 200, false, "delete session"));
        sessionManager.logout();
    }

    @Override
    public void register(RegisterUserDto dto, ApiResponseHandler<Void> handler) {
        // Registration expects 201 and returns no body; any other success status becomes
        // BAD_RESPONSE_CODE in ResponseHandler.
        apiClient.post("users/register",
            dto,
            void.class,
            new ResponseHandler<>(handler, 201, false, "register user"));
    }

    @Override
    public void sessionUser(ApiResponseHandler<UserDto> handler) {
        JsonAPIClient.ResponseHandler<UserDto, List<ErrorDto>> responseHandler =
                new ResponseHandler<UserDto>(handler, 200, true, "get session user");
        apiClient.setIfModifiedSince(null);
        apiClient.get("session/user", UserDto.class, responseHandler);
    }

    @Override
    public void acceptRules(RulesAcceptanceDto dto, ApiResponseHandler<Void> handler) {
        JsonAPIClient.ResponseHandler<Void, List<ErrorDto>> responseHandler =
                new ResponseHandler<Void>(handler, 200, false, "accept rules");
        apiClient.put("rules/accept", dto, Void.class, responseHandler);
    }

    @Override
    public void getDevicesList(final ApiResponseHandler<ListDto<DeviceDto>> handler) {
        Type responseType = new TypeToken<ListDto<DeviceDto>>(){}.getType();
        // A null last sync, before the first device sync, sends no If-Modified-Since and fetches
        // the full list.
        final Date lastSync = syncs.getLastSynchronization(SynchronizationEvent.Type.DEVICES);
        apiClient.setIfModifiedSince(lastSync);
        apiClient.get("devices", responseType,
                new ResponseHandler<ListDto<DeviceDto>>(handler, 200, true, "get devices") {

                    @Override
                    protected void saveSynchronizationEvent(long timestamp) {
                        SynchronizationEvent event = new SynchronizationEvent(SynchronizationEvent.Type.DEVICES,
                                new Date(timestamp));
                        syncs.createOrUpdate(event);
                    }
                }
        );
    }

    @Override
    public void getDevice(long id, ApiResponseHandler<DeviceDto> handler) {
        apiClient.setIfModifiedSince(null);
        apiClient.get("devices/" + id, DeviceDto.class,
                new ResponseHandler<DeviceDto>(handler, 200, true, "get devices/" + id));
    }

    @Override
    public void updateDevice(long id, EditDeviceDto dto, ApiResponseHandler<Void> handler) {
        apiClient.put("devices/" + id, dto, void.class,
                new ResponseHandler<Void>(handler, 200, false, "put devices/" + id));
    }

    @Override
    public void createDevice(AddDeviceDto dto, ApiResponseHandler<DeviceDto> handler) {
        JsonAPIClient.ResponseHandler<DeviceDto, List<ErrorDto>> responseHandler =
                new ResponseHandler<DeviceDto>(handler, 201, true, "post devices/");
        apiClient.post("devices", dto, DeviceDto.class, responseHandler);
    }

    @Override
    public void deleteDevice(long id, ApiResponseHandler<Void> handler) {
        apiClient.delete("devices/" + id,
                new ResponseHandler<Void>(handler, 200, false, "delete devices/" + id));
    }

    @Override
    public void updateDeviceIcon(long id, Bitmap bitmap, ApiResponseHandler<Long> handler) {
        HttpURLConnection con = null;
        InputStream is = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument does not change the uploaded image.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        try {
            con = (HttpURLConnection) (new URL(apiAddress+"devices/"+id+"/customicon")).openConnection();
            con.setRequestMethod("PUT");
            con.setDoOutput(true);
            // The whole image is written as the raw PUT body, with no JSON and no multipart
            // wrapping.
            con.getOutputStream().write(baos.toByteArray());
            // An error status is told as the JSON calls tell an unexpected one; getInputStream
            // would throw for it.
            if (con.getResponseCode() >= 400) {
                handler.onSpecialError(SpecialErrorType.BAD_RESPONSE_CODE);
                return;
            }
            is = con.getInputStream();
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // body as one token, which is expected to be the new icon id as a decimal number.
            Scanner s = new Scanner(new InputStreamReader(is)).useDelimiter("\\A");
            String text = s.next();
            handler.onSuccess(Long.parseLong(text));
        } catch (IOException e) {
            e.printStackTrace();
            handler.onSpecialError(SpecialErrorType.SERVER_UNAVAILABLE);
        } finally {
            try {
                // Closing the stream and disconnecting run on every path, including the early
                // return for an error status.
                if (is != null) is.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
            if (con != null) con.disconnect();
        }
    }

    @Override
    public void getGeofencesList(ApiResponseHandler<List<GeoFenceDto>> handler) {
        Type responseType = new TypeToken<List<GeoFenceDto>>(){}.getType();
        final Date lastSync = syncs.getLastSynchronization(SynchronizationEvent.Type.GEOFENCES);
        apiClient.setIfModifiedSince(lastSync);
        apiClient.get("geofences", responseType,
                new ResponseHandler<List<GeoFenceDto>>(handler, 200, true, "get geoences") {

                    @Override
                    protected void saveSynchronizationEvent(long timestamp) {
                        SynchronizationEvent event = new SynchronizationEvent(SynchronizationEvent.Type.GEOFENCES,
                                new Date(timestamp));
                        syncs.createOrUpdate(event);
                    }
                }
        );
    }

    @Override
    public void updateGeofence(long id, AddGeoFenceDto dto, ApiResponseHandler<Void> handler) {
        apiClient.put("geofences/" + id, dto, void.class,
            new ResponseHandler<Void>(handler, 200, false, "put geofences/" + id));
    }

    @Override
    public void createGeofence(AddGeoFenceDto dto, ApiResponseHandler<GeoFenceDto> handler) {
        JsonAPIClient.ResponseHandler<GeoFenceDto, List<ErrorDto>> responseHandler =
                new ResponseHandler<GeoFenceDto>(handler, 201, true, "post geofences");
        apiClient.post("geofences", dto, GeoFenceDto.class, responseHandler);
    }

    @Override
    public void deleteGeofence(long id, ApiResponseHandler<Void> handler) {
        apiClient.delete("geofences/" + id,
                new ResponseHandler<Void>(handler, 200, false, "delete geofences/" + id));
    }

    @Override
    public void getPositions(final Device device, final ApiResponseHandler<ListDto<PositionDto>> handler) {
        // Positions are fetched per device, and their sync time is kept on the Device object
        // rather than in the synchronization table.
        Type responseType = new TypeToken<ListDto<PositionDto>>(){}.getType();
        final Date lastSync = device.getLastSync();
        apiClient.setIfModifiedSince(lastSync);
        apiClient.get("devices/" + device.getId() + "/positions", responseType,
                new ResponseHandler<ListDto<PositionDto>>(handler, 200, true,
                        "get devices/" + device.getId() + "/positions") {
                    @Override
                    protected void saveSynchronizationEvent(long timestamp) {
                        // Only the in-memory Device is updated here; saving it is left to whoever
                        // owns the device.
                        device.setLastSync(new Date(timestamp));
                    }
                }
        );
    }

    @Override
    public void getPosition(long id, final ApiResponseHandler<PositionDto> handler) {
        apiClient.setIfModifiedSince(null);
        apiClient.get("positions/" + id, PositionDto.class,
                new ResponseHandler<PositionDto>(handler, 200, true, "get positions/" + id));
    }

    @Override
    public List<String> getStringLanguages() {
        // Only the success callback adds names to this list; on a 304 or any error it is returned
        // with nothing added.
        final List<String> retVal = new ArrayList<>();
        Type responseType = new TypeToken<List<LanguageDto>>(){}.getType();
        apiClient.setIfModifiedSince(null);
        apiClient.get("strings", responseType,
                new ResponseHandler<>(new ApiResponseHandler<List<LanguageDto>>(context) {
                    @Override
                    public void onSuccess(List<LanguageDto> result) {
                        // Each language contributes its name once per entry, in the order the
                        // server lists them.
                        for (LanguageDto lang : result) {
                            retVal.add(lang.getName());
                        }
                    }
                }, 200, true, "get strings")
        );
        return retVal;
    }

    @Override
    public void getStrings(final String langName, final ApiResponseHandler<Map<String, String>> handler) {
        // The strings sync time belongs to the language last synced; another language is fetched
        // whole.
        final Prefs prefs = Configuration.getPrefs(context);
        // Example: strings were last synced for "en" and "de" is asked for, so lastSync is null
        // and the full German set is fetched; after success the stored language becomes "de", so
        // the next "de" call is conditional.
        final Date lastSync = langName.equals(prefs.getStringsLanguage())
                ? syncs.getLastSynchronization(SynchronizationEvent.Type.STRINGS) : null;
        apiClient.setIfModifiedSince(lastSync);
        // The raw Map class is passed because the JSON body is a flat object; keys and values are
        // expected to be strings.
        apiClient.get("strings/" + langName, Map.class,
                new ResponseHandler<Map<String, String>>(handler, 200, true, "get strings/" + langName) {

                    @Override
                    protected void saveSynchronizationEvent(long timestamp) {
                        syncs.createOrUpdate(
                            new SynchronizationEvent(SynchronizationEvent.Type.STRINGS,
                                    new Date(timestamp)));
                        // The language is saved together with the sync time so that the condition
                        // above matches the time to the language it belongs to.
                        prefs.setStringsLanguage(langName);
                    }
                }
        );
    }

    @Override
    public void getAppVersions(ApiResponseHandler<VersionDto> handler) {
        apiClient.get("appversions", VersionDto.class,
                new ResponseHandler<VersionDto>(handler, 200, true, "get appversions"));
    }

    @Override
    public void getDeviceModels(ApiResponseHandler<List<DeviceModelDto>> handler) {
        Type responseType = new TypeToken<List<DeviceModelDto>>(){}.getType();
        final Date lastSync = syncs.getLastSynchronization(SynchronizationEvent.Type.DEVICE_MODELS);
        apiClient.setIfModifiedSince(lastSync);
        apiClient.get("resources/devicemodels", responseType,
                new ResponseHandler<List<DeviceModelDto>>(handler, 200, true, "get resources/devicemodels") {
                    @Override
                    protected void saveSynchronizationEvent(long timestamp) {
                        syncs.createOrUpdate(
                                new SynchronizationEvent(SynchronizationEvent.Type.DEVICE_MODELS,
                                        new Date(timestamp)));
                    }
                }
        );
    }

    @Override
    public void getDeviceIcons(ApiResponseHandler<List<DeviceIconDto>> handler) {
        Type responseType = new TypeToken<List<DeviceIconDto>>(){}.getType();
        final Date lastSync = syncs.getLastSynchronization(SynchronizationEvent.Type.DEVICE_ICONS);
        apiClient.setIfModifiedSince(lastSync);
        apiClient.get("resources/deviceicons", responseType,
                new ResponseHandler<List<DeviceIconDto>>(handler, 200, true, "get resources/deviceicons") {
                    @Override
                    protected void saveSynchronizationEvent(long timestamp) {
                        syncs.createOrUpdate(
                                new SynchronizationEvent(SynchronizationEvent.Type.DEVICE_ICONS,
                                        new Date(timestamp)));
                    }
                }
        );
    }

    @Override
    public void getCustomIcon(Device device, ApiResponseHandler<byte[]> handler) {
        // A null date sends no If-Modified-Since, so the icon is always downloaded in full.
        getRaw(apiAddress + "devices/" + device.getId() + "/customicon", null, handler);
    }

    @Override
    public void getRaw(String url, Date modifiedSinceDate, ApiResponseHandler<byte[]> handler) {
        HttpURLConnection con = null;
        InputStream is = null;
        try {
            con = (HttpURLConnection) (new URL(url)).openConnection();
            // The date is formatted by the JSON client so that raw requests use the same header
            // date format as JSON requests.
            if (modifiedSinceDate != null)
                con.setRequestProperty("If-Modified-Since", apiClient.formatDate(modifiedSinceDate));
            byte[] buf = new byte[512];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // As in updateDeviceIcon, an error status is told before getInputStream throws for it.
            if (con.getResponseCode() >= 400) {
                handler.onSpecialError(SpecialErrorType.BAD_RESPONSE_CODE);
                return;
            }
            is = con.getInputStream();
            int bytesRead;
            // Reads in 512-byte chunks until read reports no more data, collecting the whole body
            // in memory before handing it to the handler.
            while((bytesRead = is.read(buf)) > 0)
                baos.write(buf, 0, bytesRead);
            handler.onSuccess(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            handler.onSpecialError(SpecialErrorType.SERVER_UNAVAILABLE);
        } finally {
            try {
                if (is != null) is.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
            if (con != null) con.disconnect();
        }
    }

    @Override
    public void getAlerts(final ApiResponseHandler<List<AlertDto>> handler) {
        Type responseType = new TypeToken<List<AlertDto>>(){}.getType();
        // Alerts use their own sync time in the synchronization table, kept apart from devices and
        // geofences.
        Date lastSync = syncs.getLastSynchronization(SynchronizationEvent.Type.ALERTS);
        if (lastSync == null)
            lastSync = Configuration.getAlertsHistoryStart();
        apiClient.setIfModifiedSince(lastSync);
        Log.d(TAG, "Alerts synchronization started. Last update=" + lastSync);
        apiClient.get("alerts", responseType,
                new ResponseHandler<List<AlertDto>>(handler, 200, true, "get alerts") {
                    @Override
                    protected void saveSynchronizationEvent(long timestamp) {
                        SynchronizationEvent event = new SynchronizationEvent(SynchronizationEvent.Type.ALERTS,
                                new Date(timestamp));
                        syncs.createOrUpdate(event);
                    }
                }
        );
    }

    @Override
    public void getAlertSettings(ApiResponseHandler<NotificationSettingsDto> handler) {
        apiClient.setIfModifiedSince(null);
        apiClient.get("notificationsettings", NotificationSettingsDto.class,
                new ResponseHandler<NotificationSettingsDto>(handler, 200, true,
                        "get notificationsettings"));
    }

    @Override
    public void updateAlertSettings(NotificationSettingsDto dto, ApiResponseHandler<Void> handler) {
        apiClient.put("notificationsettings", dto, void.class,
                new ResponseHandler<Void>(handler, 200, false, "get notificationsettings"));
    }

    @Override
    public void sendCommand(long deviceId, String command, Map<String, String> params, ApiResponseHandler<CommandResponseDto> handler) {
        JsonAPIClient.ResponseHandler<CommandResponseDto, List<ErrorDto>> responseHandler =
                new ResponseHandler<CommandResponseDto>(handler, 200, true, "post devices/" + deviceId + "/sendCommand/" + command);
        // The params map is posted as the JSON body, and the command name is part of the path; the
        // reply is parsed as CommandResponseDto with status 200.
        apiClient.post("devices/" + deviceId + "/sendCommand/" + command, params, CommandResponseDto.class, responseHandler);
    }

    @Override
    public void updateFcmToken(String token, ApiResponseHandler<Void> handler) {
        apiClient.put("session/notificationtoken", new UpdateNotificationTokenDto(token), void.class,
                new ResponseHandler<Void>(handler, 200, false, "put session/notificationtoken"));
    }

    @Override
    public void getSuperStatus(long deviceId, ApiResponseHandler<Map<String,String>> handler) {
        Type responseType = new TypeToken<Map<String,String>>(){}.getType();
        apiClient.setIfModifiedSince(null);
        apiClient.get("devices/"+deviceId+"/superstatus", responseType,
                new ResponseHandler<Map<String,String>>(handler, 200, true, "get devices/" + deviceId + "/superstatus"));
    }

    @Override
    public void updateBleList(List<BleDeviceDto> ble, ApiResponseHandler<Void> handler) {
        // The target path uses the user id held by the session manager, so it depends on a stored
        // login.
        apiClient.put("users/" + sessionManager.getUserId() + "/ble", ble, void.class,
                new ResponseHandler<Void>(handler, 200, false, "put ble list"));
    }

    /**
     * Adapts JsonAPIClient callbacks to ApiResponseHandler. Each instance is bound to one request:
     * its expected success status, whether that request parses a body on success, and a
     * description used only when logging unauthorized answers.
     */
    private class ResponseHandler<T> implements JsonAPIClient.ResponseHandler<T, List<ErrorDto>> {
        private final ApiResponseHandler<T> handler;
        private final int expectedStatus;
        private final boolean returnsResult;
        private final String description;
        /**
         * Taken from Configuration at construction and may be null, so it is checked before each
         * use.
         */
        private AndroidLogger logger;

        private ResponseHandler(ApiResponseHandler<T> handler,
                                int expectedStatus,
                                boolean returnsResult,
                                String description) {
            this.handler = handler;
            this.expectedStatus = expectedStatus;
            this.returnsResult = returnsResult;
            this.description = description;
            this.logger = Configuration.getLogger();
        }

        @Override
        public void onSuccess(int statusCode, T result, long lastModified) {
            // A 304 is always accepted, whatever the expected status. Example: a POST expecting
            // 201 that gets 200 is reported as BAD_RESPONSE_CODE and nothing is saved.
            if (statusCode != 304 && statusCode != expectedStatus) {
                handler.onSpecialError(SpecialErrorType.BAD_RESPONSE_CODE);
                return;
            }
            // A zero lastModified means no time was given, and the previous sync time is kept. The
            // save runs before the handler is called and also runs on a 304.
            if (lastModified != 0)
                saveSynchronizationEvent(lastModified);
            if (statusCode != 304)
                handler.onSuccess(result);
            else
                handler.onNotModified();
        }

        @Override
        public void onError(int statusCode, List<ErrorDto> error) {
            if (error != null) {
                // Builds a list of message keys for the log. For keys a and b the builder holds
                // "[a, b, " and the last two characters become "]", giving "[a, b]"; for an empty
                // list it holds "[" and max(1, -1) = 1 makes it "[]".
                StringBuilder sb = new StringBuilder("[");
                for (ErrorDto er : error) {
                    sb.append(er.getMessageKey()).append(", ");
                }
                sb.replace(Math.max(1, sb.length()-2), sb.length(), "]");
                Log.i(ApiClient.class.getSimpleName(), "Server answered with error:" + statusCode + " " + sb.toString());
            }
            // A 401 means the server no longer accepts the session, so the local session is
            // cleared and the handler gets UNAUTHORIZED, not the error list.
            if (statusCode == 401) {
                sessionManager.logout();
                if (logger != null)
                    logger.log("unauthorized " + description);
                handler.onSpecialError(SpecialErrorType.UNAUTHORIZED);
            } else {
                // Any other error status goes to onNormalError, and the list may be null when the
                // server sent no error body.
                handler.onNormalError(error);
            }
        }

        @Override
        public void onConnectionError(JsonAPIClient.ConnectionErrorType type) {
            // Only these two connection error types reach the handler; for any other type no
            // handler method is called.
            switch (type) {
                case TIMEOUT_OCCURRED:
                    handler.onSpecialError(SpecialErrorType.CONNECTION_TIMEOUT);
                    break;
                case SERVER_UNAVAILABLE:
                    handler.onSpecialError(SpecialErrorType.SERVER_UNAVAILABLE);
                    break;
            }
        }

        @Override
        public boolean shouldDeserializeResponse(int statusCode) {
            // Success bodies are parsed only for 2xx and 3xx statuses other than 304, and only
            // when the request returns a result. Error bodies are parsed for 4xx other than 401.
            // Examples: 404 gives true, 401 gives false, 500 gives false.
            return (statusCode < 400 && statusCode >= 200 && statusCode != 304 && returnsResult) ||
                    (statusCode >= 400 && statusCode < 500 && statusCode != 401);
        }

        // Called with the response's last-modified time; overridden to record it.
        protected void saveSynchronizationEvent(long timestamp) { }
    }
}
