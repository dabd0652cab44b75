// Stand-in for Google Play services maps com.google.android.gms.maps.model.Polygon: a polygon kept by the GoogleMap
// stand-in; its fill colour can change after it is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final PolygonOptions options;
    private int fillColor;

    public Polygon(PolygonOptions options) {
        this.options = options;
        this.fillColor = options.fillColor;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.points);
    }

    public boolean isClickable() {
        return options.clickable;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }
}
