// Stand-in for Google Play services' GoogleSignInOptions (Play services is not on the host).
package com.google.android.gms.auth.api.signin;

/** The host answering the sign-in intent decides what the account carries, so nothing is kept. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
