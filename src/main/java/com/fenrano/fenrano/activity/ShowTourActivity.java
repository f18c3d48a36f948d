/*
 * Takes the tour id, city and tour row from the intent, then fetches the detail and then the
 * points, filling the cityRoute and routeData fields that the click handlers read. The map and
 * download buttons are enabled only once both have arrived. When the network is unreachable, the
 * stored download for the same id fills both fields instead. A posted review reloads only the
 * detail. A download streams percent updates from OfflineRegionDownloader and, on completion,
 * writes one record built by PlaceRecordBuilder to Realm. All three request subscriptions are kept
 * in fields so that a new request or onDestroy can cancel them.
 */
package com.fenrano.fenrano.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrano.fenrano.R;
import com.fenrano.fenrano.adapter.PhotoPagerAdapter;
import com.fenrano.fenrano.api.ApiClient;
import com.fenrano.fenrano.mapping.AppPreferences;
import com.fenrano.fenrano.mapping.FormatUtils;
import com.fenrano.fenrano.mapping.OfflineRegionDownloader;
import com.fenrano.fenrano.mapping.PlaceRecordBuilder;
import com.fenrano.fenrano.mapping.ProgressDialogHelper;
import com.fenrano.fenrano.model.cache.DownloadItem;
import com.fenrano.fenrano.model.cache.PlaceDetails;
import com.fenrano.fenrano.model.cache.RouteItem;
import com.fenrano.fenrano.model.detail.CityRoute;
import com.fenrano.fenrano.model.detail.DetailResponse;
import com.fenrano.fenrano.model.route.InfoPoint;
import com.fenrano.fenrano.model.route.RouteData;
import com.fenrano.fenrano.model.route.RouteSummary;
import com.fenrano.fenrano.models.tours.Region;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.realm.Realm;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one tour, loaded by the id in the intent: its detail, gift photos and buttons for the
 * reviews, the map of its points and the offline download. Opened from a tour row (with the city
 * and the row's summary, which the download needs) or from a push message (the id and maybe an
 * update message, shown in a dialog).
 */
