/*
 * Keeps a service running only so it learns when the app's task is swiped from recents. On that
 * event, if the Android ID is non-empty and a network is connected, it writes null to the child
 * under "MHousieDB" named by that ID, then stops itself.
 */
package com.galvedex.housie.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.DatabaseProvider;
import unnamed.DatabaseReference;
import unnamed.HousiePreferences;

public class OnClearFromRecentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start does nothing; the service simply stays alive so that onTaskRemoved is delivered.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Clears this device's entry from the database when the app is removed from recents.
        String androidId = HousiePreferences.getAndroidId(this);
        if (!androidId.isEmpty() && HousiePreferences.isNetworkConnected(this)) {
            DatabaseReference databaseReference = DatabaseProvider.getInstance()
                    .getRoot("MHousieDB").child(androidId);
            if (databaseReference.getKey() != null && androidId.equalsIgnoreCase(databaseReference.getKey())) {
                databaseReference.setValue(null);
            }
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
