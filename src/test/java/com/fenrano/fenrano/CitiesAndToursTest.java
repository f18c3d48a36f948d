/*
 * Robolectric tests of the city list, tour list and project info screens, run against the API
 * server that AppTestBase starts. Tests switch that server between the online, offline and failing
 * URLs, and some save countries or cities to Realm first. Each test builds an activity and uses
 * waitFor to run the main looper until answers arrive from the io threads. It then reads the
 * laid-out RecyclerView rows, the Intents that were started, the toasts and the dialogs. The
 * expected names and counts are the data that server returns, for example Kyiv and Lviv in country
 * "2".
 */
package com.fenrano.fenrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrano.fenrano.activity.ShowCitiesActivity;
import com.fenrano.fenrano.activity.ShowInfoProjectActivity;
import com.fenrano.fenrano.activity.ShowSettingActivity;
import com.fenrano.fenrano.activity.ShowTourActivity;
import com.fenrano.fenrano.activity.ShowToursActivity;
import com.fenrano.fenrano.api.ApiClient;
import com.fenrano.fenrano.mapping.AppPreferences;
import com.fenrano.fenrano.model.cache.CachedCityRealm;
import com.fenrano.fenrano.model.cache.DownloadItem;
import com.fenrano.fenrano.model.country.Country;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CitiesAndToursTest extends AppTestBase {

    /**
     * The application context, used to read resource strings and to get the location service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The texts of one view of every shown row. */
    private static List<String> rows(Activity activity, int listId, int textId) {
        // Measures and lays the list out itself at 480 by 4000 pixels, so the RecyclerView binds
        // its rows without a window. The large height lets every row of these short lists be laid
        // out at once.
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows that are not visible are left out, so only the rows a user would see are
            // counted.
            if (list.getChildAt(i).getVisibility() == View.VISIBLE) {
                texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
            }
        }
        return texts;
    }

    private static List<String> cities(Activity activity) {
        return rows(activity, R.id.recycler_cities, R.id.tx_city_name);
    }

    private static List<String> tours(Activity activity) {
        return rows(activity, R.id.recycler_tours, R.id.tx_tour_name);
    }

    /**
     * The city id and title extras that ShowToursActivity reads; the title is always "Kyiv"
     * whatever the id is.
     */
    private Intent cityIntent(int cityId) {
        return new Intent().putExtra(app.getString(R.string.global_key_city_id), cityId)
                .putExtra(app.getString(R.string.tour_name_city_key), "Kyiv");
    }

    /**
     * Saves a CachedCityRealm with one DownloadItem for each tour id given. With no ids the city
     * is stored with an empty download list, which the offline test relies on.
     */
    private static void cacheCity(int id, String name, long... tourIds) {
        final CachedCityRealm city = new CachedCityRealm();
        city.setId(id);
        city.setName(name);
        city.setImage("img/" + id);
        RealmList<DownloadItem> downloads = new RealmList<>();
        for (long tourId : tourIds) {
            DownloadItem item = new DownloadItem();
            item.setId(tourId);
            item.setName("Saved tour " + tourId);
            item.setImage("img/t" + tourId);
            item.setDuration("90");
            item.setDistance("2.5");
            item.setPrice("0");
            item.setCityId(id);
            downloads.add(item);
        }
        city.setDownloads(downloads);
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(city);
            }
        });
    }

    /**
     * With no country saved, the screen marks country "2" as chosen and lists its two cities.
     * Clicking a row, the info button or the settings button each starts the matching screen.
     */
    @Test
    public void cityListOfTheDefaultCountry() throws Exception {
        final ShowCitiesActivity activity = Robolectric.buildActivity(ShowCitiesActivity.class).setup().get();
        waitFor(() -> cities(activity).size() == 2);

        Country chosen = Realm.getDefaultInstance().where(Country.class).equalTo("is_chosen", true).findFirst();
        assertEquals("2", chosen.getId());
        assertEquals("[Kyiv, Lviv]", cities(activity).toString());
        // The first row is Kyiv, showing 3 routes and 10 points from the server's data.
        assertEquals("3", rows(activity, R.id.recycler_cities, R.id.tx_number_routes).get(0));
        assertEquals(app.getString(R.string.text_city_routes_ru), rows(activity, R.id.recycler_cities, R.id.tx_route).get(0));
        assertEquals("10", rows(activity, R.id.recycler_cities, R.id.tx_number_points).get(0));

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_cities);
        // The second child is Lviv, so its id 2 and its name travel in the Intent.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowToursActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra(app.getString(R.string.global_key_city_id), 0));
        assertEquals("Lviv", next.getStringExtra(app.getString(R.string.tour_name_city_key)));

        activity.findViewById(R.id.im_button_info).performClick();
        assertEquals(ShowInfoProjectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.im_setting).performClick();
        assertEquals(ShowSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A country saved as chosen beforehand, id "1", wins over the default, so the list holds its
     * one city, Krakow.
     */
    @Test
    public void citySearchAfterTheTypingPauseInTheChosenCountry() throws Exception {
        storedCountry("1", "Poland", true);
        ActivityController<ShowCitiesActivity> screen = Robolectric.buildActivity(ShowCitiesActivity.class).setup();
        final ShowCitiesActivity activity = screen.get();
        waitFor(() -> cities(activity).size() == 1);
        activity.findViewById(R.id.im_button_search).performClick();
        final EditText search = (EditText) activity.findViewById(R.id.etx_search);
        assertEquals(View.VISIBLE, search.getVisibility());

        // A query that matches nothing empties the list and shows the no-result text.
        search.setText("nowhere");
        final View noResult = activity.findViewById(R.id.tx_no_result);
        waitFor(() -> noResult.getVisibility() == View.VISIBLE && cities(activity).isEmpty());

        // A one-letter query still runs the search and finds Krakow.
        search.setText("k");
        waitFor(() -> cities(activity).size() == 1);
        assertEquals("Krakow", cities(activity).get(0));

        search.setText("nowhere");
        waitFor(() -> cities(activity).isEmpty());
        // closing reloads the list, then the cleared field's search runs after the typing pause
        activity.findViewById(R.id.im_button_search).performClick();
        // Gives the typing pause for the cleared field time to end before the list is polled.
        Thread.sleep(1000);
        waitFor(() -> cities(activity).size() == 1);
        assertEquals("Krakow", cities(activity).get(0));
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(View.GONE, noResult.getVisibility());
        assertEquals("", search.getText().toString());

        // leaving the screen before the typing pause ends drops the search
        search.setText("nowhere");
        // Destroying the screen before the pause ends must cancel the pending search. The
        // two-second sleep outlasts the pause, and waitFor(() -> true) runs the looper once, so a
        // late result would already have been posted.
        screen.pause().stop().destroy();
        Thread.sleep(2000);
        waitFor(() -> true);
        assertEquals(View.GONE, noResult.getVisibility());
    }

    /**
     * A network fix near Lviv moves Lviv to the top of the list and is saved as
     * "latitude,longitude" text.
     */
    @Test
    public void locationFixIsSavedAndTheListReloaded() throws Exception {
        // Both location permissions are granted and the network provider is switched on, so the
        // screen can ask for updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        final ShowCitiesActivity activity = Robolectric.buildActivity(ShowCitiesActivity.class).setup().get();
        waitFor(() -> cities(activity).size() == 2);
        assertEquals("Kyiv", cities(activity).get(0));

        Location lviv = new Location(LocationManager.NETWORK_PROVIDER);
        lviv.setLatitude(49.84);
        lviv.setLongitude(24.03);
        // 49.84 and 24.03 come back from the preferences as "49.84,24.03".
        shadowOf(locationManager).simulateLocation(lviv);
        waitFor(() -> "Lviv".equals(cities(activity).get(0)));
        assertEquals("49.84,24.03", AppPreferences.getSavedLocation(activity));
    }

    /**
     * Offline, the city list is built from cached cities. A cached city with no downloads is not
     * shown and is deleted from Realm, here Empty with id 8. Odesa, with one saved tour, is listed
     * and opens with that tour.
     */
    @Test
    public void offlineCitiesComeFromTheCache() throws Exception {
        cacheCity(7, "Odesa", 701L);
        cacheCity(8, "Empty", new long[0]);
        offline();
        final ShowCitiesActivity activity = Robolectric.buildActivity(ShowCitiesActivity.class).setup().get();
        waitFor(() -> cities(activity).size() == 1);
        assertEquals("Odesa", cities(activity).get(0));
        // The offline toast tells the user the list comes from saved tours.
        assertEquals(app.getString(R.string.toast_offline_run), ShadowToast.getTextOfLatestToast());
        waitFor(() -> Realm.getDefaultInstance().where(CachedCityRealm.class).equalTo("id", 8).findFirst() == null);
        ActivityController<ShowToursActivity> odesa = Robolectric.buildActivity(ShowToursActivity.class, cityIntent(7)).setup();
        waitFor(() -> tours(odesa.get()).size() == 1);
        odesa.pause().stop().destroy();

        // the search button now refreshes; online again, the refresh loads the API's cities
        online();
        // In offline mode the search button does a refresh, which reaches the API now that it is
        // online again.
        activity.findViewById(R.id.im_button_search).performClick();
        waitFor(() -> cities(activity).size() == 2);
        // a download stored afterwards leaves the online rows, and the closed offline list, alone
        cacheCity(1, "Kyiv", 101L);
        waitFor(() -> true);
        assertEquals("[Kyiv, Lviv]", cities(activity).toString());

        // With nothing cached and no connection, the screen shows the no-connection toast.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.deleteAll());
        offline();
        Robolectric.buildActivity(ShowCitiesActivity.class).setup();
        waitFor(() -> app.getString(R.string.toast_no_connection).equals(ShadowToast.getTextOfLatestToast()));

        // A 404 from the server gives the server-error toast, and the last dialog that was shown
        // is closed again.
        failing();
        Robolectric.buildActivity(ShowCitiesActivity.class).setup();
        waitFor(() -> app.getString(R.string.toast_server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * An update message passed in the Intent appears as the message of an AlertDialog when the
     * screen starts.
     */
    @Test
    public void updateMessageShowsInADialog() {
        Intent intent = new Intent().putExtra(app.getString(R.string.global_key_update_msg), "Two new tours in Lviv");
        Robolectric.buildActivity(ShowCitiesActivity.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        assertTrue(dialog.isShowing());
        assertEquals("Two new tours in Lviv",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void tourListOfACity() throws Exception {
        // Gets a token from the server with a blocking call and saves it before the screen starts,
        // so the tour request is sent with it.
        AppPreferences.saveSecureValue(app, ApiClient.getService().authenticate("traveller").toBlocking().first().getData().getToken());
        final ShowToursActivity activity = Robolectric.buildActivity(ShowToursActivity.class, cityIntent(1)).setup().get();
        // City 1 has three tours, with 4, 3 and 3 points. The second costs "150 UAH", and the
        // first has its time in hours.
        waitFor(() -> tours(activity).size() == 3);
        assertEquals("[Old Kyiv, Kyiv Pechersk Lavra, Podil by the river]", tours(activity).toString());
        assertEquals("Kyiv", ((TextView) activity.findViewById(R.id.tx_title_bar)).getText().toString());
        List<String> points = rows(activity, R.id.recycler_tours, R.id.tx_tour_value_points);
        assertEquals("[4, 3, 3]", points.toString());
        assertEquals("150 UAH", rows(activity, R.id.recycler_tours, R.id.tx_tour_cost).get(1));
        assertEquals(app.getString(R.string.time_type_unit_hours), rows(activity, R.id.recycler_tours, R.id.tx_tour_type_time).get(0));

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_tours);
        // The second row opens ShowTourActivity with tour id 102.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowTourActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(102L, next.getLongExtra(app.getString(R.string.global_key_tour_id), 0));
    }

    /**
     * The tour search ignores case: "LAVRA" finds Kyiv Pechersk Lavra.
     */
    @Test
    public void tourSearchAndNoToursInTheLanguage() throws Exception {
        ActivityController<ShowToursActivity> screen = Robolectric.buildActivity(ShowToursActivity.class, cityIntent(1)).setup();
        final ShowToursActivity activity = screen.get();
        waitFor(() -> tours(activity).size() == 3);
        activity.findViewById(R.id.bt_search_bar).performClick();
        ((EditText) activity.findViewById(R.id.etx_tours_search)).setText("LAVRA");
        waitFor(() -> tours(activity).size() == 1);
        assertEquals("Kyiv Pechersk Lavra", tours(activity).get(0));

        // leaving the screen before the typing pause ends drops the search
        ((EditText) activity.findViewById(R.id.etx_tours_search)).setText("nowhere");
        // Destroying the screen before the typing pause ends drops the pending search, so the
        // no-result text never appears.
        screen.pause().stop().destroy();
        Thread.sleep(2000);
        waitFor(() -> true);
        assertEquals(View.GONE, activity.findViewById(R.id.tx_no_result).getVisibility());

        // With "ru" as the language, city 3 has no tours, so the screen shows a toast and
        // finishes.
        AppPreferences.saveLanguage(app, "ru");
        final Activity krakow = Robolectric.buildActivity(ShowToursActivity.class, cityIntent(3)).setup().get();
        waitFor(() -> krakow.isFinishing());
        assertEquals(app.getString(R.string.toast_no_tours_language), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The guide button opens a panel whose WebView loads the city's guide page in the current
     * language. Back closes the panel and removes the WebView, but it does not finish the
     * activity.
     */
    @Test
    public void guidePanelShowsTheCityPageAndBackClosesIt() throws Exception {
        final ShowToursActivity activity = Robolectric.buildActivity(ShowToursActivity.class, cityIntent(2)).setup().get();
        waitFor(() -> tours(activity).size() == 2);
        activity.findViewById(R.id.tours_guide).performClick();
        // Runs the fragment transaction now, so the panel's views can be found right after the
        // click.
        activity.getFragmentManager().executePendingTransactions();
        final View guide = activity.findViewById(R.id.content_tour);
        assertEquals(View.VISIBLE, guide.getVisibility());
        WebView web = (WebView) activity.findViewById(R.id.web_guide);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("guide/2?lang=en"));

        activity.onBackPressed();
        waitFor(() -> guide.getVisibility() == View.GONE);
        assertNull(activity.findViewById(R.id.web_guide));
        assertFalse(activity.isFinishing());
    }

    /**
     * Offline, a cached city lists its saved tours and hides the guide row. A city that is not
     * cached finishes with the no-connection toast. A failing server shows the server-error toast
     * and closes the dialog again.
     */
    @Test
    public void offlineToursComeFromTheCache() throws Exception {
        cacheCity(1, "Kyiv", 101L, 103L);
        offline();
        final ShowToursActivity activity = Robolectric.buildActivity(ShowToursActivity.class, cityIntent(1)).setup().get();
        waitFor(() -> tours(activity).size() == 2);
        assertEquals("[Saved tour 101, Saved tour 103]", tours(activity).toString());
        assertEquals(View.GONE, activity.findViewById(R.id.li_tours_guide).getVisibility());

        final Activity unknown = Robolectric.buildActivity(ShowToursActivity.class, cityIntent(2)).setup().get();
        waitFor(() -> unknown.isFinishing());
        assertEquals(app.getString(R.string.toast_no_connection), ShadowToast.getTextOfLatestToast());

        failing();
        Robolectric.buildActivity(ShowToursActivity.class, cityIntent(1)).setup();
        waitFor(() -> app.getString(R.string.toast_server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The description loaded online, which ends with a blank line, is kept. The next start with no
     * connection shows exactly the same text.
     */
    @Test
    public void projectInfoOnlineIsKeptForOffline() throws Exception {
        final ShowInfoProjectActivity activity = Robolectric.buildActivity(ShowInfoProjectActivity.class).setup().get();
        final TextView description = (TextView) activity.findViewById(R.id.tx_info_project_desc);
        waitFor(() -> description.getText().length() > 0);
        String online = description.getText().toString();
        assertTrue(online.endsWith("\n\n"));

        offline();
        final ShowInfoProjectActivity again = Robolectric.buildActivity(ShowInfoProjectActivity.class).setup().get();
        final TextView offlineText = (TextView) again.findViewById(R.id.tx_info_project_desc);
        waitFor(() -> offlineText.getText().length() > 0);
        assertEquals(online, offlineText.getText().toString());
    }
}
