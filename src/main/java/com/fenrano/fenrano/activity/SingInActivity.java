/*
 * Signs the user in with Google and exchanges the Google ID token for the app's own token. onStart
 * first tries a silent sign-in. If that cannot finish at once, the result comes back through a
 * callback; if the user taps the button, it comes back through onActivityResult. Either way
 * handleSignInResult saves the display name and calls authenticate. Success then either completes
 * the first-start setup and opens the city list, or returns the token to the calling activity.
 */
package com.fenrano.fenrano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.crash.FirebaseCrash;
import com.fenrano.fenrano.R;
import com.fenrano.fenrano.api.ApiClient;
import com.fenrano.fenrano.mapping.AppPreferences;
import com.fenrano.fenrano.mapping.ProgressDialogHelper;
import com.fenrano.fenrano.model.auth.AuthResponse;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.Subscription;

import java.net.UnknownHostException;

public class SingInActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    /**
     * The server token request; a new one cancels the previous, and onDestroy cancels any still
     * pending.
     */
    private Subscription signInRequest;

    private static final String TAG = "SignInActivity";
    /**
     * Request code that onActivityResult matches to recognise the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;
    private GoogleApiClient googleApiClient;

    /**
     * Only a successful result goes on; the display name is stored before the server call, whether
     * or not that call later succeeds.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            String token = acct.getIdToken();
            AppPreferences.saveUserName(SingInActivity.this, acct.getDisplayName());
            authenticate(token);
        }
    }

    private void authenticate(String token) {

        if (signInRequest != null && !signInRequest.isUnsubscribed()) {
            signInRequest.unsubscribe();
        }

        signInRequest = ApiClient.getService().authenticate(
                token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AuthResponse>() {
                    @Override
                    public void onNext(AuthResponse authResponse) {
                        // On first start, the server token is stored, the first-start flag is
                        // cleared and the city list is opened with the flag set; otherwise the
                        // token goes back to the caller with RESULT_OK.
                        if (getIntent().getBooleanExtra(getString(R.string.global_sp_is_one_start_key), false)) {
                            AppPreferences.saveSecureValue(getApplicationContext(), authResponse.getData().getToken());
                            AppPreferences.setFirstStart(getApplicationContext(), false);
                            startActivity(new Intent(getApplicationContext(), ShowCitiesActivity.class).putExtra(getString(R.string.global_sp_is_one_start_key), true));
                        } else {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(getString(R.string.user_token_intent), authResponse.getData().getToken());
                            setResult(RESULT_OK, returnIntent);
                        }
                        // Both branches close this screen.
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error is reported to Firebase Crash, but only an unknown-host
                        // error also shows a toast.
                        if (e instanceof UnknownHostException) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_connection), Toast.LENGTH_LONG).show();
                        }
                        FirebaseCrash.report(e);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    private void startSignIn() {
        // The result arrives in onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                startSignIn();
                break;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sing_in);

        findViewById(R.id.sign_in_button).setOnClickListener(this);

        // Requesting an ID token is what gives getIdToken in handleSignInResult a value to send to
        // the server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connection to this activity's lifecycle and reports
        // failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        SignInButton signInButton = (SignInButton) findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
    }

    @Override
    protected void onDestroy() {
        if (signInRequest != null && !signInRequest.isUnsubscribed()) {
            signInRequest.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A cached sign-in completes immediately and is handled at once; otherwise a progress
        // dialog covers the wait and is dismissed in the callback before the result is handled.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
        if (opr.isDone()) {
            Log.d(TAG, "Got cached sign-in");
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            ProgressDialogHelper.showProgress(SingInActivity.this, getString(R.string.progress_dialog_massage_load));
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    ProgressDialogHelper.dismissProgress();
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }
}
