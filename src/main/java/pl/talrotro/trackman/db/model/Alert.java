/*
 * ORMLite entity for an alert raised for a device, with foreign references to the device, an
 * optional geofence and a position, plus fields used only by some alert types. Instances come from
 * Builder, which copies each set value into a new Alert. They also come from fromDto, which maps a
 * sync DTO, turning its ids into reference objects and an unknown type name into OTHER.
 */
package pl.talrotro.trackman.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import pl.talrotro.trackman.sync.dtos.AlertDto;

@DatabaseTable(tableName = Alert.TABLE_NAME)
public class Alert implements Serializable {

	/**
	 * These column names are shared by the annotations below and by queries, so both refer to the
	 * same columns.
	 */
	public static final String TABLE_NAME = "alerts";
	public static final String DEVICE_ID = "DEVICE_ID";
	public static final String TIME = "TIME";
	public static final String TYPE = "TYPE";
	public static final String GEOFENCE_ID = "GEOFENCE_ID";
	public static final String POSITION_ID = "POSITION_ID";
	public static final String ID = "ID";

	/**
	 * ORMLite needs a no-argument constructor to create instances when it reads rows.
	 */
	public Alert() {
	}

	/**
	 * Fields left unset keep their defaults: id 0 and null for the rest. Time, type, device and
	 * position map to columns declared not null, so an alert built without them cannot be stored.
	 */
	public static class Builder {

		private long id;
		private Date time;
		private Type type;
		private Device device;
		private Geofence geofence;
		private Position position;
		private Double speed;
		private Double serviceInterval;
		private Double lastService;
		private Date serviceDate;

		public Builder id(long id) {
			this.id = id;
			return this;
		}

		public Builder time(Date time) {
			this.time = time;
			return this;
		}

		public Builder type(Type type) {
			this.type = type;
			return this;
		}

		public Builder device(Device device) {
			this.device = device;
			return this;
		}

		public Builder geofence(Geofence geofence) {
			this.geofence = geofence;
			return this;
		}

		public Builder position(Position position) {
			this.position = position;
			return this;
		}

		public Builder speed(Double speed) {
			this.speed = speed;
			return this;
		}

		public Builder serviceInterval(Double serviceInterval) {
			this.serviceInterval = serviceInterval;
			return this;
		}

		public Builder lastService(Double lastService) {
			this.lastService = lastService;
			return this;
		}

		public Builder serviceDate(Date serviceDate) {
			this.serviceDate = serviceDate;
			return this;
		}

		/**
		 * Each call creates a new Alert, so one builder can produce several alerts with the same
		 * values.
		 */
		public Alert build() {
			Alert a = new Alert();
			a.id = id;
			a.time = time;
			a.type = type;
			a.device = device;
			a.geofence = geofence;
			a.position = position;
			a.speed = speed;
			a.serviceInterval = serviceInterval;
			a.lastService = lastService;
			a.serviceDate = serviceDate;

			return a;
		}
	}

	public static Alert fromDto(AlertDto dto) {
		Alert a = new Alert();

		a.id = dto.getId();
		a.time = dto.getTime();

		try {
			// valueOf is case-sensitive, so "overspeed" fails and becomes OTHER. A null name is
			// not caught here, because valueOf reports it with a NullPointerException.
			a.type = Type.valueOf(dto.getType());
		}
		catch (IllegalArgumentException e) {
			a.type = Type.OTHER;
		}

		// The DTO carries only ids, so the referenced objects are built from them. A geofence is
		// built only when the DTO has a geofence id, because that column may be null.
		a.device = new Device(dto.getDeviceId());
		if (dto.getGeofenceId() != null)
			a.geofence = new Geofence(dto.getGeofenceId());
		a.position = new Position(dto.getPositionId());


		a.speed = dto.getSpeed();

		// Without a maintenance block, the three service fields stay null.
		AlertDto.MaintenanceDto maintenance = dto.getMaintenance();
		if (maintenance != null) {
			a.serviceInterval = maintenance.getServiceInterval();
			a.lastService = maintenance.getLastService();
			a.serviceDate = maintenance.getServiceDate();
		}

		return a;
	}

	/**
	 * The id is a plain id rather than a generated one, so it comes from the DTO or the builder.
	 */
	@DatabaseField(columnName = ID, id = true)
	private long id;

	@DatabaseField(columnName = TIME, canBeNull = false)
	private Date time;

	@DatabaseField(columnName = TYPE, canBeNull = false)
	private Type type;

	@DatabaseField(columnName = DEVICE_ID, canBeNull = false, foreign = true)
	private Device device;

	@DatabaseField(columnName = GEOFENCE_ID, foreign = true)
	private Geofence geofence;

	@DatabaseField(columnName = POSITION_ID, canBeNull = false, foreign = true)
	private Position position;

	//OVERSPEED
	@DatabaseField
	private Double speed;

	//MAINTENANCE_REQUIRED
	@DatabaseField
	private Double serviceInterval;
	@DatabaseField
	private Double lastService;
	@DatabaseField
	private Date serviceDate;


	public long getId() {
		return id;
	}

	public Date getTime() {
		return time;
	}

	public Type getType() {
		return type;
	}

	public Device getDevice() {
		return device;
	}

	public Geofence getGeofence() {
		return geofence;
	}

	public Position getPosition() {
		return position;
	}

	public Double getSpeed() {
		return speed;
	}

	public Double getServiceInterval() {
		return serviceInterval;
	}

	public Double getLastService() {
		return lastService;
	}

	public Date getServiceDate() {
		return serviceDate;
	}

	/**
	 * ORMLite stores an enum by its constant name by default, so renaming a constant affects rows
	 * already stored.
	 */
	public enum Type {
		GEO_FENCE_ENTER,
		GEO_FENCE_EXIT,
		MAINTENANCE_REQUIRED,
		OVERSPEED,
		OTHER
	}
}
