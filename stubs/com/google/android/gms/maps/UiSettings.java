// Stand-in for Google Play services maps com.google.android.gms.maps.UiSettings: the gesture switches of a map. No
// one makes gestures on the stand-in map, so they are not kept.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
