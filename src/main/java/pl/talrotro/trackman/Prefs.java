/*
 * Keeps the app's persisted settings and session state in a single private SharedPreferences file,
 * with one typed getter and setter pair for each key. Getters for tunable values fall back to the
 * DefaultsProvider given at construction, so the stored key exists only once a value is set.
 * Setters call apply(), which updates the in-memory store at once and writes to disk in the
 * background. Alert modes, permissions and the last-shown special message are turned into ints,
 * name strings or Gson JSON, because SharedPreferences holds only simple types.
 */
package pl.talrotro.trackman;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import pl.talrotro.trackman.settings.AlertSettings;
import pl.talrotro.trackman.settings.AlertSettings.AlertMode;
import pl.talrotro.trackman.settings.AlertSettings.AlertType;
import pl.talrotro.trackman.sync.dtos.UserPermission;

public class Prefs {
	/**
	 * The key strings below are the stored identities of each value; changing one makes existing
	 * installs read the default until the value is written again.
	 */
	public static final String SHARED_PREFS_NAME = "pl.talrotro.autogts.SHARED_PREFERENCES";
	public static final String IS_POSITIONING_FREQUENCY_HIGH = "pl.talrotro.trackman.prefs.POS_FREQ";
	public static final String LAST_SHOWN_SPECIAL = "pl.talrotro.autogts.prefs.LAST_SHOWN_SPECIAL";

	public static final String FCM_TOKEN_VALID = "pl.talrotro.autogts.prefs.FCM_TOKEN_VALID";
	public static final String API_SESSION_ID = "pl.talrotro.autogts.prefs.APISESSIONID";
	public static final String USERNAME_ID = "pl.talrotro.autogts.prefs.USERNAME_ID";
	public static final String USER_ID = "pl.talrotro.autogts.prefs.USER_ID";
	public static final String ALERTS_OVERSPEED = "pl.talrotro.autogts.prefs.alerts.OVERSPEED";
	public static final String ALERTS_GEOFENCE = "pl.talrotro.autogts.prefs.alerts.GEOFENCE";
	public static final String ALERTS_POLICY = "pl.talrotro.autogts.prefs.alerts.POLICY";
	public static final String ALERTS_MAINTENANCE = "pl.talrotro.autogts.prefs.alerts.MAINTENANCE";
	public static final String FAVOURITE_DEVICE_ID = "pl.talrotro.autogts.prefs.FAVOURITE_DEVICE_ID";
	public static final String DEFAULT_HISTORY_TIME = "pl.talrotro.autogts.prefs.DEFAULT_HISTORY";
	public static final String MAP_REFRESH_INTERVAL = "pl.talrotro.autogts.prefs.MAP_REFRESH";
	public static final String DEVICE_LIST_REFRESH_INTERVAL = "pl.talrotro.autogts.prefs.LIST_REFRESH";
	public static final String DEVICE_DETAILS_REFRESH_INTERVAL = "pl.talrotro.autogts.prefs.DETAILS_REFRESH";
	public static final String FREQUENT_POSITION_FREQUENCY = "pl.talrotro.trackman.prefs.FREQUENT_POSITION_FREQUENCY";
	public static final String INFREQUENT_POSITION_FREQUENCY = "pl.talrotro.trackman.prefs.INFREQUENT_POSITION_FREQUENCY";
	public static final String SERVER_ADDRESS = "SERVER_ADDRESS";
	public static final String DEFAULT_MAP_TYPE = "pl.talrotro.trackmab.prefs.DEFAULT_MAP_TYPE";
	public static final String USER_PERMISSIONS = "pl.talrotro.autogts.prefs.USER_PERMISSIONS";
	public static final String HAD_ANY_DEVICE = "pl.talrotro.trackman.prefs.HAD_ANY_DEVICE";
	public static final String REGISTRATION_TIME = "pl.talrotro.trackman.prefs.REGISTRATION_TIME";
	public static final String FREE_HISTORY = "pl.ddatamatica.trackman.prefs.FREE_HISTORY";

