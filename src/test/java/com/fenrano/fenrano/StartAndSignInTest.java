/*
 * Tests where the start screen sends each launch and what the sign-in screen does with a returned
 * account. launch() builds the start screen, checks that it finishes, and returns the intent it
 * started, so each test only inspects that intent's target and extras. signIn() clicks the sign-in
 * button, checks the request it sends, and answers it with an account; the tests then use the
 * inherited waitFor until the screen finishes or shows a toast. Expected tokens come from the API
 * service's authenticate call for the same id token. So the tests rely on one id token always
 * being issued the same token.
 */
package com.fenrano.fenrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenrano.fenrano.activity.ShowCitiesActivity;
import com.fenrano.fenrano.activity.ShowTourActivity;
import com.fenrano.fenrano.activity.SingInActivity;
import com.fenrano.fenrano.activity.StartPageActivity;
import com.fenrano.fenrano.api.ApiClient;
import com.fenrano.fenrano.mapping.AppPreferences;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class StartAndSignInTest extends AppTestBase {

    /**
     * setup() runs the activity through create, start and resume. The start screen must finish
     * itself there, leaving only the next screen. getNextStartedActivity removes the earliest
     * recorded start, so the intent returned belongs to the activity built in this call.
     */
    private Intent launch(Intent extras) {
        Activity start = Robolectric.buildActivity(StartPageActivity.class, extras).setup().get();
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity();
    }

    /**
     * Forwarded extras are checked under their string-resource keys. The incoming launch extras in
     * these tests use the literal names "update_msg" and "tourID".
     */
    private String key(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void firstStartOpensSignIn() {
        // No first-start value has been written yet, so the start screen treats this as the first
        // start. It opens sign-in and passes the first-start flag as true.
        Intent next = launch(new Intent());
        assertEquals(SingInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(key(R.string.global_sp_is_one_start_key), false));
    }

    @Test
    public void laterStartsFollowTheLaunchExtras() {
        // Once the first-start flag is cleared, every launch below skips sign-in and is routed by
        // its extras.
        AppPreferences.setFirstStart(RuntimeEnvironment.getApplication(), false);

        Intent plain = launch(new Intent());
        assertEquals(ShowCitiesActivity.class.getName(), plain.getComponent().getClassName());
        // The default here is true, so the assertion passes only if the extra is present and set
        // to false.
        assertFalse(plain.getBooleanExtra(key(R.string.global_sp_is_one_start_key), true));

        Intent update = launch(new Intent().putExtra("update_msg", "New tours"));
        assertEquals(ShowCitiesActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("New tours", update.getStringExtra(key(R.string.global_key_update_msg)));

        // The tour id arrives as the string "102" and must be forwarded as the long 102. When no
        // update message comes in, no update-message key may be added.
        Intent tour = launch(new Intent().putExtra("tourID", "102"));
        assertEquals(ShowTourActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals(102L, tour.getLongExtra(key(R.string.global_key_tour_id), 0));
        assertFalse(tour.hasExtra(key(R.string.global_key_update_msg)));

        // With both extras present, the tour screen receives the parsed id and the message
        // unchanged.
        Intent tourUpdate = launch(new Intent().putExtra("tourID", "201").putExtra("update_msg", "Changed"));
        assertEquals(ShowTourActivity.class.getName(), tourUpdate.getComponent().getClassName());
        assertEquals(201L, tourUpdate.getLongExtra(key(R.string.global_key_tour_id), 0));
        assertEquals("Changed", tourUpdate.getStringExtra(key(R.string.global_key_update_msg)));
    }

    /** Presses the sign-in button and answers the sign-in screen with an account. */
    private ActivityController<SingInActivity> signIn(Intent intent, String idToken) {
        // The click must happen before reading the for-result intent, because that intent is
        // recorded only once the button starts sign-in.
        ActivityController<SingInActivity> controller = Robolectric.buildActivity(SingInActivity.class, intent).setup();
        SingInActivity activity = controller.get();
        activity.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, request.intent.getAction());
        Intent data = new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT,
                new GoogleSignInAccount(idToken, "Olena", "olena@example.com"));
        // receiveResult delivers RESULT_OK and the account to the screen's result handling, as if
        // Google sign-in had returned with the given id token.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        return controller;
    }

    @Test
    public void firstSignInStoresTheTokenAndOpensCities() throws Exception {
        // With the first-start flag set, a successful sign-in must store the issued token, clear
        // first start, save the account's name and open the cities list.
        final SingInActivity activity = signIn(new Intent().putExtra(key(R.string.global_sp_is_one_start_key), true),
                "google-id-1").get();
        waitFor(() -> activity.isFinishing());

        String issued = ApiClient.getService().authenticate("google-id-1").toBlocking().first().getData().getToken();
        assertEquals(issued, AppPreferences.getSecureValue(activity));
        assertFalse(AppPreferences.isFirstStart(activity));
        assertEquals("Olena", AppPreferences.getUserName(activity));
        assertEquals(ShowCitiesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInForATokenHandsItBack() throws Exception {
        // Without the flag, the screen acts as a token request. It finishes with RESULT_OK and the
        // token under user_token_intent, and leaves the first-start state untouched.
        final SingInActivity activity = signIn(new Intent(), "google-id-2").get();
        waitFor(() -> activity.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String token = shadowOf(activity).getResultIntent().getStringExtra(key(R.string.user_token_intent));
        assertNotNull(token);
        assertEquals(ApiClient.getService().authenticate("google-id-2").toBlocking().first().getData().getToken(), token);
        assertTrue(AppPreferences.isFirstStart(activity));
    }

    @Test
    public void failedSignInRequestStaysWithItsToast() throws Exception {
        // After offline() the sign-in request is expected to fail with the no-connection toast,
        // and the screen must stay open instead of finishing.
        offline();
        final SingInActivity activity = signIn(new Intent(), "google-id-3").get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(key(R.string.toast_no_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
