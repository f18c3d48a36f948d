package com.fenrano.fenrano.activity;

import kotlin.Lazy;
import kotlin.LazyKt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenrano.fenrano.R;
import com.fenrano.fenrano.mapping.AppPreferences;
import com.fenrano.fenrano.mapping.IntentExtensions;
import com.fenrano.fenrano.services.MessageIntentBuilder;

import timber.log.Timber;

/**
 * Implements a page to show on app start.
 */
public final class StartPageActivity extends AppCompatActivity {

    /**
     * Lazily creates the router that builds the intent of the next activity.
     */
    private final Lazy routerDelegate = LazyKt.lazy(NotificationRouterFactory.INSTANCE);

    /**
     * Gives the router held by routerDelegate, which NotificationRouterFactory builds.
     */
    public final MessageIntentBuilder getNotificationRouter() {
        return (MessageIntentBuilder) routerDelegate.getValue();
    }

    /**
     * Implements the logic that decides which activity should be shown next.
     *
     * @param savedInstanceState is the device saved state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent;

        Timber.d("getPrefOneStart is " + AppPreferences.isFirstStart(this));

        // First start goes to sign-in with the flag that makes it store the token. Later starts
        // let the router choose a target from the launch extras.
        if (AppPreferences.isFirstStart(this)) {
            intent = new Intent(this, SingInActivity.class)
                    .putExtra(getString(R.string.global_sp_is_one_start_key), true);
        } else {
            intent = getNotificationRouter().buildIntent(IntentExtensions.extrasToMap(getIntent()), this);
        }

        startActivity(intent);

        // Finishing keeps this page out of the back stack.
        finish();
    }
}
