/*
 * Tests the tour screen and everything it leads to, run against the API service and the local
 * stores. That covers details, the photo pager, the update dialog, listing and posting reviews
 * (including re-sending after a 401 through sign-in), map markers with distance info, saving a
 * tour for offline use in Realm and Mapbox offline regions, and push notifications. Helpers such
 * as tourRow, reviews and openMap build the intents the app's own screens send. The inherited
 * waitFor polls until asynchronous loads reach the views. Expected numbers are read from the API
 * service where possible, such as review counts before and after posting and issued tokens.
 * Calling offline() or failing() partway through a test makes later requests end in the
 * no-connection or server-error toast that the test asserts.
 */
package com.fenrano.fenrano;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrano.fenrano.activity.ShowCitiesActivity;
import com.fenrano.fenrano.activity.ShowMapActivity;
import com.fenrano.fenrano.activity.ShowReviewActivity;
import com.fenrano.fenrano.activity.ShowTourActivity;
import com.fenrano.fenrano.activity.ShowToursActivity;
import com.fenrano.fenrano.activity.SingInActivity;
import com.fenrano.fenrano.api.ApiClient;
import com.fenrano.fenrano.mapping.AppPreferences;
import com.fenrano.fenrano.model.cache.CachedCityRealm;
import com.fenrano.fenrano.model.cache.DownloadItem;
import com.fenrano.fenrano.model.review.Review;
import com.fenrano.fenrano.model.route.RouteData;
import com.fenrano.fenrano.model.route.RouteSummary;
import com.fenrano.fenrano.models.tours.Region;
import com.fenrano.fenrano.services.Notifications;
import com.google.firebase.messaging.RemoteMessage;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;

import io.realm.Realm;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tour screen and what it opens: photos, reviews, the map, the download; push messages. */
public class TourScreensTest extends AppTestBase {

    /**
     * The application Robolectric creates for each test. It supplies resource strings, intent
     * contexts and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private String key(int id) {
        return app.getString(id);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
     * absent under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Measures and lays out the view, as a frame would, so lists and pagers fill their children. */
    private static void layout(View view) {
        // Sizes the view to an exact 1080 by 1920 frame. Without this pass, a RecyclerView or
        // ViewPager has created no child views, so getChildCount would be 0 and page labels could
        // not be found.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The intent a row of Kyiv's tour list starts, with the row that the stand-in lists. */
    private Intent tourRow(long tourId) {
        // Region id 1 matches the region "1" requested from getTours below, so the city extra and
        // the listed row belong to the same city.
        Region kyiv = new Region();
        kyiv.setId(1);
        kyiv.setName("Kyiv");
        kyiv.setLatitude(50.45);
        kyiv.setLongitude(30.52);
        RouteSummary row = null;
        // Scans the whole list and keeps the last row whose id equals tourId. If none matches, row
        // stays null and the intent carries a null tour-data extra.
        for (RouteSummary s : ApiClient.getService().getTours("en", null, "1", null).toBlocking().first().getItems()) {
            row = s.getId() == tourId ? s : row;
        }
        // The tour id goes in as a long, next to the Parcelable city and row that a list click
        // would pass.
        return new Intent(app, ShowTourActivity.class).putExtra(key(R.string.global_key_tour_id), tourId)
                .putExtra(key(R.string.bundle_get_city_key), kyiv).putExtra(key(R.string.bundle_tour_data_key), row);
    }

    private ShowTourActivity loadedTour(Intent intent) throws Exception {
        // The map button becoming enabled is the test's signal that the tour has loaded. Every
        // tour-screen test starts from this state.
        final ShowTourActivity activity = Robolectric.buildActivity(ShowTourActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.bt_tour_map).isEnabled());
        return activity;
    }