public class ShowTourActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * onActivityResult reloads the detail only for results carrying this code.
     */
    private final int reviewRequestCode = 300;

    /**
     * This is 0 when the intent has no id extra; every request sends it as a decimal string in the
     * URL path.
     */
    private long tourId;
    /**
     * Both region and summary stay null when the screen is opened from a push message; only
     * saveTour reads them.
     */
    private Region region;
    private RouteSummary summary;
    /**
     * This stays null until a detail response arrives or showStored rebuilds one; the reviews, map
     * and download handlers all dereference it.
     */
    private CityRoute cityRoute;
    /**
     * Set only from a non-empty point list or from the stored download; it is passed to the map
     * screen as it stands.
     */
    private RouteData routeData;

    /**
     * Each subscription is kept so that the next request of the same kind, or onDestroy, can
     * cancel it.
     */
    private Subscription detailRequest;
    private Subscription pointsRequest;
    private Subscription downloadRequest;
    /**
     * Kept in a field so that the download's onError can delete the region this downloader
     * started.
     */
    private OfflineRegionDownloader downloader;

    private TextView titleText;
    private ImageView tourImage;
    private TextView nameText;
    private TextView ratingText;
    private TextView votesText;
    private TextView durationText;
    private TextView distanceText;
    private TextView pointsText;
    private TextView priceText;
    private TextView descriptionText;
    private TextView giftText;
    private ViewPager photoPager;
    private Button reviewsButton;
    private Button mapButton;
    private Button downloadButton;
    private ProgressBar downloadProgress;
    private TextView downloadText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_show);

        ImageButton backButton = (ImageButton) findViewById(R.id.bt_back_bar);
        titleText = (TextView) findViewById(R.id.tx_title_bar);
        tourImage = (ImageView) findViewById(R.id.im_tour_image);
        nameText = (TextView) findViewById(R.id.tx_tour_name);
        ratingText = (TextView) findViewById(R.id.tx_tour_rating);
        votesText = (TextView) findViewById(R.id.tx_tour_votes);
        durationText = (TextView) findViewById(R.id.tx_tour_duration);
        distanceText = (TextView) findViewById(R.id.tx_tour_distance);
        pointsText = (TextView) findViewById(R.id.tx_tour_points);
        priceText = (TextView) findViewById(R.id.tx_tour_price);
        descriptionText = (TextView) findViewById(R.id.tx_tour_description);
        giftText = (TextView) findViewById(R.id.tx_tour_gift);
        photoPager = (ViewPager) findViewById(R.id.vp_tour_photos);
        reviewsButton = (Button) findViewById(R.id.bt_tour_reviews);
        mapButton = (Button) findViewById(R.id.bt_tour_map);
        downloadButton = (Button) findViewById(R.id.bt_tour_download);
        downloadProgress = (ProgressBar) findViewById(R.id.pb_tour_download);
        downloadText = (TextView) findViewById(R.id.tx_tour_download);

        backButton.setOnClickListener(this);
        reviewsButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        // The default of 0 applies when no id was passed.
        tourId = getIntent().getLongExtra(getString(R.string.global_key_tour_id), 0);
        region = getIntent().getParcelableExtra(getString(R.string.bundle_get_city_key));
        summary = getIntent().getParcelableExtra(getString(R.string.bundle_tour_data_key));
        if (summary != null) {
            titleText.setText(summary.getName());
        }
        // The download record needs the city and the tour row, which only a tour row passes.
        downloadButton.setVisibility(region != null && summary != null ? View.VISIBLE : View.GONE);

        // Only a push message carries this text; TextUtils.isEmpty treats null and "" alike, so no
        // dialog opens for a normal row tap.
        String updateMessage = getIntent().getStringExtra(getString(R.string.global_key_update_msg));
        if (!TextUtils.isEmpty(updateMessage)) {
            new AlertDialog.Builder(this, R.style.Dialog)
                    .setMessage(updateMessage)
                    .setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
        // The first load also fetches the points; the reload after a review passes false and keeps
        // the existing ones.
        loadDetail(true);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any pending callback from touching views after the activity is gone.
        unsubscribe(detailRequest);
        unsubscribe(pointsRequest);
        unsubscribe(downloadRequest);
        // The dialog is reached only through the helper's static calls, so it is closed here as
        // well.
        ProgressDialogHelper.dismissProgress();
        super.onDestroy();
    }

    /**
     * Accepts null and subscriptions that have already finished, so callers need no checks of
     * their own.
     */
    private static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Loads the tour's detail behind the progress dialog and, when withPoints is true, its points
     * afterwards. Offline a downloaded tour is shown from the store; else the screen closes with a
     * toast.
     */
    private void loadDetail(final boolean withPoints) {
        // Cancels an earlier detail request, so only the latest response can write cityRoute.
        unsubscribe(detailRequest);
        // showProgress toggles, so a dialog left showing is closed first.
        ProgressDialogHelper.dismissProgress();
        ProgressDialogHelper.showProgress(this, getString(R.string.progress_dialog_massage_load));

        // The request runs on the IO scheduler and delivers on the main thread, so onNext may
        // update views directly.
        detailRequest = ApiClient.getService().getTourDetail(String.valueOf(tourId),
                AppPreferences.getLanguage(this), AppPreferences.getSecureValue(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DetailResponse>() {
                    @Override
                    public void onNext(DetailResponse response) {
                        // A null body or null data skips showDetail, but the points are still
                        // requested, so cityRoute keeps its earlier value or stays null.
                        if (response != null && response.getData() != null) {
                            cityRoute = response.getData();
                            showDetail();
                        }
                        // With points requested, the progress dialog stays open until loadPoints'
                        // onNext or onLoadError closes it.
                        if (withPoints) {
                            loadPoints();
                        } else {
                            ProgressDialogHelper.dismissProgress();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure, including an HTTP error status, goes to the shared handler.
                        onLoadError(e);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    private void loadPoints() {
        // Cancels an earlier points request before a new one replaces the field.
        unsubscribe(pointsRequest);
        pointsRequest = ApiClient.getService().getTourPoints(String.valueOf(tourId),
                AppPreferences.getLanguage(this), AppPreferences.getSecureValue(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RouteData>() {
                    @Override
                    public void onNext(RouteData data) {
                        // Dismissed before the checks, so the dialog also closes when the list
                        // comes back empty.
                        ProgressDialogHelper.dismissProgress();
                        // A null or empty list leaves routeData and both buttons as they were.
                        if (data != null && data.getPoints() != null && data.getPoints().size() > 0) {
                            routeData = data;
                            // Both buttons also need the detail: the map reads its centre and
                            // zoom, and the download reads its name.
                            mapButton.setEnabled(cityRoute != null);
                            downloadButton.setEnabled(cityRoute != null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures share the detail request's handling, including the offline
                        // fallback.
                        onLoadError(e);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    private void onLoadError(Throwable e) {
        ProgressDialogHelper.dismissProgress();
        Log.d(getClass().getSimpleName(), e.toString());
        // Only a failed host lookup counts as being offline and triggers the search for a stored
        // download with the same id.
        if (e instanceof UnknownHostException) {
            // Realm query on the id field equal to tourId; findFirst returns null when this tour
            // was never downloaded.
            DownloadItem stored = Realm.getDefaultInstance().where(DownloadItem.class).equalTo("id", tourId).findFirst();
            if (stored != null) {
                showStored(stored);
            } else {
                Toast.makeText(getApplicationContext(), R.string.toast_no_connection, Toast.LENGTH_SHORT).show();
                // Offline with nothing stored, the screen has nothing to show, so it closes.
                finish();
            }
        } else {
            // Any other error leaves the screen open with whatever was already shown.
            Toast.makeText(getApplicationContext(), R.string.tour_show_load_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offline: shows the detail and points that the tour's download stored. Reviews and download
     * need the server, so they are off; the map works.
     */
    private void showStored(DownloadItem stored) {
        // Most fields come from the stored PlaceDetails, but the currency and the point count come
        // from the DownloadItem itself.
        PlaceDetails details = stored.getPlaceDetails();
        cityRoute = new CityRoute();
        cityRoute.setName(details.getTitle());
        cityRoute.setDescription(details.getDescription());
        cityRoute.setImage(details.getImage());
        cityRoute.setRating(details.getRating());
        cityRoute.setDuration(details.getDuration());
        cityRoute.setDistance(details.getDistance());
        cityRoute.setPrice(details.getPrice());
        cityRoute.setPriceCurrency(stored.getPriceCurrency());
        cityRoute.setPurchased(details.isPaid());
        cityRoute.setTotalPoints(stored.getPoints());
        List<InfoPoint> points = new ArrayList<>();
        // Each stored RouteItem becomes one InfoPoint, in stored order.
        for (RouteItem item : stored.getRouteItems()) {
            points.add(new InfoPoint(item));
        }
        routeData = new RouteData();
        routeData.setPoints(points);
        // showDetail enables the reviews button, so it must run before the lines below disable it
        // again.
        showDetail();
        // Votes are hidden because the stored copy sets no vote count.
        votesText.setVisibility(View.GONE);
        reviewsButton.setEnabled(false);
        downloadButton.setVisibility(View.GONE);
        // The map still opens offline with the stored points; ShowMapActivity skips drawing when
        // the list is empty.
        mapButton.setEnabled(true);
    }

    private void showDetail() {
        titleText.setText(cityRoute.getName());
        nameText.setText(cityRoute.getName());
        descriptionText.setText(cityRoute.getDescription());
        ratingText.setText(cityRoute.getRating());
        // Wraps the vote count in parentheses, e.g. 12 becomes "(12)".
        votesText.setText("(" + cityRoute.getVotes() + ")");
        try {
            // The duration must parse as a whole number; formatDuration returns a value and a
            // unit, which are joined with a space.
            String[] time = FormatUtils.formatDuration(Long.parseLong(cityRoute.getDuration()), this);
            durationText.setText(time[0] + " " + time[1]);
        } catch (NumberFormatException e) {
            durationText.setText(cityRoute.getDuration());
        }
        // Like the duration, the distance comes back as a value and a unit joined by a space.
        String[] distance = FormatUtils.formatDistance(cityRoute.getDistance(), this);
        distanceText.setText(distance[0] + " " + distance[1]);
        pointsText.setText(cityRoute.getTotalPoints());

        // As in the tour rows: a price of "0" hides it, a purchased tour says so instead.
        if (cityRoute.getPrice() != null && !cityRoute.getPrice().equals("0")) {
            // For example, a price of "15" in "EUR" shows "15 EUR" unless the tour is purchased; a
            // null price takes the else branch.
            priceText.setText(cityRoute.isPurchased() ? getString(R.string.purchased_tour)
                    : cityRoute.getPrice() + " " + cityRoute.getPriceCurrency());
            priceText.setVisibility(View.VISIBLE);
        } else {
            priceText.setVisibility(View.GONE);
        }
        // The image is skipped when the loader was never initialised, rather than calling into it
        // unconfigured.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(cityRoute.getImage(), tourImage);
        }

        giftText.setText(cityRoute.getGiftText());
        // A null or empty gift text hides the view.
        giftText.setVisibility(TextUtils.isEmpty(cityRoute.getGiftText()) ? View.GONE : View.VISIBLE);
        // Gathers the five gift photo fields in order and skips empty ones, e.g. only the first
        // and third set gives a two-page pager.
        List<String> photos = new ArrayList<>();
        for (String photo : new String[]{cityRoute.getGiftPhoto(), cityRoute.getGiftPhoto2(),
                cityRoute.getGiftPhoto3(), cityRoute.getGiftPhoto4(), cityRoute.getGiftPhoto5()}) {
            if (!TextUtils.isEmpty(photo)) {
                photos.add(photo);
            }
        }
        if (photos.size() > 0) {
            // A new adapter on every call lets a reload replace the pages shown earlier.
            photoPager.setAdapter(new PhotoPagerAdapter(this, getSupportFragmentManager(), photos));
            photoPager.setVisibility(View.VISIBLE);
        } else {
            photoPager.setVisibility(View.GONE);
        }
        // Reviews need cityRoute, so the button is enabled only once a detail has been shown.
        reviewsButton.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back_bar:
                onBackPressed();
                break;
            case R.id.bt_tour_reviews:
                // Started for a result so that a posted review can trigger a detail reload; the
                // tour's rating, votes and add-review flag go along.
                startActivityForResult(new Intent(this, ShowReviewActivity.class)
                        .putExtra(getString(R.string.global_key_tour_id), tourId)
                        .putExtra(getString(R.string.global_key_tour_rating), cityRoute.getRating())
                        .putExtra(getString(R.string.global_key_tour_count_reviews), cityRoute.getVotes())
                        .putExtra(getString(R.string.can_add_review), cityRoute.canAddReview()),
                        reviewRequestCode);
                break;
            case R.id.bt_tour_map:
                // routeData may still be null if the points failed; ShowMapActivity checks for a
                // null or empty route itself.
                startActivity(new Intent(this, ShowMapActivity.class)
                        .putExtra(getString(R.string.map_show_route_key), routeData)
                        .putExtra(getString(R.string.map_show_lat_key), cityRoute.getLat())
                        .putExtra(getString(R.string.map_show_lng_key), cityRoute.getLng())
                        .putExtra(getString(R.string.map_show_zoom_key), cityRoute.getZoom()));
                break;
            case R.id.bt_tour_download:
                downloadTour();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A review may have been posted, so the rating and votes are fetched again.
        if (requestCode == reviewRequestCode && resultCode == RESULT_OK) {
            // Passing false refreshes only the detail; its onNext closes the progress dialog
            // itself.
            loadDetail(false);
        }
    }

    /**
     * Downloads the tour's map region with progress shown, then saves the city, the tour, its
     * points and detail to Realm for offline use.
     */
    private void downloadTour() {
        // Disabled so a second download cannot start; only failures enable it again, so it stays
        // off after a successful save.
        downloadButton.setEnabled(false);
        downloadProgress.setProgress(0);
        downloadProgress.setVisibility(View.VISIBLE);
        // The progress text is formatted with the percentage, starting at 0.
        downloadText.setText(getString(R.string.tour_show_download_progress, 0));
        downloadText.setVisibility(View.VISIBLE);

        // The field is replaced before subscribing, so onError deletes the region of this
        // download.
        downloader = new OfflineRegionDownloader();
        // Any earlier download subscription is cancelled first.
        unsubscribe(downloadRequest);
        downloadRequest = downloader.downloadRegion(this, OfflineManager.getInstance(this), tourId, cityRoute.getName())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onNext(Integer percent) {
                        // Each emitted percentage, e.g. 42, sets the bar and the text directly.
                        downloadProgress.setProgress(percent);
                        downloadText.setText(getString(R.string.tour_show_download_progress, percent));
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(getClass().getSimpleName(), e.toString());
                        downloadProgress.setVisibility(View.GONE);
                        downloadText.setText(R.string.tour_show_download_failed);
                        downloadButton.setEnabled(true);
                        // Removes the partly downloaded region so that a retry starts fresh.
                        downloader.deleteLastRegion();
                    }

                    // After onError, the completion that deleteLastRegion sends is dropped by Rx's
                    // subscriber wrapper, so a failed download is never saved.
                    @Override
                    public void onCompleted() {
                        // Runs only after the region download finishes without error.
                        saveTour();
                    }
                });
    }

    private void saveTour() {
        final PlaceRecordBuilder builder = new PlaceRecordBuilder();
        // Combines the city, the tour row, the detail and the points into one record; a null
        // record is treated as a failed download.
        builder.buildRecord(region, summary, cityRoute, routeData);
        downloadProgress.setVisibility(View.GONE);
        if (builder.getRecord() == null) {
            downloadText.setText(R.string.tour_show_download_failed);
            downloadButton.setEnabled(true);
            return;
        }
        // copyToRealmOrUpdate replaces a record that has the same primary key, so downloading
        // again overwrites the earlier copy.
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(builder.getRecord());
            }
        });
        // The same message goes to the text view and to a toast.
        downloadText.setText(R.string.tour_show_download_done);
        Toast.makeText(getApplicationContext(), R.string.tour_show_download_done, Toast.LENGTH_SHORT).show();
    }
}
