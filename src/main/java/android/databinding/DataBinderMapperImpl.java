/*
 * Translates between three kinds of identifiers that Android data binding uses when it attaches to
 * inflated views. A layout resource id together with the tag on the layout's root view produces a
 * new binding object. A root tag string maps back to its layout id. A small integer maps to a
 * variable name. The switches in getDataBinder and getLayoutId list the same layouts with the same
 * "layout/<name>_0" tag strings, so adding, renaming or removing a layout means editing both in
 * step. The variable names live in a static array inside a nested holder class, nothing here
 * writes any state, and the methods can be called in any order.
 */
package android.databinding;

import android.view.View;

import pl.talrotro.androidcommons.databinding.CustomLabeledSeekbarBinding;
import pl.talrotro.petio.R;
import pl.talrotro.petio.databinding.DialogPetGeneralSettingsBinding;
import pl.talrotro.petio.databinding.FragmentPetDetailsBinding;
import pl.talrotro.petio.databinding.FragmentPetStatsBinding;
import pl.talrotro.trackman.databinding.CustomCmdParamIntegerBinding;
import pl.talrotro.trackman.databinding.CustomCmdParamIntervalBinding;
import pl.talrotro.trackman.databinding.CustomCmdParamPhoneBinding;
import pl.talrotro.trackman.databinding.CustomDeviceAndModelBinding;
import pl.talrotro.trackman.databinding.CustomGeneralSettingsEditorBinding;
import pl.talrotro.trackman.databinding.CustomSubscriptionInfoBinding;
import pl.talrotro.trackman.databinding.DialogAddGpsDeviceBinding;
import pl.talrotro.trackman.databinding.DialogEditDeviceBinding;
import pl.talrotro.trackman.databinding.DialogEditGeofenceBinding;
import pl.talrotro.trackman.databinding.DialogNotificationSettingsBinding;
import pl.talrotro.trackman.databinding.DialogSelectCommandBinding;
import pl.talrotro.trackman.databinding.DialogSendCommandBinding;
import pl.talrotro.trackman.databinding.FragmentAlertsBinding;
import pl.talrotro.trackman.databinding.FragmentDeviceDetailsBinding;
import pl.talrotro.trackman.databinding.FragmentLoginBinding;
import pl.talrotro.trackman.databinding.FragmentRegisterBinding;
import pl.talrotro.trackman.databinding.ItemAlertBinding;
import pl.talrotro.trackman.databinding.ItemCommandParameterBinding;
import pl.talrotro.trackman.databinding.ItemDeviceAdvancedBinding;
import pl.talrotro.trackman.databinding.ItemDeviceFavouriteBinding;
import pl.talrotro.trackman.databinding.ItemDeviceModelBinding;
import pl.talrotro.trackman.databinding.ItemDeviceSimpleBinding;
import pl.talrotro.trackman.databinding.ItemDeviceSimpleSelectableBinding;
import pl.talrotro.trackman.databinding.ItemGeofenceBinding;

/**
 * Maps layout resource ids and their root-view tags to the binding classes for those layouts, and
 * maps numeric binding ids to variable names. The layouts come from three packages: the petio app,
 * the trackman module and androidcommons. All of their ids are resolved through
 * pl.talrotro.petio.R, so each of them must exist in that R class for this file to compile.
 */
