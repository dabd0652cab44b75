/*
 * Adds two bindable button images to the device view model, each switching to a red variant when
 * the device's position frequency equals the matching frequency setting from preferences.
 */
package pl.talrotro.petio.viewmodels;

import android.content.Context;
import android.databinding.Bindable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import pl.talrotro.petio.R;
import pl.talrotro.trackman.Prefs;
import pl.talrotro.trackman.configuration.Configuration;
import pl.talrotro.trackman.db.model.Device;
import pl.talrotro.trackman.viewmodels.DeviceVM;

public class PetDeviceVM extends DeviceVM {

    private final Prefs prefs;

    public PetDeviceVM(Context context, Device device) {
        super(context, device);
        prefs = Configuration.getPrefs(context);
    }


    @Bindable
    public Drawable getHighFrequencyButtonDrawable() {
        // A null frequency always gives the plain image; for example, with the frequent setting at
        // 60 and the device at 60, the high button turns red.
        int drawableId = this.device.getPositionFrequency() != null &&
                this.device.getPositionFrequency() == prefs.getFrequentPositionFrequency() ?
                R.drawable.pet_details_left_up_red : R.drawable.pet_details_left_up;
        return ContextCompat.getDrawable(context, drawableId);
    }

    @Bindable
    public Drawable getLowFrequencyButtonDrawable() {
        // If both settings hold the same value, both buttons show red at once.
        int drawableId = this.device.getPositionFrequency() != null &&
                this.device.getPositionFrequency() == prefs.getInfrequentPositionFrequency() ?
                R.drawable.pet_details_right_up_red : R.drawable.pet_details_right_up;
        return ContextCompat.getDrawable(context, drawableId);
    }
}
