/*
 * On each Firebase instance ID token refresh, reads the current token from FirebaseInstanceId and
 * writes an info log line tagged "servicio".
 */
package com.brirelia.satoshimakerV2;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
        Log.i("servicio","prueba");
    }
}
