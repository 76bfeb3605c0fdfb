// Stand-in for Google Play services location (library not served here): the fused provider
// hands on to the platform LocationManager of the client's context, using the GPS and network
// providers. Each gms listener gets one platform listener, kept in a map so removal works.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final String TAG = "FusedLocationStandIn";
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final Map<LocationListener, Forwarder> forwarders = new HashMap<LocationListener, Forwarder>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                location = null;
            }
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = manager(client);
        Forwarder forwarder = new Forwarder(client, listener);
        for (String provider : enabledProviders(client)) {
            try {
                // Fixes always arrive on the main looper here, while Play services calls the
                // listener on the looper of the calling thread.
                manager.requestLocationUpdates(provider, request.getInterval(),
                        request.getSmallestDisplacement(), forwarder, Looper.getMainLooper());
            } catch (SecurityException e) {
                // A missing permission is only logged here, and the call still reports success,
                // while Play services throws the SecurityException to the caller.
                Log.w(TAG, "no permission for provider " + provider, e);
            }
        }
        synchronized (forwarders) {
            forwarders.put(listener, forwarder);
        }
        return new PendingResult<Status>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Forwarder forwarder;
        synchronized (forwarders) {
            forwarder = forwarders.remove(listener);
        }
        if (forwarder != null) {
            manager(client).removeUpdates(forwarder);
        }
        return new PendingResult<Status>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    // The enabled providers among GPS and network; also used by SettingsApi.
    static List<String> enabledProviders(GoogleApiClient client) {
        List<String> enabled = manager(client).getProviders(true);
        List<String> result = new ArrayList<String>();
        for (String provider : PROVIDERS) {
            if (enabled.contains(provider)) {
                result.add(provider);
            }
        }
        return result;
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    // Forwards platform fixes to the gms listener. Play services drops a client's listeners when
    // the client disconnects; here the first fix after the disconnect removes the registration.
    private class Forwarder implements android.location.LocationListener {
        private final GoogleApiClient client;
        private final LocationListener listener;

        Forwarder(GoogleApiClient client, LocationListener listener) {
            this.client = client;
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (!client.isConnected()) {
                synchronized (forwarders) {
                    if (forwarders.get(listener) == this) {
                        forwarders.remove(listener);
                    }
                }
                manager(client).removeUpdates(this);
                return;
            }
            listener.onLocationChanged(location);
        }

        // Abstract on older platforms, so they must be implemented.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
