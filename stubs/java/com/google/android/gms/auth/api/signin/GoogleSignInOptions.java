// Stand-in for Google Play services' GoogleSignInOptions: what a sign-in asks for. The local sign-in
// always hands back the whole test identity, so the choices are not kept.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    GoogleSignInOptions() {}

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {}

        public Builder requestId() { return this; }
        public Builder requestEmail() { return this; }
        public Builder requestProfile() { return this; }
        public Builder requestScopes(Scope scope, Scope... more) { return this; }
        public Builder requestServerAuthCode(String serverClientId) { return this; }
        public GoogleSignInOptions build() { return new GoogleSignInOptions(); }
    }
}