    @Test
    public void tourScreenShowsTheDetailPhotosAndUpdateAndOpensReviewsAndMap() throws Exception {
        // The update-message extra makes the tour screen show an alert dialog with that text once
        // the tour is open.
        ShowTourActivity activity = loadedTour(tourRow(101).putExtra(key(R.string.global_key_update_msg), "New stops"));
        View root = activity.getWindow().getDecorView();
        assertEquals("Old Kyiv", text(root, R.id.tx_tour_name));
        assertEquals("4.5", text(root, R.id.tx_tour_rating));
        assertEquals("(2)", text(root, R.id.tx_tour_votes));
        waitFor(() -> ((ImageView) root.findViewById(R.id.im_tour_image)).getDrawable() != null);

        // Keeps the last AlertDialog among the shown dialogs, which is the most recent. If there
        // is none, update stays null and the next assertion throws.
        AlertDialog update = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            update = d instanceof AlertDialog ? (AlertDialog) d : update;
        }
        assertTrue(update.isShowing());
        assertEquals("New stops", text(update.getWindow().getDecorView(), android.R.id.message));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_tour_photos);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager creates its page views only after layout, so the "1 of 3" label for the first
        // of three photos can only be read after this call.
        layout(root);
        assertEquals("1 of 3", text(pager, R.id.tx_gallery_page));

        activity.findViewById(R.id.bt_tour_reviews).performClick();
        // Reviews open for a result. The tour's rating and vote count go along as the strings
        // "4.5" and "2", which are the values shown as "4.5" and "(2)" on the tour screen.
        Intent reviews = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShowReviewActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals(101L, reviews.getLongExtra(key(R.string.global_key_tour_id), 0));
        assertEquals("4.5", reviews.getStringExtra(key(R.string.global_key_tour_rating)));
        assertEquals("2", reviews.getStringExtra(key(R.string.global_key_tour_count_reviews)));
        assertTrue(reviews.getBooleanExtra(key(R.string.can_add_review), false));

        activity.findViewById(R.id.bt_tour_map).performClick();
        // The map intent carries the tour's route points and an explicit centre and zoom. The
        // centre is checked to within 1e-6 degrees.
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowMapActivity.class.getName(), map.getComponent().getClassName());
        RouteData points = map.getParcelableExtra(key(R.string.map_show_route_key));
        assertEquals(4, points.getPoints().size());
        assertEquals("Golden Gate", points.getPoints().get(0).getTitle());
        assertEquals(50.4542, map.getDoubleExtra(key(R.string.map_show_lat_key), 0), 1e-6);
        assertEquals(30.51805, map.getDoubleExtra(key(R.string.map_show_lng_key), 0), 1e-6);
        assertEquals(15, map.getIntExtra(key(R.string.map_show_zoom_key), 0));
    }

    /**
     * canAdd becomes the can_add_review extra. With false, the write button must end up disabled,
     * as the first reviews test checks.
     */
    private ShowReviewActivity reviews(long tourId, boolean canAdd) {
        return Robolectric.buildActivity(ShowReviewActivity.class, new Intent(app, ShowReviewActivity.class)
                .putExtra(key(R.string.global_key_tour_id), tourId)
                .putExtra(key(R.string.can_add_review), canAdd)).setup().get();
    }

    /**
     * Counts reviews straight from the API service, so tests compare the server's state before and
     * after instead of trusting the screen.
     */
    private static int reviewCount(long tourId) {
        return ApiClient.getService().getReviews(String.valueOf(tourId)).toBlocking().first().getData().size();
    }

    @Test
    public void reviewsListTheServersReviewsAndCloseOffline() throws Exception {
        // Tour 201 has two reviews, so after layout the list holds two rows, the count reads "(2)"
        // and the average reads "4.0".
        final ShowReviewActivity activity = reviews(201, false);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_reviews);
        waitFor(() -> list.getAdapter() != null);
        layout(list);
        assertEquals(2, list.getChildCount());
        assertEquals("Taras", text(list.getChildAt(0), R.id.tx_review_user_name));
        assertEquals("(2)", text(activity.getWindow().getDecorView(), R.id.tx_count_reviews));
        assertEquals("4.0", text(activity.getWindow().getDecorView(), R.id.tx_rating));
        assertFalse(activity.findViewById(R.id.bt_write_review).isEnabled());

        // Once offline, the same screen must finish itself and show the no-connection toast.
        offline();
        final ShowReviewActivity closed = reviews(201, false);
        waitFor(() -> closed.isFinishing());
        assertEquals(key(R.string.toast_no_connection), ShadowToast.getTextOfLatestToast());

        // After failing(), the screen shows the server-error toast. The latest dialog it showed
        // must no longer be showing after the error.
        failing();
        reviews(201, false);
        waitFor(() -> key(R.string.toast_server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reviewsAreLoadedAgainAfterTheScreenIsRecreated() throws Exception {
        // This intent has no can_add_review extra. recreate() destroys the activity and builds a
        // new one, so screen.get() then returns the new instance. That instance must load its own
        // list and close its dialog again.
        ActivityController<ShowReviewActivity> screen = Robolectric.buildActivity(ShowReviewActivity.class,
                new Intent(app, ShowReviewActivity.class).putExtra(key(R.string.global_key_tour_id), 201L)).setup();
        waitFor(() -> ((RecyclerView) screen.get().findViewById(R.id.recycle_reviews)).getAdapter() != null);
        screen.recreate();
        waitFor(() -> ((RecyclerView) screen.get().findViewById(R.id.recycle_reviews)).getAdapter() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Waits for the list, then writes a 4-star review through the screen's dialog. */
    private void writeReview(final ShowReviewActivity activity, String comment) throws Exception {
        // The count label reads "(n)" only after reviews are shown, so the test waits for it
        // before clicking write.
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tx_count_reviews).startsWith("("));
        activity.findViewById(R.id.bt_write_review).performClick();
        // The latest dialog is the one the write button just opened. Rating and comment must be
        // set before the positive button sends them.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SimpleRatingBar) dialog.findViewById(R.id.rating_dialog_review)).setRating(4);
        ((EditText) dialog.findViewById(R.id.tx_dialog_comment_review)).setText(comment);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Calls authenticate for the id token and returns the token the server issues. Storing it
     * gives the screen a token the server accepts.
     */
    private static String issuedToken(String idToken) {
        return ApiClient.getService().authenticate(idToken).toBlocking().first().getData().getToken();
    }

    @Test
    public void aReviewWithTheStoredTokenReachesTheServer() throws Exception {
        // With an accepted token stored, the post is expected to succeed with no sign-in detour.
        AppPreferences.saveSecureValue(app, issuedToken("reviewer-1"));
        final int before = reviewCount(103);
        final ShowReviewActivity activity = reviews(103, true);
        writeReview(activity, "Nice river walk");
        // Waits for the count to grow by exactly one from the server's earlier count. The average
        // label must update as well, here to "4.3".
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tx_count_reviews).equals("(" + (before + 1) + ")"));
        assertEquals("4.3", text(activity.getWindow().getDecorView(), R.id.tx_rating));

        // The API service lists the new review first, with the comment and the 4-star rating given
        // in the dialog.
        List<Review> list = ApiClient.getService().getReviews("103").toBlocking().first().getData();
        assertEquals(before + 1, list.size());
        assertEquals("Nice river walk", list.get(0).getComment());
        assertEquals(4f, list.get(0).getRating(), 0);
        assertFalse(activity.findViewById(R.id.bt_write_review).isEnabled());
    }

    @Test
    public void aReviewRefusedWith401IsSentAgainWithTheSignInToken() throws Exception {
        // "not-issued" was never issued by authenticate, so the post is refused with 401. The
        // screen must then start sign-in for a result without adding the review.
        AppPreferences.saveSecureValue(app, "not-issued");
        final int before = reviewCount(202);
        final ShowReviewActivity activity = reviews(202, true);
        writeReview(activity, "Great view");
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SingInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(before, reviewCount(202));

        // Answering sign-in with a freshly issued token makes the screen send the held review
        // again. The server count must then rise by one and list the comment first.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(key(R.string.user_token_intent), issuedToken("reviewer-2")));
        waitFor(() -> reviewCount(202) == before + 1);
        assertEquals("Great view", ApiClient.getService().getReviews("202").toBlocking().first().getData().get(0).getComment());
    }

    /** Opens the map screen on the route as the tour screen does; returns its map once ready. */
    private MapboxMap openMap(RouteData route, ShowMapActivity[] screen) throws Exception {
        // The activity comes back through the one-element array, so the caller gets both the
        // screen and its map.
        screen[0] = Robolectric.buildActivity(ShowMapActivity.class, new Intent(app, ShowMapActivity.class)
                .putExtra(key(R.string.map_show_route_key), route).putExtra(key(R.string.map_show_lat_key), 50.4542)
                .putExtra(key(R.string.map_show_lng_key), 30.518).putExtra(key(R.string.map_show_zoom_key), 15)).setup().get();
        final MapboxMap[] map = new MapboxMap[1];
        ((MapView) screen[0].findViewById(R.id.map_view_tour)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    private static RouteData points101() {
        return ApiClient.getService().getTourPoints("101", "en", null).toBlocking().first();
    }

    @Test
    public void theMapShowsNumberedPointsSelectionAndTheUserFix() throws Exception {
        // Fine-location permission and an enabled GPS provider let the screen receive the
        // simulated fix below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        RouteData route = points101();
        ShowMapActivity[] screen = new ShowMapActivity[1];
        MapboxMap map = openMap(route, screen);
        ShowMapActivity activity = screen[0];

        // One marker per route point, in route order. Each marker's id equals its index 0 to 3,
        // and its latitude equals the point's.
        assertEquals(4, map.getMarkers().size());
        for (int i = 0; i < 4; i++) {
            assertEquals(i, map.getMarkers().get(i).getId());
            assertEquals(route.getPoints().get(i).getLatitude(), map.getMarkers().get(i).getPosition().getLatitude(), 0);
        }
        View root = activity.getWindow().getDecorView();
        // The info panel is open from the start with the first point selected.
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_mini_info).getVisibility());
        assertEquals("Golden Gate", text(root, R.id.tx_mini_info_title));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.4501);
        fix.setLongitude(30.5234);
        fix.setTime(System.currentTimeMillis());
        // After the fix arrives, the heading view becomes visible. The distance label reads the
        // user-to-marker distance rounded to whole metres, followed by " m".
        shadowOf(locations).simulateLocation(fix);
        final View heading = root.findViewById(R.id.im_mini_info_heading);
        waitFor(() -> heading.getVisibility() == View.VISIBLE);
        LatLng user = new LatLng(fix);
        assertEquals(Math.round(user.distanceTo(map.getMarkers().get(0).getPosition())) + " m",
                text(root, R.id.tx_mini_info_distance));

        // Selecting marker 2 swaps the panel to that point and recomputes the distance from the
        // same fix.
        map.performMarkerClick(map.getMarkers().get(2));
        assertEquals("St Michael's Monastery", text(root, R.id.tx_mini_info_title));
        assertEquals(Math.round(user.distanceTo(map.getMarkers().get(2).getPosition())) + " m",
                text(root, R.id.tx_mini_info_distance));

        // A click on empty map hides the panel. Idling the main looper for two seconds lets any
        // delayed work before GONE finish.
        map.performMapClick(new LatLng(50.45, 30.52));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, root.findViewById(R.id.rl_mini_info).getVisibility());
    }

    @Test
    public void markersStaySelectableWhenMyLocationIsPressedBeforeAnyFix() throws Exception {
        ShowMapActivity[] screen = new ShowMapActivity[1];
        MapboxMap map = openMap(points101(), screen);
        // My-location is pressed with no fix and no permission granted in this test. Marker clicks
        // must still update the panel afterwards.
        screen[0].findViewById(R.id.fab_my_location).performClick();
        map.setMyLocationEnabled(true);
        map.performMarkerClick(map.getMarkers().get(1));
        assertEquals("St Sophia's Cathedral", text(screen[0].getWindow().getDecorView(), R.id.tx_mini_info_title));
    }

    @Test
    public void aDownloadedTourIsSavedListedAndOpenedOffline() throws Exception {
        // Downloading is done with an issued token stored.
        AppPreferences.saveSecureValue(app, issuedToken("traveller"));
        final ShowTourActivity activity = loadedTour(tourRow(102));
        View download = activity.findViewById(R.id.bt_tour_download);
        // On success, the status text reads done, the button is disabled, and its text colour
        // differs from the map button's.
        download.performClick();
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tx_tour_download)
                .equals(key(R.string.tour_show_download_done)));
        assertFalse(download.isEnabled());
        assertTrue(((TextView) download).getCurrentTextColor()
                != ((TextView) activity.findViewById(R.id.bt_tour_map)).getCurrentTextColor());

        // The download is stored in Realm under city 1 with one item: tour 102 with its title and
        // three route items.
        CachedCityRealm kyiv = Realm.getDefaultInstance().where(CachedCityRealm.class).equalTo("id", 1).findFirst();
        assertEquals("Kyiv", kyiv.getName());
        assertEquals(1, kyiv.getDownloads().size());
        DownloadItem tour = kyiv.getDownloads().get(0);
        assertEquals(102, tour.getId());
        assertEquals("Kyiv Pechersk Lavra", tour.getPlaceDetails().getTitle());
        assertEquals(3, tour.getRouteItems().size());

        // The newest offline region's UTF-8 metadata names the tour. regions.length is kept for
        // the failed download below.
        OfflineRegion[] regions = regions();
        OfflineRegion last = regions[regions.length - 1];
        assertTrue(new String(last.getMetadata(), "UTF-8").contains("Kyiv Pechersk Lavra"));

        // a download whose bounds request fails reports it and leaves the other tour's region
        final ShowTourActivity unreached = loadedTour(tourRow(101));
        // Going offline after tour 101 has loaded makes only its download requests fail. The
        // failed text shows, no region is added and the button stays enabled.
        offline();
        unreached.findViewById(R.id.bt_tour_download).performClick();
        waitFor(() -> text(unreached.getWindow().getDecorView(), R.id.tx_tour_download)
                .equals(key(R.string.tour_show_download_failed)));
        assertEquals(regions.length, regions().length);
        assertTrue(unreached.findViewById(R.id.bt_tour_download).isEnabled());

        // Offline, the tours list for city 1 is built from the saved data. It shows only tour 102,
        // with its 3 points and "150 UAH" cost.
        offline();
        ShowToursActivity tours = Robolectric.buildActivity(ShowToursActivity.class,
                new Intent(app, ShowToursActivity.class).putExtra(key(R.string.global_key_city_id), 1)).setup().get();
        final RecyclerView list = (RecyclerView) tours.findViewById(R.id.recycler_tours);
        waitFor(() -> list.getAdapter() != null);
        layout(list);
        assertEquals(1, list.getChildCount());
        assertEquals("Kyiv Pechersk Lavra", text(list.getChildAt(0), R.id.tx_tour_name));
        assertEquals("3", text(list.getChildAt(0), R.id.tx_tour_value_points));
        assertEquals("150 UAH", text(list.getChildAt(0), R.id.tx_tour_cost));

        list.getChildAt(0).performClick();
        // The stored tour opens from the row's own intent with its saved name, rating and price.
        // Reviews are disabled, download is hidden, and the map gets the three saved points.
        ShowTourActivity stored = loadedTour(shadowOf(tours).getNextStartedActivity());
        View root = stored.getWindow().getDecorView();
        assertEquals("Kyiv Pechersk Lavra", text(root, R.id.tx_tour_name));
        assertEquals("5.0", text(root, R.id.tx_tour_rating));
        assertEquals("150 UAH", text(root, R.id.tx_tour_price));
        assertFalse(stored.findViewById(R.id.bt_tour_reviews).isEnabled());
        assertEquals(View.GONE, stored.findViewById(R.id.bt_tour_download).getVisibility());
        stored.findViewById(R.id.bt_tour_map).performClick();
        RouteData points = shadowOf(stored).getNextStartedActivity().getParcelableExtra(key(R.string.map_show_route_key));
        assertEquals(3, points.getPoints().size());
        assertEquals("Far Caves", points.getPoints().get(2).getTitle());
        assertEquals(30.561, points.getPoints().get(2).getLongitude(), 0);

        // Tour 101 was never saved, so opening it offline by id alone must finish the screen with
        // the no-connection toast.
        final ShowTourActivity notSaved = Robolectric.buildActivity(ShowTourActivity.class,
                new Intent(app, ShowTourActivity.class).putExtra(key(R.string.global_key_tour_id), 101L)).setup().get();
        waitFor(() -> notSaved.isFinishing());
        assertEquals(key(R.string.toast_no_connection), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Mapbox lists regions asynchronously, so the result is captured in an array and polled.
     * onError leaves it null, so the wait ends only on a successful list.
     */
    private OfflineRegion[] regions() throws Exception {
        final OfflineRegion[][] regions = new OfflineRegion[1][];
        OfflineManager.getInstance(app).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] list) {
                regions[0] = list;
            }

            @Override
            public void onError(String error) {
            }
        });
        waitFor(() -> regions[0] != null);
        return regions[0];
    }

    @Test
    public void aTourOverTheTileLimitIsNotSavedAndItsRegionIsDeleted() throws Exception {
        // Krakow, region 3, whose second listed tour is 302. Per the test name, that tour is over
        // the tile limit.
        Region krakow = new Region();
        krakow.setId(3);
        krakow.setName("Krakow");
        RouteSummary row = ApiClient.getService().getTours("en", null, "3", null).toBlocking().first().getItems().get(1);
        assertEquals(302, row.getId());
        final int before = regions().length;
        final ShowTourActivity activity = loadedTour(new Intent(app, ShowTourActivity.class)
                .putExtra(key(R.string.global_key_tour_id), 302L).putExtra(key(R.string.bundle_get_city_key), krakow)
                .putExtra(key(R.string.bundle_tour_data_key), row));
        activity.findViewById(R.id.bt_tour_download).performClick();
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tx_tour_download)
                .equals(key(R.string.tour_show_download_failed)));
        // The region count is polled until it drops back to its earlier value. Together with the
        // missing Realm city 3 and the re-enabled button, this shows nothing of the failed
        // download is kept.
        waitFor(() -> regions().length == before);
        assertNull(Realm.getDefaultInstance().where(CachedCityRealm.class).equalTo("id", 3).findFirst());
        assertTrue(activity.findViewById(R.id.bt_tour_download).isEnabled());
    }

    @Test
    public void aPushMessageIsPostedAndOpensTheTourAboveTheCities() {
        // The service is created and given a message directly: data with tourID 101 and a
        // notification with a title and body.
        Notifications service = Robolectric.buildService(Notifications.class).create().get();
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("tourID", "101"),
                new RemoteMessage.Notification("Title", "Body")));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Title", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent holds a two-intent stack with the cities list below the tour, so the
        // tour opens above the cities as the test name says.
        Intent[] stack = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        assertEquals(2, stack.length);
        assertEquals(ShowCitiesActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(ShowTourActivity.class.getName(), stack[1].getComponent().getClassName());
        assertEquals(101L, stack[1].getLongExtra(key(R.string.global_key_tour_id), 0));

        // a data-only message for another tour replaces it and opens that tour
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("tourID", "102"), null));
        // The data-only second message still leaves exactly one notification, now opening tour
        // 102.
        posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        stack = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        assertEquals(102L, stack[1].getLongExtra(key(R.string.global_key_tour_id), 0));
    }
}
