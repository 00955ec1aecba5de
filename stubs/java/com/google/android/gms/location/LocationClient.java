// Stand-in for Play services' LocationClient: the last location is the newest last-known fix of
// the platform LocationManager's enabled providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationClient {
    private final Context context;
    private boolean connected;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void connect() {
        // Play services connects asynchronously and reports through callbacks; this stub counts as
        // connected as soon as connect returns.
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public Location getLastLocation() {
        if (!connected) return null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest;
    }
}