	/**
	 * Every accessor reads and writes through this one store, so all instances built with any
	 * Context share the same data.
	 */
	private final SharedPreferences prefs;
	/**
	 * Supplies the fallback for each getter whose key has never been written.
	 */
	private final DefaultsProvider defs;

	public Prefs(Context context, DefaultsProvider defs) {
		this.prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		this.defs = defs;
	}

	/**
	 * Uses contains() so a missing key gives null rather than the -1 fallback, which lets callers
	 * tell "no favourite" apart from any stored id.
	 */
	public Long getFavouriteDeviceId() {
		if(!prefs.contains(FAVOURITE_DEVICE_ID)) {
			return null;
		} else {
			return prefs.getLong(FAVOURITE_DEVICE_ID, -1);
		}
	}

	/**
	 * Null removes the key, so getFavouriteDeviceId returns null again afterwards.
	 */
	public void setFavouriteDeviceId(Long deviceId) {
		if(deviceId == null) {
			prefs.edit().remove(FAVOURITE_DEVICE_ID).apply();
		} else {
			prefs.edit().putLong(FAVOURITE_DEVICE_ID, deviceId).apply();
		}
	}

	public String getApiSessionId() {
		return prefs.getString(API_SESSION_ID, null);
	}

	public void setApiSessionId(String sessionId) {
		if(sessionId == null) {
			prefs.edit().remove(API_SESSION_ID).apply();
		} else {
			prefs.edit().putString(API_SESSION_ID, sessionId).apply();
		}
	}

	/**
	 * Returns an empty string, not null, before any name is stored.
	 */
	public String getUserName() {
		return prefs.getString(USERNAME_ID, "");
	}

	public void setUserName(String userName) {
		prefs.edit().putString(USERNAME_ID, userName).apply();
	}

	/**
	 * Returns 0 before any user id is stored.
	 */
	public long getUserId() {
		return prefs.getLong(USER_ID, 0);
	}

	public void setUserId(long userId) {
		prefs.edit().putLong(USER_ID, userId).apply();
	}

	public int getDefaultHistoryTime() {
		return prefs.getInt(DEFAULT_HISTORY_TIME, defs.getDefaultHistoryMapTime());
	}

	public void setDefaultHistoryTime(int historyTime) {
		prefs.edit().putInt(DEFAULT_HISTORY_TIME, historyTime).apply();
	}

	/**
	 * Each mode is stored as an AlertMode ordinal, and an absent key gives ordinal 0, the first
	 * constant. Reordering AlertMode changes the meaning of saved values, and a stored number
	 * outside the constant range throws ArrayIndexOutOfBoundsException.
	 */
	public AlertSettings getAlertsSettings() {
		AlertSettings settings = new AlertSettings();

		settings.setMode(AlertType.GEOFENCE, AlertMode.values()[prefs.getInt(ALERTS_GEOFENCE, 0)]);
		settings.setMode(AlertType.OVERSPEED, AlertMode.values()[prefs.getInt(ALERTS_OVERSPEED, 0)]);
		settings.setMode(AlertType.POLICY, AlertMode.values()[prefs.getInt(ALERTS_POLICY, 0)]);
		settings.setMode(AlertType.MAINTENANCE, AlertMode.values()[prefs.getInt(ALERTS_MAINTENANCE, 0)]);

		return settings;
	}

	/**
	 * Writes all four modes in one editor, so they are applied together; each must be non-null
	 * because ordinal() is called on it.
	 */
	public void setAlertsSettings(AlertSettings settings) {
		prefs.edit()
			.putInt(ALERTS_GEOFENCE, settings.getMode(AlertType.GEOFENCE).ordinal())
			.putInt(ALERTS_OVERSPEED, settings.getMode(AlertType.OVERSPEED).ordinal())
			.putInt(ALERTS_POLICY, settings.getMode(AlertType.POLICY).ordinal())
			.putInt(ALERTS_MAINTENANCE, settings.getMode(AlertType.MAINTENANCE).ordinal())
			.apply();
	}

