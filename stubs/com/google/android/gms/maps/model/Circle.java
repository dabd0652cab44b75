// Stand-in for Google Play services maps com.google.android.gms.maps.model.Circle: a circle kept by the GoogleMap
// stand-in; its fill colour can change after it is drawn.
package com.google.android.gms.maps.model;

public final class Circle {
    private final CircleOptions options;
    private int fillColor;

    public Circle(CircleOptions options) {
        this.options = options;
        this.fillColor = options.fillColor;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public double getRadius() {
        return options.radius;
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
