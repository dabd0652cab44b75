// Stand-in for Google Play services maps com.google.android.gms.maps.model.PolygonOptions: what a new polygon gets.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    int fillColor;
    boolean clickable;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    /**
     * The outline is not drawn, so it is not kept.
     */
    public PolygonOptions strokeColor(int color) {
        return this;
    }

    /**
     * Ignored too, like strokeColor; the library keeps the width.
     */
    public PolygonOptions strokeWidth(float width) {
        return this;
    }

    public PolygonOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }
}
