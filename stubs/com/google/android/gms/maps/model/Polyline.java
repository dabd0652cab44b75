// Stand-in for Google Play services maps com.google.android.gms.maps.model.Polyline: a line kept by the GoogleMap
// stand-in until it is removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final Collection<Object> shapes;

    /**
     * @param shapes what the map holds; remove takes the line out of it
     */
    public Polyline(PolylineOptions options, Collection<Object> shapes) {
        this.options = options;
        this.shapes = shapes;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.points);
    }

    public int getColor() {
        return options.color;
    }

    public float getWidth() {
        return options.width;
    }

    public void remove() {
        shapes.remove(this);
    }
}
