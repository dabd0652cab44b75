/*
 * Holds a mode (none, alert or notification) for each user-facing alert category and turns those
 * modes into sets of database alert types. Each category expands to one or more database types.
 * The two query methods take the union of the expansions whose mode passes their filter. Instances
 * start with every category at NONE or are built from a sync DTO.
 */
package pl.talrotro.trackman.settings;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Set;

import pl.talrotro.trackman.db.model.Alert;
import pl.talrotro.trackman.sync.dtos.NotificationSettingsDto;

public class AlertSettings implements Serializable
{
	public enum AlertType
	{
		GEOFENCE
			{
				@Override
				public Set<Alert.Type> toDbObjects()
				{
					return EnumSet.of(Alert.Type.GEO_FENCE_ENTER, Alert.Type.GEO_FENCE_EXIT);
				}
			},
		OVERSPEED
				{
					@Override
					public Set<Alert.Type> toDbObjects()
					{
						return EnumSet.of(Alert.Type.OVERSPEED);
					}
				},
		POLICY
				{
					@Override
					public Set<Alert.Type> toDbObjects()
					{
						return EnumSet.of(Alert.Type.MAINTENANCE_REQUIRED);
					}
				},
		MAINTENANCE
				{
					@Override
					public Set<Alert.Type> toDbObjects()
					{
						return EnumSet.of(Alert.Type.MAINTENANCE_REQUIRED);
					}
				};



		/**
		 * Each constant returns the database alert types it covers; GEOFENCE expands to both enter
		 * and exit.
		 */
		public abstract Set<Alert.Type> toDbObjects();
	}

	public enum AlertMode
	{
		NONE, ALERT, NOTIFICATION
	}

	private final EnumMap<AlertType, AlertMode> settings = new EnumMap<>(AlertType.class);

	/**
	 * Puts NONE under every category so the map holds all keys and getMode returns a value for
	 * each category until setMode replaces it.
	 */
	public AlertSettings()
	{
		for(AlertType type : AlertType.values())
		{
			settings.put(type, AlertMode.NONE);
		}
	}

	public AlertMode getMode(AlertType type)
	{
		return settings.get(type);
	}

	public void setMode(AlertType type, AlertMode mode)
	{
		settings.put(type, mode);
	}

	/**
	 * Collects the database types of every category whose mode is ALERT or NOTIFICATION. For
	 * example, GEOFENCE=ALERT with the rest NONE gives GEO_FENCE_ENTER and GEO_FENCE_EXIT; the
	 * EnumSet merges types shared by several categories.
	 */
	public Set<Alert.Type> getVisibleAlertTypes()
	{
		Set<Alert.Type> types = EnumSet.noneOf(Alert.Type.class);
		for(EnumMap.Entry<AlertType, AlertMode> setting : this.settings.entrySet())
		{
			if(setting.getValue() != AlertMode.NONE)
			{
				types.addAll(setting.getKey().toDbObjects());
			}
		}
		return types;
	}

	/**
	 * Narrower than getVisibleAlertTypes because only NOTIFICATION counts, so its result is always
	 * a subset of the visible set.
	 */
	public Set<Alert.Type> getNotificationAlertTypes()
	{
		Set<Alert.Type> types = EnumSet.noneOf(Alert.Type.class);
		for(EnumMap.Entry<AlertType, AlertMode> setting : this.settings.entrySet())
		{
			if(setting.getValue() == AlertMode.NOTIFICATION)
			{
				types.addAll(setting.getKey().toDbObjects());
			}
		}
		return types;
	}

	/**
	 * Each DTO string must match an AlertMode constant name exactly. valueOf throws
	 * IllegalArgumentException on any other text and NullPointerException on null, so no settings
	 * object is returned.
	 */
	public static AlertSettings fromDto(NotificationSettingsDto dto)
	{
		AlertSettings settings = new AlertSettings();

		settings.settings.put(AlertType.GEOFENCE, AlertMode.valueOf(dto.getGeofence()));
		settings.settings.put(AlertType.OVERSPEED, AlertMode.valueOf(dto.getOverspeed()));
		settings.settings.put(AlertType.POLICY, AlertMode.valueOf(dto.getPolicy()));
		settings.settings.put(AlertType.MAINTENANCE, AlertMode.valueOf(dto.getMaintenance()));

		return settings;
	}


}
