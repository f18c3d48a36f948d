/*
 * Robolectric tests that pin down app rules one at a time, each building its own inputs and
 * asserting on the outputs. They cover distance and duration formatting at the edges of each
 * bucket, the encrypted preference value and the message-to-intent routing. They also cover
 * turning intent extras into a map, parcel round trips of the route models, and merging a new
 * download into a city record already stored in Realm. The remaining tests check that incomplete
 * city rows collapse, that the compass redraws after its throttle and that Kotlin classes map to
 * Java classes.
 */
package com.fenrano.fenrano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.jvm.ClassMappingKt;

import com.fenrano.fenrano.adapter.CityTourAdapter;
import com.fenrano.fenrano.mapping.AppPreferences;
import com.fenrano.fenrano.mapping.CompassHelper;
import com.fenrano.fenrano.mapping.FormatUtils;
import com.fenrano.fenrano.mapping.IntentExtensions;
import com.fenrano.fenrano.mapping.PlaceRecordBuilder;
import com.fenrano.fenrano.mapping.ProgressDialogHelper;
import com.fenrano.fenrano.model.cache.CachedCityRealm;
import com.fenrano.fenrano.model.cache.DownloadItem;
import com.fenrano.fenrano.model.detail.CityRoute;
import com.fenrano.fenrano.model.route.RouteData;
import com.fenrano.fenrano.model.route.RouteList;
import com.fenrano.fenrano.model.route.RouteSummary;
import com.fenrano.fenrano.models.tours.Region;
import com.fenrano.fenrano.models.tours.ToursResponse;
import com.fenrano.fenrano.services.MessageIntentBuilder;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Reflection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

public class RulesTest extends AppTestBase {

    /**
     * Application context shared by every test here; expected strings are read through it, so the
     * checks follow the app's own resource values rather than hard-coded text.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Shorthand for FormatUtils.formatDistance, which returns a two-element array of number text
     * followed by unit text.
     */
    private String[] distance(double km) {
        return FormatUtils.formatDistance(km, app);
    }

    @Test
    public void distanceBucketsAndTheirEdges() {
        String km = app.getString(R.string.distance_type_km_unit);
        String m = app.getString(R.string.distance_type_metr_unit);
        // Cases run from large to small so each bucket edge is seen from both sides: 100.5 is just
        // past the 100 km cap and shows ">100", while 100 and 5 sit exactly on edges. 5.6 rounds
        // to a whole "6", but 2.34 keeps one decimal as "2.3". From 0.25 down the value is shown
        // in metres, so 0.25 km becomes "250" m.
        assertArrayEquals(new String[]{">100", km}, distance(100.5));
        assertArrayEquals(new String[]{"100", km}, distance(100));
        assertArrayEquals(new String[]{"6", km}, distance(5.6));
        assertArrayEquals(new String[]{"5", km}, distance(5));
        assertArrayEquals(new String[]{"2.3", km}, distance(2.34));
        assertArrayEquals(new String[]{"1", km}, distance(1));
        assertArrayEquals(new String[]{"250", m}, distance(0.25));
        assertArrayEquals(new String[]{"100", m}, distance(0.1));
        assertArrayEquals(new String[]{"45", m}, distance(0.045));
    }

    @Test
    public void durationAndTimestamps() {
        // The argument behaves as minutes: 119 and 60 both give "1" hour, so hours are truncated
        // rather than rounded, while 59 stays in minutes.
        assertArrayEquals(new String[]{"1", app.getString(R.string.time_type_unit_hours)}, FormatUtils.formatDuration(119, app));
        assertArrayEquals(new String[]{"1", app.getString(R.string.time_type_unit_hours)}, FormatUtils.formatDuration(60, app));
        assertArrayEquals(new String[]{"59", app.getString(R.string.time_type_unit_minutes)}, FormatUtils.formatDuration(59, app));
        // Timestamps are seconds since the epoch, hence the division by 1000. An hour ago must
        // read as today and 30 hours ago as yesterday, both followed by a space. Three days ago
        // falls back to three dot-separated two-digit groups.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(FormatUtils.formatTimestamp(app.getResources(), now - 3600).startsWith(app.getString(R.string.time_today) + " "));
        assertTrue(FormatUtils.formatTimestamp(app.getResources(), now - 30 * 3600).startsWith(app.getString(R.string.time_yesterday) + " "));
        assertTrue(FormatUtils.formatTimestamp(app.getResources(), now - 3 * 86400).matches("\\d\\d\\.\\d\\d\\.\\d\\d"));
    }

    @Test
    public void secureValueRoundTripsEncrypted() {
        // The value must read back unchanged while the raw preference text differs from it, so it
        // is stored transformed rather than as given.
        AppPreferences.saveSecureValue(app, "service-token-1");
        assertEquals("service-token-1", AppPreferences.getSecureValue(app));
        String stored = app.getSharedPreferences(app.getString(R.string.global_sp_setting), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.global_sp_special_key), null);
        assertNotEquals("service-token-1", stored);