	/**
	 * Removes just these six keys, so the next reads fall back to defaults or null. Session id,
	 * user id, server address, permissions, refresh intervals and position frequencies are kept.
	 */
	public void clearUserSettings() {
		prefs.edit()
				.remove(DEFAULT_HISTORY_TIME)
				.remove(ALERTS_GEOFENCE)
				.remove(ALERTS_MAINTENANCE)
				.remove(ALERTS_OVERSPEED)
				.remove(ALERTS_POLICY)
				.remove(FAVOURITE_DEVICE_ID)
				.apply();
	}

	/**
	 * The three refresh-interval getters each fall back to the matching DefaultsProvider value
	 * until their setter has run.
	 */
	public int getDeviceListRefreshInterval() {
		return prefs.getInt(DEVICE_LIST_REFRESH_INTERVAL, defs.getDeviceListRefreshInterval());
	}

	public void setDeviceListRefreshInterval(int interval) {
		prefs.edit().putInt(DEVICE_LIST_REFRESH_INTERVAL, interval).apply();
	}

	public int getDeviceDetailsRefreshInterval() {
		return prefs.getInt(DEVICE_DETAILS_REFRESH_INTERVAL, defs.getDeviceDetailsRefreshInterval());
	}

	public void setDeviceDetailsRefreshInterval(int interval) {
		prefs.edit().putInt(DEVICE_DETAILS_REFRESH_INTERVAL, interval).apply();
	}

	public int getMapRefreshInterval() {
		return prefs.getInt(MAP_REFRESH_INTERVAL, defs.getMapRefreshInterval());
	}

	public void setMapRefreshInterval(int interval) {
		prefs.edit().putInt(MAP_REFRESH_INTERVAL, interval).apply();
	}

	public int getDefaultMapType() {
		return prefs.getInt(DEFAULT_MAP_TYPE, defs.getDefaultMapType());
	}

	public void setDefaultMapType(int mapType) {
		prefs.edit().putInt(DEFAULT_MAP_TYPE, mapType).apply();
	}

	/**
	 * Read back through isFcmTokenValid, which gives false until this is called.
	 */
	public void setTokenValid(boolean status) {
		prefs.edit().putBoolean(FCM_TOKEN_VALID, status).apply();
	}

	public boolean isFcmTokenValid() {
		return prefs.getBoolean(FCM_TOKEN_VALID, false);
	}

	// for special messages
	public MessageViewCount getLastShownSpecial() {
		// An empty or missing entry makes Gson return null, so callers get null until
		// updateLastShownSpecial has run once.
		Gson gson = new Gson();
		String specials = prefs.getString(LAST_SHOWN_SPECIAL, "");
		return gson.fromJson(specials, MessageViewCount.class);
	}

	/**
	 * Counts repeat showings of the same message. With {"key":"a","count":2} stored, calling with
	 * "a" saves count 3, while calling with "b" replaces it with {"key":"b","count":1}.
	 */
	public void updateLastShownSpecial(String messageId) {
		Gson gson = new Gson();

		String storedJson = prefs.getString(LAST_SHOWN_SPECIAL, "");
		MessageViewCount last = gson.fromJson(storedJson, MessageViewCount.class);
		if (last != null && messageId.equals(last.getKey())) {
			last.increaseCount();
		} else {
			last = new MessageViewCount(messageId);
		}

		prefs.edit().putString(LAST_SHOWN_SPECIAL, gson.toJson(last)).apply();
	}

	public static final String NEXT_RATE_TIME = "pl.talrotro.trackman.prefs.NEXT_RATE_TIME";

