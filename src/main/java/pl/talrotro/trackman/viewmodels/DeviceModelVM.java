/*
 * Exposes a device model's name, id and image to the UI, and splits its command types into those
 * sent over TCP and those with an SMS form.
 */
package pl.talrotro.trackman.viewmodels;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import pl.talrotro.trackman.db.model.DeviceModel;
import pl.talrotro.trackman.db.model.commands.CommandType;

public class DeviceModelVM {
    private DeviceModel model;
    private final Drawable icon;

    public DeviceModelVM(Context context, DeviceModel model) {
        // The image is wrapped once here, so every getIcon call returns the same Drawable.
        this.icon = new BitmapDrawable(context.getResources(), model.getImage());
        this.model = model;
    }

    public Drawable getIcon() { return icon; }
    public long getId() { return model.getId(); }
    public String getName() { return model.getModelName(); }
    /**
     * A model with no command list yields an empty list rather than null. A type that is both
     * TCP-capable and has SMS text appears in both lists.
     */
    public List<CommandType> getTCPCommandTypes() {
        List<CommandType> result = new ArrayList<>();
        if (model.getCommandTypes() == null)
            return result;
        for (CommandType t : model.getCommandTypes()) {
            if (t.isTCP())
                result.add(t);
        }
        return result;
    }

    public List<CommandType> getSMSCommandTypes() {
        List<CommandType> result = new ArrayList<>();
        if (model.getCommandTypes() == null)
            return result;
        for (CommandType t : model.getCommandTypes()) {
            if (!TextUtils.isEmpty(t.getCommandSMS()))
                result.add(t);
        }
        return result;
    }
}
