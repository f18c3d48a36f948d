// Stand-in for Google Play services' GoogleSignInApi (Play services is not on the host).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public interface GoogleSignInApi {
    /** Action of the sign-in intent. */
    String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Extra of the result data holding the signed-in GoogleSignInAccount. */
    String EXTRA_ACCOUNT = "googleSignInAccount";

    int SIGN_IN_REQUIRED = 4;
    int SIGN_IN_FAILED = 12500;
    int SIGN_IN_CANCELLED = 12501;

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client);
}
