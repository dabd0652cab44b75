// Stand-in for Google Play services maps com.google.android.gms.maps.model.CircleOptions: what a new circle gets.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng center;
    double radius;
    int fillColor;
    boolean clickable;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /**
     * @param radius in metres
     */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    /**
     * The outline is not drawn, so it is not kept.
     */
    public CircleOptions strokeColor(int color) {
        return this;
    }

    /**
     * Ignored too, like strokeColor; the library keeps the width.
     */
    public CircleOptions strokeWidth(float width) {
        return this;
    }

    public CircleOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }
}
