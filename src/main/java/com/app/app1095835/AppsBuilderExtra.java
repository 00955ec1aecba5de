/*
 * Starts a Play services location client when the application reports GPS as enabled, connects it,
 * and keeps it in the application's static field for other code to read.
 */
package com.app.app1095835;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.location.LocationClient;

public class AppsBuilderExtra {

    public void initUserLocationRetrieve(Activity activity, AppsBuilderApplication app) {
        if (app.getGpsEnabled()) {
            setUserLocationRetrieve(activity);
        }
    }

    public void setUserLocationRetrieve(Context context) {
        LocationClient client = new LocationClient(context);
        client.connect();
        AppsBuilderApplication.mLocationClient = client;
    }
}
