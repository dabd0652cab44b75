// Stand-in for the android-device-names library com.jaredrummler.android.device.DeviceName: it has no list of
// market names, so the name is the platform's model.
package com.jaredrummler.android.device;

import android.os.Build;

public final class DeviceName {
    private DeviceName() {
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }
}