	/**
	 * -1 is the "unset" marker: a missing key or a null passed to setNextRateTime both read back
	 * as null.
	 */
	public Date getNextRateTime() {
		long time = prefs.getLong(NEXT_RATE_TIME, -1);
		return time == -1 ? null : new Date(time);
	}

	/**
	 * Stores null as -1 instead of removing the key, which getNextRateTime maps back to null.
	 */
	public void setNextRateTime(Date date) {
		long time = date == null ? -1 : date.getTime();
		prefs.edit().putLong(NEXT_RATE_TIME, time).apply();
	}

	public static final String HIDE_RATE_TIME = "pl.talrotro.trackman.prefs.HIDE_RATE_TIME";

	/**
	 * Same -1 convention as the next rate time.
	 */
	public Date getHideRateTime() {
		long time = prefs.getLong(HIDE_RATE_TIME, -1);
		return time == -1 ? null : new Date(time);
	}

	public void setHideRateTime(Date date) {
		long time = date == null ? -1 : date.getTime();
		prefs.edit().putLong(HIDE_RATE_TIME, time).apply();
	}

	/**
	 * JSON shape stored under LAST_SHOWN_SPECIAL; only key and count are serialised.
	 */
	public class MessageViewCount {
		private String key;
		private int count;

		/**
		 * Leaves key null and count 0.
		 */
		public MessageViewCount() {
		}

		/**
		 * A newly seen message starts at count 1 because it has just been shown once.
		 */
		public MessageViewCount(String key) {
			this.key = key;
			this.count = 1;
		}

		public String getKey() {
			return this.key;
		}

		public int getCount() {
			return this.count;
		}

		public void increaseCount() {
			this.count++;
		}
	}

	/**
	 * Both position-frequency getters fall back to DefaultsProvider until a value is stored.
	 */
	public int getFrequentPositionFrequency() {
		return prefs.getInt(FREQUENT_POSITION_FREQUENCY, defs.getFrequentFrequency());
	}

	public void setFrequentPositionFrequency(int freq) {
		prefs.edit().putInt(FREQUENT_POSITION_FREQUENCY, freq).apply();
	}

	public int getInfrequentPositionFrequency() {
		return prefs.getInt(INFREQUENT_POSITION_FREQUENCY, defs.getInfrequentFrequency());
	}

	public void setInfrequentPositionFrequency(int freq) {
		prefs.edit().putInt(INFREQUENT_POSITION_FREQUENCY, freq).apply();
	}

	/**
	 * Returns the stored address if one exists, otherwise the default from DefaultsProvider.
	 */
	public String getserverAddress() {
		return prefs.getString(SERVER_ADDRESS, defs.getDefaultServerAddress());
	}

	/**
	 * Saving the default address removes the key instead of storing it, so wasServerAddressChanged
	 * is true only for a non-default address.
	 */
	public void setServerAddress(String address) {
		if(defs.getDefaultServerAddress().equals(address)) {
			prefs.edit().remove(SERVER_ADDRESS).apply();
		}else {
			prefs.edit().putString(SERVER_ADDRESS, address).apply();
		}
	}

	/**
	 * True only while a non-default address is stored.
	 */
	public boolean wasServerAddressChanged() {
		return prefs.contains(SERVER_ADDRESS);
	}

	/**
	 * Stored names are mapped back with valueOf, so renaming or removing a UserPermission constant
	 * makes this throw IllegalArgumentException for saved data. A missing key yields an empty set.
	 */
	public Set<UserPermission> getUserPermissions() {
		Set<String> permissions = prefs.getStringSet(USER_PERMISSIONS, new HashSet<String>());
		Set<UserPermission> ret = EnumSet.noneOf(UserPermission.class);

		for (String permission : permissions) {
			ret.add(UserPermission.valueOf(permission));
		}

		return ret;
	}