        // commit() writes synchronously, so the next read sees the replaced text; text that cannot
        // be decrypted makes the getter return null rather than throw.
        app.getSharedPreferences(app.getString(R.string.global_sp_setting), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.global_sp_special_key), "not a cipher text").commit();
        assertNull(AppPreferences.getSecureValue(app));
    }

    @Test
    public void messageRoutingParsesTheTourId() {
        Map<String, Object> data = new HashMap<>();
        data.put("tourID", 101);
        Intent intent = new MessageIntentBuilder().buildIntent(data, app);
        assertEquals(0L, intent.getLongExtra(app.getString(R.string.global_key_tour_id), -1));

        // A tour id string that is not a number makes buildIntent throw NumberFormatException,
        // which the test expects to escape to the caller.
        data.put("tourID", "12x");
        try {
            new MessageIntentBuilder().buildIntent(data, app);
            fail("a tour id that is no number is refused");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void extrasBecomeAnOrderedMap() {
        // An intent with no extras yields an empty map. A null-valued extra is still kept as a
        // key, so the map holds three entries.
        assertTrue(IntentExtensions.extrasToMap(new Intent()).isEmpty());
        Map<String, Object> map = IntentExtensions.extrasToMap(new Intent().putExtra("a", "1").putExtra("b", 2L)
                .putExtra("c", (String) null));
        assertEquals("1", map.get("a"));
        assertEquals(2L, map.get("b"));
        assertTrue(map.containsKey("c"));
        assertEquals(3, map.size());
    }

    /**
     * Writes the value into a fresh Parcel and rewinds to position 0 so the creator reads from the
     * start; without the rewind the read would begin after the written data.
     */
    private static <T> T parcelled(android.os.Parcelable value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void routeSummaryAndListSurviveAParcel() {
        // Gson fills every field from JSON, with numbers such as rating, duration and price given
        // as strings, so the round trip checks each field the parcel must carry.
        RouteSummary summary = new Gson().fromJson("{\"id\":7,\"name\":\"Old town\",\"languages\":[],\"rating\":\"4.5\","
                + "\"duration\":\"90\",\"distance\":\"2.5\",\"total_points\":\"4\",\"price\":\"150\",\"price_currency\":\"UAH\","
                + "\"user_distance\":1.5,\"is_purchased\":true,\"description\":\"d\",\"language\":\"en\",\"city_id\":3,"
                + "\"audio_url\":\"a.mp3\",\"places\":[\"Gate\",\"Square\"]}", RouteSummary.class);
        RouteSummary copy = parcelled(summary, RouteSummary.CREATOR);
        assertEquals(7, copy.getId());
        assertEquals(Collections.emptyList(), copy.getLanguages());
        assertEquals("UAH", copy.getPriceCurrency());
        assertEquals(1.5, copy.getUserDistance(), 0);
        assertTrue(copy.isPurchased());
        assertEquals(3, copy.getCityId());
        assertEquals(Arrays.asList("Gate", "Square"), copy.getPlaces());
        // An empty languages list survives as empty, whereas a summary that never set it comes
        // back with null, so the parcel keeps null apart from empty.
        assertNull(parcelled(new RouteSummary(), RouteSummary.CREATOR).getLanguages());

        // A list parcels as null items when never set, as zero items when set to an empty list,
        // and keeps its summaries otherwise.
        RouteList list = new RouteList();
        assertNull(parcelled(list, RouteList.CREATOR).getItems());
        list.setItems(new ArrayList<RouteSummary>());
        assertEquals(0, parcelled(list, RouteList.CREATOR).getItems().size());
        list.setItems(Collections.singletonList(summary));
        assertEquals("Old town", parcelled(list, RouteList.CREATOR).getItems().get(0).getName());
    }

    @Test
    public void recordKeepsEarlierDownloadsOfTheCity() {
        // A city with id 1 already holding download 101 is stored first, so building a record for
        // the same city must merge into it rather than replace it.
        final CachedCityRealm saved = new CachedCityRealm();
        saved.setId(1);
        DownloadItem earlier = new DownloadItem();
        earlier.setId(101);
        saved.setDownloads(new RealmList<DownloadItem>());
        saved.getDownloads().add(earlier);
        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealmOrUpdate(saved));

        Region region = new Region();
        region.setId(1);
        region.setName("Kyiv");
        RouteSummary summary = new RouteSummary();
        summary.setId(102);
        summary.setName("Lavra");
        summary.setPlaces(Arrays.asList("Gate", "Caves"));
        CityRoute route = new CityRoute();
        route.setId(102);
        route.setName("Lavra");
        RouteData points = new Gson().fromJson("{\"data\":[{\"id\":5,\"title\":\"Gate\",\"latitude\":50.1,\"longitude\":30.2,"
                + "\"order_number\":1}]}", RouteData.class);

        PlaceRecordBuilder builder = new PlaceRecordBuilder();
        // Without route points the builder produces no record at all.
        builder.buildRecord(region, summary, route, null);
        assertNull(builder.getRecord());
        builder.buildRecord(region, summary, route, points);
        CachedCityRealm record = builder.getRecord();
        assertEquals("Kyiv", record.getName());
        assertEquals(2, record.getDownloads().size());
        // The earlier download stays first and is the very object that was saved; the new tour is
        // appended second.
        assertSame(earlier, record.getDownloads().get(0));
        DownloadItem added = record.getDownloads().get(1);
        assertEquals("Lavra", added.getName());
        // Route items come from the points JSON, places from the summary's place names and the
        // detail title from the route.
        assertEquals("Gate", added.getRouteItems().get(0).getTitle());
        assertEquals("Caves", added.getPlaces().get(1).getValue());
        assertEquals("Lavra", added.getPlaceDetails().getTitle());
    }

    @Test
    public void cityRowsWithoutImageOrNameCollapse() {
        // Three regions: one complete, one without an image and one with an empty name. Only
        // position 0 should be bound visible; the others become GONE with zero height so they take
        // no space in the list.
        Region full = new Region();
        full.setName("Kyiv");
        full.setImage("img/kyiv.jpg");
        Region noImage = new Region();
        noImage.setName("Lviv");
        Region noName = new Region();
        noName.setName("");
        noName.setImage("img/x.jpg");
        ToursResponse cities = new ToursResponse();
        cities.setData(Arrays.asList(full, noImage, noName));
        CityTourAdapter adapter = new CityTourAdapter(app, cities, null);
        FrameLayout parent = new FrameLayout(app);
        for (int position = 0; position < 3; position++) {
            // A holder is created for each position with that position's view type, as a
            // RecyclerView would.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            boolean shown = position == 0;
            assertEquals(shown ? View.VISIBLE : View.GONE, holder.itemView.getVisibility());
            if (!shown) {
                assertEquals(0, holder.itemView.getLayoutParams().height);
            }
        }

        // a first tour row without an image still ends the list's progress dialog
        ProgressDialogHelper.showProgress(app, "Loading");
        // ShadowDialog hands back the dialog that showProgress just opened.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        RouteSummary noImageTour = new RouteSummary();
        noImageTour.setName("Lavra");
        RouteList tours = new RouteList();
        tours.setItems(Collections.singletonList(noImageTour));
        CityTourAdapter tourAdapter = new CityTourAdapter(app, tours, null);
        // View type 0 is passed directly; binding this imageless first tour row must dismiss the
        // progress dialog.
        tourAdapter.onBindViewHolder(tourAdapter.onCreateViewHolder(parent, 0), 0);
        assertFalse(progress.isShowing());
    }

    /**
     * Builds a sensor event through Robolectric's builder, attached to a shadow sensor of the
     * given type.
     */
    private static SensorEvent reading(int type, float... values) {
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(values).build();
    }

    /** The field's reading for a phone lying flat and turned by the given degrees. */
    private static SensorEvent field(double degrees) {
        // The horizontal strength of 20 is split between x and y by the sine and cosine of the
        // angle, while z stays at -40, so only the heading changes between readings.
        return reading(Sensor.TYPE_MAGNETIC_FIELD, (float) (20 * Math.sin(Math.toRadians(degrees))),
                (float) (20 * Math.cos(Math.toRadians(degrees))), -40f);
    }

    @Test
    public void compassRedrawsATurnThatCameWhileItWasThrottled() throws Exception {
        // arrowView is assigned directly so the animation the compass sets on it can be read back.
        CompassHelper compass = new CompassHelper(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        compass.arrowView = new ImageView(app);
        // An accelerometer reading with 9.81 along z, a phone lying flat, is sent before any field
        // reading; the field reading at 100 degrees then puts an animation on the arrow.
        compass.onSensorChanged(reading(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f));
        compass.onSensorChanged(field(100));
        Animation drawn = compass.arrowView.getAnimation();
        assertNotNull(drawn);
        // A turn to 110 degrees straight afterwards is throttled, so the same animation object
        // stays on the arrow.
        compass.onSensorChanged(field(110));
        assertSame(drawn, compass.arrowView.getAnimation());

        // Both wall-clock sleep and looper idling advance 600 ms, so the throttle has lapsed
        // whichever clock it measures; the reading at 111 degrees must then replace the animation.
        Thread.sleep(600);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        compass.onSensorChanged(field(111));
        assertNotSame(drawn, compass.arrowView.getAnimation());
    }

    @Test
    public void javaClassOfPrimitivesIsTheirWrapper() {
        // Primitive int and boolean map to their wrapper classes and String maps to itself, while
        // void stays void.class.
        assertSame(Integer.class, ClassMappingKt.getJavaClass(Reflection.getOrCreateKotlinClass(int.class)));
        assertSame(Boolean.class, ClassMappingKt.getJavaClass(Reflection.getOrCreateKotlinClass(boolean.class)));
        assertSame(String.class, ClassMappingKt.getJavaClass(Reflection.getOrCreateKotlinClass(String.class)));
        assertSame(void.class, ClassMappingKt.getJavaClass(Reflection.getOrCreateKotlinClass(void.class)));
    }
}
