/*
 * Turns a latitude/longitude pair into one readable address string using the platform Geocoder in
 * the device's default locale, returning null when the lookup fails or finds nothing.
 */
package pl.talrotro.trackman.sync;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReverseGeocoder {

    private Geocoder geocoder;

    public ReverseGeocoder(Context context) {
        geocoder = new Geocoder(context, Locale.getDefault());
    }

    public String fetchAddress(double latitude, double longitude) {
        List<Address> addresses;
        try {
            // Asks for a single result; I/O failures and out-of-range coordinates are caught and
            // reported as null.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }

        if (addresses == null || addresses.size() == 0)
            return null;
        Address address = addresses.get(0);
        ArrayList<String> addressFragments = new ArrayList<>();
        // Address lines up to getMaxAddressLineIndex inclusive are joined with ", ", so lines
        // "Main St 1" and "Warsaw" give "Main St 1, Warsaw"; an index of -1 yields an empty
        // string.
        for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            addressFragments.add(address.getAddressLine(i));
        }
        String s = TextUtils.join(", ", addressFragments);
        Log.i(getClass().getSimpleName(), "(" + latitude + ", " + longitude + ") -> " + s);
        return s;
    }
}
