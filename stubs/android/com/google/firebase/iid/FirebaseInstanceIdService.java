/*
 * Stand-in for the token service base class that the served firebase-iid no longer ships. It is an
 * android.app.Service that calls onTokenRefresh() when started with the token-refresh action, as
 * the removed class did; the token itself still comes from the real FirebaseInstanceId.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Calls onTokenRefresh on the main thread; the library ran it on a worker.
        if (intent != null && "com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
