// Stand-in for Google Play services com.google.android.gms.location.LocationRequest: the app asks with the defaults
// only, so the request holds nothing and updates come as soon as the platform has them.
package com.google.android.gms.location;

public final class LocationRequest {
    private LocationRequest() {
    }

    /**
     * The real default request asks for updates once an hour.
     */
    public static LocationRequest create() {
        return new LocationRequest();
    }
}