class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Holds no fields: every lookup is either a switch statement or the static array in
   * InnerBrLookup, so each instance behaves the same as any other.
   */
  public DataBinderMapperImpl() {
  }

  /**
   * Builds the binding for a single root view. The layoutId chooses which tag string is expected,
   * and the view's tag must then match it exactly. The component is handed to the binding
   * constructor without being read here. The view must be non-null, because its tag is read before
   * any check.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Java case labels have to be compile-time constants, so each R.layout field named here must
    // be a constant in the R class this file compiles against. Otherwise the switch does not
    // compile.
    switch(layoutId) {
      // Every case below repeats the same three outcomes: a null tag throws RuntimeException, the
      // one matching tag returns a new binding, and any other tag throws IllegalArgumentException.
      case R.layout.custom_cmd_param_integer:
        {
          // getTag returns a plain Object, so the tag is kept as an Object and compared without a
          // cast.
          final Object tag = view.getTag();
          // A missing tag is reported separately from a wrong tag. Nothing can be compared against
          // null, and the exception type differs from the mismatch case below.
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          // Calling equals on the literal means a tag that is not a String simply fails the test
          // instead of throwing ClassCastException. For example, the tag
          // "layout/custom_cmd_param_integer_1" fails here and falls through to the throw below.
          if ("layout/custom_cmd_param_integer_0".equals(tag)) {
            return new CustomCmdParamIntegerBinding(component, view);
          }
          // The received tag is joined into the message through its toString, so the exception
          // shows what the view actually carried next to the layout name that was expected.
          throw new IllegalArgumentException("The tag for custom_cmd_param_integer is invalid. Received: " + tag);
        }
      case R.layout.custom_cmd_param_interval:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/custom_cmd_param_interval_0".equals(tag)) {
            return new CustomCmdParamIntervalBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_cmd_param_interval is invalid. Received: " + tag);
        }
      case R.layout.custom_cmd_param_phone:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/custom_cmd_param_phone_0".equals(tag)) {
            return new CustomCmdParamPhoneBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_cmd_param_phone is invalid. Received: " + tag);
        }
      case R.layout.custom_device_and_model:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/custom_device_and_model_0".equals(tag)) {
            return new CustomDeviceAndModelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_device_and_model is invalid. Received: " + tag);
        }
      case R.layout.dialog_edit_device:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/dialog_edit_device_0".equals(tag)) {
            return new DialogEditDeviceBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_edit_device is invalid. Received: " + tag);
        }
      case R.layout.dialog_edit_geofence:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/dialog_edit_geofence_0".equals(tag)) {
            return new DialogEditGeofenceBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_edit_geofence is invalid. Received: " + tag);
        }
      // Layouts from the petio package and the androidcommons package sit in the same switch as
      // the trackman ones. All of them are told apart only by their id in the one shared R class.
      case R.layout.fragment_pet_details:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/fragment_pet_details_0".equals(tag)) {
            return new FragmentPetDetailsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pet_details is invalid. Received: " + tag);
        }
      case R.layout.fragment_pet_stats:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/fragment_pet_stats_0".equals(tag)) {
            return new FragmentPetStatsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pet_stats is invalid. Received: " + tag);
        }
      case R.layout.fragment_register:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/fragment_register_0".equals(tag)) {
            return new FragmentRegisterBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_register is invalid. Received: " + tag);
        }
      case R.layout.item_device_advanced:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/item_device_advanced_0".equals(tag)) {
            return new ItemDeviceAdvancedBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_device_advanced is invalid. Received: " + tag);
        }
      case R.layout.item_device_favourite:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/item_device_favourite_0".equals(tag)) {
            return new ItemDeviceFavouriteBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_device_favourite is invalid. Received: " + tag);
        }
      case R.layout.item_device_model:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/item_device_model_0".equals(tag)) {
            return new ItemDeviceModelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_device_model is invalid. Received: " + tag);
        }
      case R.layout.item_device_simple:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/item_device_simple_0".equals(tag)) {
            return new ItemDeviceSimpleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_device_simple is invalid. Received: " + tag);
        }
      case R.layout.item_device_simple_selectable:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/item_device_simple_selectable_0".equals(tag)) {
            return new ItemDeviceSimpleSelectableBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_device_simple_selectable is invalid. Received: " + tag);
        }
      case R.layout.item_geofence:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/item_geofence_0".equals(tag)) {
            return new ItemGeofenceBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_geofence is invalid. Received: " + tag);
        }
      case R.layout.custom_general_settings_editor:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/custom_general_settings_editor_0".equals(tag)) {
            return new CustomGeneralSettingsEditorBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_general_settings_editor is invalid. Received: " + tag);
        }
      // The binding class is imported from the androidcommons package, but its layout id is read
      // from the petio R class. Both names must refer to the same layout for the tag check to line
      // up.
      case R.layout.custom_labeled_seekbar:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/custom_labeled_seekbar_0".equals(tag)) {
            return new CustomLabeledSeekbarBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_labeled_seekbar is invalid. Received: " + tag);
        }
      case R.layout.custom_subscription_info:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/custom_subscription_info_0".equals(tag)) {
            return new CustomSubscriptionInfoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_subscription_info is invalid. Received: " + tag);
        }
      case R.layout.dialog_add_gps_device:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/dialog_add_gps_device_0".equals(tag)) {
            return new DialogAddGpsDeviceBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_add_gps_device is invalid. Received: " + tag);
        }
      case R.layout.dialog_notification_settings:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/dialog_notification_settings_0".equals(tag)) {
            return new DialogNotificationSettingsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_notification_settings is invalid. Received: " + tag);
        }
      case R.layout.dialog_pet_general_settings:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/dialog_pet_general_settings_0".equals(tag)) {
            return new DialogPetGeneralSettingsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_pet_general_settings is invalid. Received: " + tag);
        }
      case R.layout.dialog_select_command:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/dialog_select_command_0".equals(tag)) {
            return new DialogSelectCommandBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_select_command is invalid. Received: " + tag);
        }
      case R.layout.dialog_send_command:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/dialog_send_command_0".equals(tag)) {
            return new DialogSendCommandBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_send_command is invalid. Received: " + tag);
        }
      case R.layout.fragment_alerts:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/fragment_alerts_0".equals(tag)) {
            return new FragmentAlertsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_alerts is invalid. Received: " + tag);
        }
      case R.layout.fragment_device_details:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/fragment_device_details_0".equals(tag)) {
            return new FragmentDeviceDetailsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_device_details is invalid. Received: " + tag);
        }
      case R.layout.fragment_login:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/fragment_login_0".equals(tag)) {
            return new FragmentLoginBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login is invalid. Received: " + tag);
        }
      case R.layout.item_alert:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/item_alert_0".equals(tag)) {
            return new ItemAlertBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_alert is invalid. Received: " + tag);
        }
      case R.layout.item_command_parameter:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if ("layout/item_command_parameter_0".equals(tag)) {
            return new ItemCommandParameterBinding(component, view);
          }
          // As in every case, the throw ends the block, so no case falls through into the next
          // label even though no break is written.
          throw new IllegalArgumentException("The tag for item_command_parameter is invalid. Received: " + tag);
        }
    }
    // Reached only when layoutId matches no case, such as a layout that has no binding class. That
    // case returns null instead of throwing, unlike a known layout whose tag is wrong.
    return null;
  }

  /**
   * Overload for a layout whose binding spans several root views. It returns null for every
   * layoutId, so none of the layouts listed in the single-view switch can be bound through this
   * path.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    return null;
  }

  /**
   * Inverse of the tag check in getDataBinder: it turns a root tag back into the layout id whose
   * case expects that tag. Zero serves as the not-found result.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag is handled before the switch, because a switch on a null String throws
    // NullPointerException.
    if (tag == null) {
      return 0;
    }
    // A String switch compares by hashCode and then equals, so a tag matches only when it is
    // exactly equal, case included. For example, "layout/item_alert_0" returns
    // R.layout.item_alert, but "Layout/item_alert_0" or "layout/item_alert_1" reach the final
    // return of 0.
    switch(tag) {
      // The case order here differs from the order in getDataBinder and has no effect on the
      // result, because each tag string appears once.
      case "layout/fragment_pet_details_0": {
        return R.layout.fragment_pet_details;
      }
      case "layout/item_device_simple_selectable_0": {
        return R.layout.item_device_simple_selectable;
      }
      case "layout/custom_cmd_param_interval_0": {
        return R.layout.custom_cmd_param_interval;
      }
      case "layout/custom_cmd_param_phone_0": {
        return R.layout.custom_cmd_param_phone;
      }
      case "layout/custom_cmd_param_integer_0": {
        return R.layout.custom_cmd_param_integer;
      }
      case "layout/fragment_device_details_0": {
        return R.layout.fragment_device_details;
      }
      case "layout/fragment_login_0": {
        return R.layout.fragment_login;
      }
      case "layout/fragment_alerts_0": {
        return R.layout.fragment_alerts;
      }
      case "layout/dialog_pet_general_settings_0": {
        return R.layout.dialog_pet_general_settings;
      }
      case "layout/fragment_register_0": {
        return R.layout.fragment_register;
      }
      case "layout/item_device_advanced_0": {
        return R.layout.item_device_advanced;
      }
      case "layout/custom_device_and_model_0": {
        return R.layout.custom_device_and_model;
      }
      case "layout/item_alert_0": {
        return R.layout.item_alert;
      }
      case "layout/item_device_favourite_0": {
        return R.layout.item_device_favourite;
      }
      case "layout/custom_subscription_info_0": {
        return R.layout.custom_subscription_info;
      }
      case "layout/fragment_pet_stats_0": {
        return R.layout.fragment_pet_stats;
      }
      case "layout/item_device_simple_0": {
        return R.layout.item_device_simple;
      }
      case "layout/dialog_add_gps_device_0": {
        return R.layout.dialog_add_gps_device;
      }
      case "layout/custom_general_settings_editor_0": {
        return R.layout.custom_general_settings_editor;
      }
      case "layout/dialog_edit_device_0": {
        return R.layout.dialog_edit_device;
      }
      case "layout/dialog_notification_settings_0": {
        return R.layout.dialog_notification_settings;
      }
      case "layout/dialog_send_command_0": {
        return R.layout.dialog_send_command;
      }
      case "layout/item_device_model_0": {
        return R.layout.item_device_model;
      }
      case "layout/dialog_edit_geofence_0": {
        return R.layout.dialog_edit_geofence;
      }
      case "layout/item_command_parameter_0": {
        return R.layout.item_command_parameter;
      }
      case "layout/dialog_select_command_0": {
        return R.layout.dialog_select_command;
      }
      case "layout/item_geofence_0": {
        return R.layout.item_geofence;
      }
      case "layout/custom_labeled_seekbar_0": {
        return R.layout.custom_labeled_seekbar;
      }
    }
    // Any unrecognised tag ends here. Callers get 0 rather than an exception, so they must check
    // for 0 before using the value as a layout id.
    return 0;
  }

  /**
   * Maps a numeric binding id to its variable name by treating the id as an index into
   * InnerBrLookup.sKeys. The first call triggers initialisation of the nested class and builds the
   * array.
   */
  @Override
  public String convertBrIdToString(int id) {
    // Both ends are checked, so a negative id or an id past the end returns null instead of
    // throwing ArrayIndexOutOfBoundsException. With the 50 names below, ids 0 to 49 resolve, and
    // -1 or 50 return null.
    if (id < 0 || id >= InnerBrLookup.sKeys.length) {
        return null;
    }
    // The position in the array is the id. For example, 0 gives "_all", 1 gives "alert" and 49
    // gives "vm".
    return InnerBrLookup.sKeys[id];
  }

  /**
   * A nested static class is initialised only when first used, so the name array is created on the
   * first convertBrIdToString call rather than when the mapper is loaded.
   */
  private static class InnerBrLookup {
    /**
     * The names are sorted, with "_all" first, and each name's index is its id. Inserting or
     * removing a name shifts every later index, so the ids callers pass must be renumbered to
     * match.
     */
    static String[] sKeys = new String[]{
      "_all"
      ,"alert"
      ,"allDevices"
      ,"background"
      ,"binder"
      ,"colorSwatch"
      ,"device"
      ,"devicesBtnText"
      ,"drawGeofenceListener"
      ,"email"
      ,"emailError"
      ,"fuelCapacity"
      ,"geofence"
      ,"geofenceAlerts"
      ,"geofenceNotifications"
      ,"highFrequencyButtonDrawable"
      ,"hoursValue"
      ,"icon"
      ,"labelVisibility"
      ,"lowFrequencyButtonDrawable"
      ,"maintenanceAlerts"
      ,"maintenanceNotifications"
      ,"marketing"
      ,"minutesValue"
      ,"model"
      ,"modelIcon"
      ,"modelName"
      ,"overspeedAlerts"
      ,"overspeedNotifications"
      ,"parameter"
      ,"password"
      ,"passwordError"
      ,"phoneListener"
      ,"policyAlerts"
      ,"policyNotifications"
      ,"sbProgress"
      ,"secondsValue"
      ,"selectColorListener"
      ,"selectDeviceModelListener"
      ,"selectDevicesListener"
      ,"selectIconListener"
      ,"selected"
      ,"settings"
      ,"shapeAssigned"
      ,"showStatsListener"
      ,"stats"
      ,"text"
      ,"trackColor"
      ,"value"
      ,"vm"
    };
  }
}
