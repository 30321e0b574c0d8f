// Stand-in for Firebase Instance ID: this install's push token is one stable local token.
package com.google.firebase.iid;

import java.io.IOException;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {}

    public static FirebaseInstanceId getInstance() { return INSTANCE; }

    public String getToken() { return "local-fcm-token"; }

    public void deleteInstanceId() throws IOException {}
}
