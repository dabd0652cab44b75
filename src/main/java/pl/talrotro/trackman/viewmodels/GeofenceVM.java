/*
 * Binds a geofence's editable fields to a form. Name and description are plain pass-throughs,
 * while color, the all-devices flag, device assignment and shape changes notify the views that
 * show derived values. The shape arrives as another Geofence through updateShape, and toDbObject
 * returns this same geofence with all edits applied.
 */
package pl.talrotro.trackman.viewmodels;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import pl.talrotro.trackman.BR;
import pl.talrotro.trackman.R;
import pl.talrotro.trackman.db.model.Geofence;
import pl.talrotro.trackman.db.model.GeofenceDevice;
import pl.talrotro.trackman.utils.DrawableFactory;
import pl.talrotro.trackman.utils.map.GeofenceUtils;

public class GeofenceVM extends BaseObservable {
    private final Context context;
    private final Geofence geofence;

    public GeofenceVM(Context context, Geofence geofence) {
        this.context = context;
        this.geofence = geofence;
    }

    public String getName() {
        return geofence.getName();
    }
    public void setName(String name) {
        geofence.setName(name);
    }

    public int getColor() {return geofence.getColor();}
    @Bindable
    public Drawable getColorSwatch() {
        // A new swatch drawable is built on each call; setColor notifies colorSwatch so that bound
        // views ask again.
        return DrawableFactory.createSwatch(context, geofence.getColor());
    }
    public void setColor(int color) {
        geofence.setColor(color);
        notifyPropertyChanged(BR.colorSwatch);
    }

    @Bindable
    public boolean isAllDevices() {
        return geofence.isAllDevices();
    }
    public void setAllDevices(boolean allDevices) {
        geofence.setAllDevices(allDevices);
        notifyPropertyChanged(BR.allDevices);
    }

    public String getDescription() {
        return geofence.getDescription();
    }
    public void setDescription(String description) {
        geofence.setDescription(description);
    }

    public boolean hasTooManyPoints() {
        // The point limit depends on the geofence type, as given by GeofenceUtils.
        return geofence.getPoints().size() > GeofenceUtils.getMaxPointsCount(geofence.getType());
    }

    @Bindable
    public boolean isShapeAssigned() {
        return !geofence.getPoints().isEmpty();
    }

    @Bindable
    public String getDevicesBtnText() {
        // No devices gives the plain choose label. Otherwise the count picks the plural form and
        // also fills it, so 3 devices gives the form for 3 showing 3.
        if (geofence.getDevices() == null || geofence.getDevices().size() == 0) {
            return context.getString(R.string.btn_geofences_devices_choose);
        }
        return context.getResources().getQuantityString(R.plurals.btn_geofences_devices_choose,
                geofence.getDevices().size(), geofence.getDevices().size());
    }

    public Geofence toDbObject() {
        return geofence;
    }

    /**
     * Replaces the whole assignment with one new link per given device; an empty list clears it
     * and brings back the plain button label.
     */
    public void setDevices(List<DeviceVM> devices) {
        List<GeofenceDevice> assigned = new ArrayList<>();
        for (DeviceVM device : devices) {
            assigned.add(new GeofenceDevice(device.toDbModel(), geofence));
        }
        geofence.setDevices(assigned);
        notifyPropertyChanged(BR.devicesBtnText);
    }

    public void updateShape(Geofence gf) {
        geofence.setPoints(gf.getPoints());
        // The radius is cast to int before storing; only shapeAssigned is notified.
        geofence.setRadius((int) gf.getRadius());
        geofence.setType(gf.getType());
        notifyPropertyChanged(BR.shapeAssigned);
    }
}
