package pl.talrotro.androidcommons;

/**
 * Binding resource ids of the bindable properties, the same numbers as pl.talrotro.trackman.BR.
 */
public class BR {
  public static final int _all = 0;

  public static final int alert = 1;

  public static final int allDevices = 2;

  public static final int background = 3;

  public static final int binder = 4;

  public static final int colorSwatch = 5;

  public static final int device = 6;

  public static final int devicesBtnText = 7;

  public static final int drawGeofenceListener = 8;

  public static final int email = 9;

  public static final int emailError = 10;

  public static final int fuelCapacity = 11;

  public static final int geofence = 12;

  public static final int geofenceAlerts = 13;

  public static final int geofenceNotifications = 14;

  public static final int highFrequencyButtonDrawable = 15;

  public static final int hoursValue = 16;

  public static final int icon = 17;

  public static final int labelVisibility = 18;

  public static final int lowFrequencyButtonDrawable = 19;

  public static final int maintenanceAlerts = 20;

  public static final int maintenanceNotifications = 21;

  public static final int marketing = 22;

  public static final int minutesValue = 23;

  public static final int model = 24;

  public static final int modelIcon = 25;

  public static final int modelName = 26;

  public static final int overspeedAlerts = 27;

  public static final int overspeedNotifications = 28;

  public static final int parameter = 29;

  public static final int password = 30;

  public static final int passwordError = 31;

  public static final int phoneListener = 32;

  public static final int policyAlerts = 33;

  public static final int policyNotifications = 34;

  public static final int sbProgress = 35;

  public static final int secondsValue = 36;

  public static final int selectColorListener = 37;

  public static final int selectDeviceModelListener = 38;

  public static final int selectDevicesListener = 39;

  public static final int selectIconListener = 40;

  public static final int selected = 41;

  public static final int settings = 42;

  public static final int shapeAssigned = 43;

  public static final int showStatsListener = 44;

  public static final int stats = 45;

  public static final int text = 46;

  public static final int trackColor = 47;

  public static final int value = 48;

  public static final int vm = 49;
}
