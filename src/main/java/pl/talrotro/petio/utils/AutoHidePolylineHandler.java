/*
 * Draws one thin line between the user's position and a tapped marker, then after three seconds
 * closes that marker's info window and removes the line; a new call replaces the old line and
 * restarts the timer.
 */
package pl.talrotro.petio.utils;

import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class AutoHidePolylineHandler {

    private Polyline polyline;
    private final Handler handler;
    private final GoogleMap map;

    public AutoHidePolylineHandler(GoogleMap map) {
        this.map = map;
        // The handler posts to the looper of the thread that builds this object, so the timeout
        // runs on that thread.
        handler = new Handler();
    }

    public void clear() {
        if (this.polyline != null) {
            this.polyline.remove();
            // Nulling the field lets clear and show run again without removing the same line
            // twice.
            this.polyline = null;
        }
    }

    public void show(LatLng myPosition, final Marker marker) {
        if (this.polyline != null) this.polyline.remove();
        if (marker == null) return;

        this.polyline = this.map.addPolyline(new PolylineOptions().add(myPosition, marker.getPosition()).width(2));
        // The task of a previous call is cancelled, so each line gets its own three seconds.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                marker.hideInfoWindow();
                clear();
            }
        }, 3000);
    }

}
