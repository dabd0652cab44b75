/*
 * Ties a loader to fused location updates: each location change tells the loader its content
 * changed so it can reload. register starts the updates, at once when the Google API client is
 * connected or otherwise on its next connection, and unregister stops them. The same listener
 * object is used for both calls, so the removal matches the request.
 */
package pl.talrotro.petio.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.Loader;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import pl.talrotro.androidcommons.utils.IObserver;

public class LocationChangeObserver implements IObserver {
    private final GoogleApiClient client;
    private final LocationListener listener;
    private final Context context;
    /**
     * Holds the deferred connection callback so unregister can withdraw it before it fires.
     */
    private GoogleApiClient.ConnectionCallbacks pendingConnection;

    public LocationChangeObserver(final Loader loader, GoogleApiClient client) {
        this.context = loader.getContext();
        this.client = client;
        this.listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each update only signals the loader; the Location itself is not passed on.
                loader.onContentChanged();
            }
        };
    }

    @Override
    public void register() {
        // Without either fine or coarse location permission nothing is requested; one of the two
        // is enough.
        if (ActivityCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (this.client.isConnected()) {
            // LocationRequest.create() uses the library's default interval and priority.
            LocationServices.FusedLocationApi.requestLocationUpdates(client, LocationRequest.create(), listener);
        }
        else {
            // If the client is not yet connected, the request is deferred until the connection is
            // made, unless unregister comes first.
            pendingConnection = new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(@Nullable Bundle bundle) {
                    // The callback removes itself first, so the request is made once and not again
                    // on every reconnect.
                    client.unregisterConnectionCallbacks(this);
                    LocationServices.FusedLocationApi.requestLocationUpdates(client, LocationRequest.create(), listener);
                }

                @Override
                public void onConnectionSuspended(int cause) {

                }
            };
            this.client.registerConnectionCallbacks(pendingConnection);
        }
    }

    @Override
    public void unregister() {
        // This is called even when no request was ever made, for example after a permission denial
        // or before the client connected; updates can only have been requested on a connected client.
        if (pendingConnection != null)
            client.unregisterConnectionCallbacks(pendingConnection);
        if (client.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(client, listener);
    }
}