	/**
	 * Copies the enum names into a new sorted set, skipping nulls, so the store never holds a null
	 * entry.
	 */
	public void setUserPermissions(Set<UserPermission> permissions) {
		Set<String> storedPermissions = new TreeSet<>();
		for (UserPermission permission : permissions) {
			if (permission != null) {
				storedPermissions.add(permission.name());
			}
		}

		prefs.edit().putStringSet(USER_PERMISSIONS, storedPermissions).apply();
	}

	public void setHadAnyDevice(boolean hadDevice) {
		prefs.edit().putBoolean(HAD_ANY_DEVICE, hadDevice).apply();
	}

	/**
	 * Defaults to true when the flag has never been set.
	 */
	public boolean hadAnyDevice() {
		return prefs.getBoolean(HAD_ANY_DEVICE, true);
	}

	/**
	 * The date must be non-null because getTime() is called on it directly; there is no way to
	 * clear the value here.
	 */
	public void setRegistrationTime(Date registrationTime) {
		prefs.edit().putLong(REGISTRATION_TIME, registrationTime.getTime()).apply();
	}

	/**
	 * Returns null when nothing has been stored.
	 */
	public Date getRegistrationTime() {
		long time = prefs.getLong(REGISTRATION_TIME, -1);
		return time == -1 ? null : new Date(time);
	}
	
	/**
	 * Defaults to 2 when no value has been stored.
	 */
	public int getFreeHistoryLength() {
		return prefs.getInt(FREE_HISTORY, 2);
	}
	
	public void setFreeHistoryLength(int days) {
		prefs.edit().putInt(FREE_HISTORY, days).apply();
	}

	public static final String STRINGS_LANGUAGE = "pl.talrotro.trackman.prefs.STRINGS_LANGUAGE";

	/**
	 * The strings file last synced, whose sync time is the one stored; null before the first.
	 */
	public String getStringsLanguage() {
		return prefs.getString(STRINGS_LANGUAGE, null);
	}

	public void setStringsLanguage(String language) {
		prefs.edit().putString(STRINGS_LANGUAGE, language).apply();
	}

	/**
	 * Immutable fallback values that Prefs returns while the matching key is unset.
	 */
	public static class DefaultsProvider {
		private final int frequentFrequency;
		private final int infrequentFrequency;
		private final int mapRefresh;
		private final int deviceListRefresh;
		private final int deviceDetailsRefresh;
		private final int defaultMapHistory;
		private final String serverAddress;
		private final int defaultMapType;

		/**
		 * The server address comes first, then six ints whose order must match the fields exactly.
		 * For example, swapping defaultMapHistory and defaultMapType compiles fine but silently
		 * exchanges the two defaults.
		 */
		public DefaultsProvider(String defaultServerAddress, int frequentFrequency, int infrequentFrequency, int mapRefresh,
								int deviceListRefresh, int deviceDetailsRefresh, int defaultMapHistory, int defaultMapType) {
			this.frequentFrequency = frequentFrequency;
			this.infrequentFrequency = infrequentFrequency;
			this.mapRefresh = mapRefresh;
			this.deviceListRefresh = deviceListRefresh;
			this.deviceDetailsRefresh = deviceDetailsRefresh;
			this.defaultMapHistory = defaultMapHistory;
			this.serverAddress = defaultServerAddress;
			this.defaultMapType = defaultMapType;
		}

		public int getFrequentFrequency() {
			return frequentFrequency;
		}

		public int getInfrequentFrequency() {
			return infrequentFrequency;
		}

		public int getMapRefreshInterval() {
			return mapRefresh;
		}

		public int getDeviceListRefreshInterval() {
			return deviceListRefresh;
		}

		public int getDeviceDetailsRefreshInterval() {
			return deviceDetailsRefresh;
		}

		public int getDefaultHistoryMapTime() {
			return defaultMapHistory;
		}

		public int getDefaultMapType() {
			return defaultMapType;
		}

		public String getDefaultServerAddress() {
			return serverAddress;
		}
	}
}
