// Stand-in for Google Play services maps com.google.android.gms.maps.model.BitmapDescriptor: a marker image. Nothing
// is drawn, so it keeps no image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
