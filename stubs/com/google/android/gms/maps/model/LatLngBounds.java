// Stand-in for Google Play services maps com.google.android.gms.maps.model.LatLngBounds: the smallest latitude and
// longitude box around some points, with value equality. Longitudes are compared as plain numbers: the app's boxes do
// not cross the 180th meridian.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * No check here; the library throws IllegalArgumentException when southwest's latitude is
     * above northeast's.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * This box, grown where needed to hold the point.
     */
    public LatLngBounds including(LatLng point) {
        return new LatLngBounds(
                new LatLng(Math.min(southwest.latitude, point.latitude), Math.min(southwest.longitude, point.longitude)),
                new LatLng(Math.max(northeast.latitude, point.latitude), Math.max(northeast.longitude, point.longitude)));
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LatLngBounds && southwest.equals(((LatLngBounds) o).southwest)
                && northeast.equals(((LatLngBounds) o).northeast);
    }

    @Override
    public int hashCode() {
        return southwest.hashCode() * 31 + northeast.hashCode();
    }

    public static final class Builder {
        private LatLngBounds box;

        public Builder include(LatLng point) {
            box = box == null ? new LatLngBounds(point, point) : box.including(point);
            return this;
        }

        /**
         * @throws IllegalStateException when no point was given: a box needs at least one
         */
        public LatLngBounds build() {
            if (box == null) {
                throw new IllegalStateException("LatLngBounds.Builder got no point to build a box around");
            }
            return box;
        }
    }
}
