/*
 * On each instance ID token refresh, reads the current token, logs the refresh without the token
 * value, and passes the token to NetworkUtils to register it with the server.
 */
package com.garrorio.android.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.GarrorioLogUtils;

public class GarrorioFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        GarrorioLogUtils.d("Garrorio","Refreshed token");
        NetworkUtils.getInstance().sendRegistrationToServer(token);
    }
}
