/*
 * Robolectric tests that drive the settings screen through its list rows and dialogs, then check
 * what it shows, stores and starts. The helpers lay the RecyclerView out at a fixed 1080x1920 so
 * row holders exist, read every row as label=value text, click rows and pick dialog items by
 * fragment tag. Other helpers seed Realm downloads and Mapbox offline regions. After each action
 * the main looper is idled so posted work runs before any assertion. Tests cover online, offline
 * and failing country loads, country and language choices, the downloads panel, a hidden token
 * row, mail buttons and the count wording.
 */
package com.fenrano.fenrano;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrano.fenrano.activity.ShowCitiesActivity;
import com.fenrano.fenrano.activity.ShowInfoProjectActivity;
import com.fenrano.fenrano.activity.ShowSettingActivity;
import com.fenrano.fenrano.activity.ShowTourActivity;
import com.fenrano.fenrano.mapping.AppPreferences;
import com.fenrano.fenrano.model.cache.CachedCityRealm;
import com.fenrano.fenrano.model.cache.DownloadItem;
import com.fenrano.fenrano.model.country.Country;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import io.realm.Realm;
import io.realm.RealmList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SettingsScreenTest extends AppTestBase {

    /**
     * Text the downloads row shows while nothing is downloaded; it is compared verbatim against
     * the screen.
     */
    private static final String NONE = "No downloaded tours";

    private Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens settings with Ukraine stored as the chosen country, as the city list leaves it. */
    private ShowSettingActivity open() throws Exception {
        storedCountry("2", "Ukraine", true);
        final ShowSettingActivity activity = Robolectric.buildActivity(ShowSettingActivity.class).setup().get();
        // Rows appear only once the screen's data arrives, so the helper waits for a non-empty
        // list before handing the activity back.
        waitFor(() -> !rows(activity).isEmpty());
        return activity;
    }

    /**
     * Measuring and laying out at exact sizes makes the RecyclerView create holders for its
     * visible positions; without layout, findViewHolderForAdapterPosition returns null.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The rows on screen, each "label=value". */
    private static List<String> rows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.settings_list);
        layOut(list);
        List<String> rows = new ArrayList<>();
        // The adapter null check gives an empty result while the list has no adapter yet. Every
        // row must fit on the 1920-pixel screen, or its holder lookup would be null.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.item_label)).getText() + "="
                    + ((TextView) row.findViewById(R.id.actual_item_value)).getText());
        }
        return rows;
    }

    private static void clickRow(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.settings_list);
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling lets work the click posted, such as showing a dialog fragment, run before the
        // caller looks for it.
        shadowOf(getMainLooper()).idle();
    }

    /** Picks a label in the dialog's list as a tap on it would. */
    private static void pick(Activity activity, String tag, int position) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        // performItemClick with a view from the list's own adapter mimics a tap, so it goes
        // through the dialog's item click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The city takes the download's id as its own, so distinct ids add separate cities, while
     * copyToRealmOrUpdate replaces a city with the same id.
     */
    private static void storeDownload(final long id, final String name) {
        final CachedCityRealm city = new CachedCityRealm();
        city.setId((int) id);
        DownloadItem item = new DownloadItem();
        item.setId(id);
        item.setName(name);
        city.setDownloads(new RealmList<>(item));
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(city);
            }
        });
    }

    private List<OfflineRegion> regions() {
        final List<OfflineRegion> found = new ArrayList<>();
        OfflineManager.getInstance(app()).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                found.addAll(Arrays.asList(offlineRegions));
            }

            @Override
            public void onError(String error) {
            }
        });
        // Idling the main looper lets the list callback deliver before the result is returned; on
        // error the result stays empty.
        shadowOf(getMainLooper()).idle();
        return found;
    }

    private void createRegion(String tourName) {
        // A small box around two nearby points at zoom 12 to 13 defines the region. The tour name
        // goes into the metadata under FIELD_REGION_NAME, and the delete test later expects this
        // region gone once the download with that name is deleted.
        LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(50.45, 30.52))
                .include(new LatLng(50.46, 30.53)).build();
        OfflineManager.getInstance(app()).createOfflineRegion(
                new OfflineTilePyramidRegionDefinition("style", bounds, 12, 13, 1f),
                ("{\"FIELD_REGION_NAME\": \"" + tourName + "\"}").getBytes(),
                new OfflineManager.CreateOfflineRegionCallback() {
                    @Override
                    public void onCreate(OfflineRegion offlineRegion) {
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
        shadowOf(getMainLooper()).idle();
    }

    private static String nextStarted(Activity activity) {
        // getNextStartedActivity is null when nothing was started, so this then fails with a
        // NullPointerException instead of returning a name.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsListOnlineOfflineAndFollowingDownloads() throws Exception {
        ShowSettingActivity activity = open();
        // The screen opens with three rows: language, country and the downloads count.
        assertEquals(Arrays.asList("Language=English", "Country=Ukraine", "Downloaded tours=" + NONE), rows(activity));
        // Three countries are expected in Realm, with only id 2 marked as chosen.
        List<Country> stored = Realm.getDefaultInstance().where(Country.class).findAll();
        assertEquals(3, stored.size());
        List<Country> chosen = Realm.getDefaultInstance().where(Country.class).equalTo("is_chosen", true).findAll();
        assertEquals(1, chosen.size());
        assertEquals("2", chosen.get(0).getId());

        // Storing a download while the screen is open must update row 2 without reopening it, so
        // the screen follows Realm changes.
        storeDownload(101, "Old Town Walk");
        shadowOf(getMainLooper()).idle();
        assertEquals("Downloaded tours=1 route", rows(activity).get(2));

        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.deleteAll();
            }
        });
        // With Realm cleared and no active network, a freshly opened screen drops the country row
        // entirely.
        offline();
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(Arrays.asList("Language=English", "Downloaded tours=" + NONE), rows(open()));
    }

    @Test
    public void aFailedCountriesRequestListsTheStoredOnesAndAClosedScreenStopsFollowingDownloads() throws Exception {
        failing();
        // With the countries request failing, the screen shows only the language and downloads
        // rows, even though open() stored a chosen country.
        assertEquals(Arrays.asList("Language=English", "Downloaded tours=" + NONE), rows(open()));

        online();
        ActivityController<ShowSettingActivity> screen = Robolectric.buildActivity(ShowSettingActivity.class).setup();
        waitFor(() -> !rows(screen.get()).isEmpty());
        // This second screen is torn down before a download is stored. Its downloads row must
        // still read NONE, showing it stopped following the store once destroyed.
        screen.pause().stop().destroy();
        storeDownload(101, "Old Town Walk");
        shadowOf(getMainLooper()).idle();
        assertEquals("Downloaded tours=" + NONE, rows(screen.get()).get(2));
    }

    @Test
    public void pickingACountryStoresItAndOpensCities() throws Exception {
        ShowSettingActivity activity = open();
        // Row 1 is the country row; its dialog must preselect position 1, the stored chosen
        // country.
        clickRow(activity, 1);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("ChoiceDialogFragment_countries");
        assertEquals(1, ((AlertDialog) dialog.getDialog()).getListView().getCheckedItemPosition());

        // Picking position 2 leaves exactly one chosen country, Georgia. It then starts the city
        // list with FLAG_ACTIVITY_CLEAR_TOP and finishes the settings screen.
        pick(activity, "ChoiceDialogFragment_countries", 2);
        List<Country> chosen = Realm.getDefaultInstance().where(Country.class).equalTo("is_chosen", true).findAll();
        assertEquals(1, chosen.size());
        assertEquals("Georgia", chosen.get(0).getName());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowCitiesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickingALanguageStoresItAndOpensCities() throws Exception {
        ShowSettingActivity activity = open();
        // Row 0 is the language row. Position 1 picks Ukrainian, which is saved in preferences and
        // applied to the resources' locale before the city list opens.
        clickRow(activity, 0);
        pick(activity, "ChoiceDialogFragment_language", 1);

        assertEquals("uk", AppPreferences.getLanguage(activity));
        assertEquals("Українська", AppPreferences.getLanguageTitle(activity));
        assertEquals("uk", activity.getResources().getConfiguration().locale.getLanguage());
        assertEquals(ShowCitiesActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadsPanelOpensDeletesAndSlidesOut() throws Exception {
        // Regions are counted before seeding, so the final check compares against this baseline
        // rather than zero.
        int regionsBefore = regions().size();
        storeDownload(101, "Old Town Walk");
        createRegion("Old Town Walk");
        ShowSettingActivity activity = open();
        // Row 2 opens the downloads panel; its list fills asynchronously, so each wait attempt
        // lays it out again before counting children.
        clickRow(activity, 2);

        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_downloaded_tours);
        waitFor(() -> {
            layOut(list);
            return list.getChildCount() == 1;
        });
        View row = list.getChildAt(0);
        assertEquals("Old Town Walk", ((TextView) row.findViewById(R.id.tx_download_tour_name)).getText().toString());

        // Tapping the item opens the tour screen with download id 101 as a long extra.
        row.findViewById(R.id.rl_download_item).performClick();
        Intent tour = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowTourActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals(101L, tour.getLongExtra(activity.getString(R.string.global_key_tour_id), 0));

        // The delete button must remove the Realm item and the matching offline region, then show
        // the empty-state text.
        row.findViewById(R.id.bt_download_deleted_tour).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, Realm.getDefaultInstance().where(DownloadItem.class).findAll().size());
        assertEquals(regionsBefore, regions().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tx_downloads_empty).getVisibility());

        activity.findViewById(R.id.bt_back_bar).performClick();
        // Two seconds of looper time let the panel's slide-out finish and the fragment be removed,
        // while the activity itself stays open.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fl_setting_fragment));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void everyFifthTapShowsTheTokenRowWhichCopiesIt() throws Exception {
        ShowSettingActivity activity = open();
        String token = FirebaseInstanceId.getInstance().getToken();
        View icon = activity.findViewById(R.id.im_setting);
        // Four taps leave three rows; the fifth adds the token row, and five further taps keep it,
        // so the count stays at four.
        for (int i = 0; i < 4; i++) {
            icon.performClick();
        }
        assertEquals(3, rows(activity).size());
        icon.performClick();
        assertEquals("Token=" + token, rows(activity).get(3));
        for (int i = 0; i < 5; i++) {
            icon.performClick();
        }
        assertEquals(4, rows(activity).size());

        // the downloads row above the token row still follows the store
        storeDownload(101, "Old Town Walk");
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("Downloaded tours=1 route", "Token=" + token), rows(activity).subList(2, 4));

        // Row 3 is the token row; tapping it puts the token on the clipboard and shows a
        // confirmation toast.
        clickRow(activity, 3);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(token, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Firebase token was copied to clipboard.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mailButtonsSendMailOrToastWithoutAMailApp() throws Exception {
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, which
        // is the case that leads both buttons to show the no-mail-client toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity settings = open();
        Activity info = Robolectric.buildActivity(ShowInfoProjectActivity.class).setup().get();
        String noClient = app().getString(R.string.toast_no_client_mail);

        settings.findViewById(R.id.im_setting_mail).performClick();
        assertEquals(noClient, ShadowToast.getTextOfLatestToast());
        // Resetting ensures the second check cannot pass on the toast the first button showed.
        ShadowToast.reset();
        info.findViewById(R.id.im_info_send_mail).performClick();
        assertEquals(noClient, ShadowToast.getTextOfLatestToast());

        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        // Registering a handler for ACTION_SEND with type message/rfc822 lets the mail intents
        // resolve, so no toast should follow.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailApp);
        // Each entry holds the screen, its mail button id and the address that screen must put
        // first in EXTRA_EMAIL.
        for (Object[] screen : new Object[][]{{settings, R.id.im_setting_mail, "info@mail.example"},
                {info, R.id.im_info_send_mail, "info@tours.example"}}) {
            ShadowToast.reset();
            ((Activity) screen[0]).findViewById((Integer) screen[1]).performClick();
            assertNull(ShadowToast.getLatestToast());
            Intent mail = shadowOf((Activity) screen[0]).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("message/rfc822", mail.getType());
            assertEquals(screen[2], mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        }
    }

    @Test
    public void downloadsCountWording() throws Exception {
        ShowSettingActivity activity = open();
        // Counts 2 and 4 must use one wording and 5 the other; counts 1 and 3 are stored but not
        // checked.
        String few = app().getString(R.string.text_city_routes_ru);
        String many = app().getString(R.string.text_city_routes);
        String[] expected = {"2 " + few, "4 " + few, "5 " + many};
        int[] counts = {2, 4, 5};
        // n stores one more download per pass, and at moves through counts and expected together,
        // advancing only when n reaches the next checked count.
        for (int n = 1, at = 0; n <= 5; n++) {
            storeDownload(100 + n, "Tour " + n);
            shadowOf(getMainLooper()).idle();
            if (n == counts[at]) {
                assertEquals("Downloaded tours=" + expected[at++], rows(activity).get(2));
            }
        }
    }
}
