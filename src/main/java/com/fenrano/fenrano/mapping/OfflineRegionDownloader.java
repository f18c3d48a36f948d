/*
 * Downloads an offline Mapbox tile region for a project and reports progress as an RxJava
 * Observable of percentages. downloadRegion stores the manager and context and builds an
 * Observable that does no work until subscribed. On subscription the project bounds are fetched on
 * an IO thread and delivered on the main thread, then turned into a tile pyramid region that is
 * created and set active. The region observer emits integer percentages and finally 100 followed
 * by completion; API, creation and tile-limit failures reach the subscriber's onError.
 * deleteLastRegion removes the last listed offline region, but only after this instance has
 * created one.
 */
package com.fenrano.fenrano.mapping;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import com.fenrano.fenrano.api.ApiClient;
import com.fenrano.fenrano.models.bounds.BoundsResponse;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import org.json.JSONObject;

public class OfflineRegionDownloader {
    private OfflineManager offlineManager;
    /**
     * The bounds request in flight; a new subscription cancels it if it is still active.
     */
    private Subscription subscription;
    /**
     * The latest subscriber; deleteLastRegion completes it once a delete succeeds.
     */
    private Subscriber<? super Integer> progressSubscriber;
    private Observable<Integer> progressObservable;
    private Context context;
    /** Set once this download has created its region, which deleteLastRegion may then delete. */
    private boolean regionCreated;
    /**
     * Each subscription to the returned Observable starts a new bounds request and region
     * creation.
     */
    public Observable<Integer> downloadRegion(Context context, OfflineManager offlineManager, final long projectId, final String regionName) {
        this.offlineManager = offlineManager;
        this.context=context;
        startDownload(projectId, regionName);
        return progressObservable;
    }


    private void startDownload(final long projectId, final String regionName){
        try {


        // Observable.create defers the work until subscribe; each subscribe replaces
        // progressSubscriber.
        progressObservable = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                progressSubscriber = subscriber;
                // Cancelling the earlier request means only the newest bounds response goes on to
                // create a region.
                if (subscription != null) {
                    if (!subscription.isUnsubscribed()) {
                        subscription.unsubscribe();
                    }
                }

                subscription = ApiClient.getService().getProjectBounds(String.valueOf(projectId), AppPreferences.getLanguage(context), AppPreferences.getSecureValue(context)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BoundsResponse>() {
                    @Override
                    public void onNext(BoundsResponse boundsResponse) {
                        // A null response is ignored, and the API's onCompleted does nothing, so
                        // completion comes only from the region download.
                        if (boundsResponse != null) {

                            final LatLng northeast = new LatLng(boundsResponse.getData().getNortheast().getLatitude(), boundsResponse.getData().getNortheast().getLongitude());
                            final LatLng southwest = new LatLng(boundsResponse.getData().getSouthwest().getLatitude(), boundsResponse.getData().getSouthwest().getLongitude());
                            createRegion(northeast, southwest, regionName, subscriber);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onCompleted() {

                    }
                });

            }
        });


        } catch (Exception e){
            // If building the Observable fails, progressObservable keeps its previous value, which
            // is null on the first call.
            FirebaseCrash.report(e);
        }
    }


    private void createRegion(LatLng northeast, LatLng southwest, String regionName, final Subscriber<? super Integer> subscriber){
        try {

            final LatLngBounds latLngBounds = new LatLngBounds.Builder()
                    .include(northeast)
                    .include(southwest)
                    .build();

            // Uses a fixed style URL, zoom levels 13 to 16, and the screen density as pixel ratio
            // so the tiles match the display.
            OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(
                    "mapbox://styles/example-user/example-style",
                    latLngBounds, 13.0, 16.0, context.getResources().getDisplayMetrics().density);

            byte[] metadata;
            try {

                // The metadata is a JSON object holding the region name, as UTF-8 bytes; if
                // encoding fails the region is still created with null metadata.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("FIELD_REGION_NAME", regionName);
                String json = jsonObject.toString();
                metadata = json.getBytes("UTF-8");
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Failed to encode metadata: " + e.getMessage());
                metadata = null;
            }

            offlineManager.createOfflineRegion(definition, metadata, new OfflineManager.CreateOfflineRegionCallback() {
                @Override
                public void onCreate(OfflineRegion offlineRegion) {
                    // Marks that this instance now owns a region, which enables deleteLastRegion.
                    regionCreated = true;
                    // Setting STATE_ACTIVE starts the tile download.
                    offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
                    offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {
                        @Override
                        public void onStatusChanged(OfflineRegionStatus status) {
                            // For example, 150 of 600 resources gives 25.0; a negative required
                            // count gives 0.0.
                            double percentage = status.getRequiredResourceCount() >= 0
                                    ? (100.0 * status.getCompletedResourceCount() / status.getRequiredResourceCount()) :
                                    0.0;
                            Log.d("percentage", String.valueOf(percentage));
                            // Completion emits 100 and then ends the stream. Before that,
                            // percentages are sent only once the required count is precise, since
                            // until then the total is an estimate.
                            if (status.isComplete()) {

                                subscriber.onNext(100);
                                subscriber.onCompleted();

                                Log.d("SaveResourceCount", String.valueOf(status.getCompletedResourceCount()));
                                Log.d("SaveResourceSize", String.valueOf(status.getCompletedResourceSize()));
                                Log.d("SaveTileCount", String.valueOf(status.getCompletedTileCount()));
                                Log.d("SaveTileSize", String.valueOf(status.getCompletedTileSize()));
                            } else if (status.isRequiredResourceCountPrecise()) {
                                subscriber.onNext((int) percentage);
                                Log.d("isRequiredResourceCount", String.valueOf(percentage));
                            }
                        }

                        @Override
                        public void onError(OfflineRegionError error) {
                            // Region errors are only logged and do not end the stream.
                            Log.e(getClass().getSimpleName(), "onError reason: " + error.getReason());
                            Log.e(getClass().getSimpleName(), "onError message: " + error.getMessage());
                        }

                        @Override
                        public void mapboxTileCountLimitExceeded(long limit) {
                            // Ends the stream with the tile limit as the error message.
                            subscriber.onError(new Throwable(String.valueOf(limit)));
                            Log.e(getClass().getSimpleName(), "Mapbox tile count limit exceeded: " + limit);
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    Log.e(getClass().getSimpleName(), "Error: " + error);
                    // A creation failure reaches the subscriber as a Throwable carrying the SDK's
                    // message.
                    subscriber.onError(new Throwable(error));
                }
            });


        } catch (Exception e){
            FirebaseCrash.report(e);
            subscriber.onError(e);
        }
    }

    /**
     * Treats the last region in the manager's listing as the one to delete; when the delete
     * succeeds it completes the stored subscriber.
     */
    public void deleteLastRegion(){
        // A download that failed before creating its region has none of its own to delete.
        if (!regionCreated) {
            return;
        }
        offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                int i = offlineRegions.length;
                // With no regions listed there is nothing to delete.
                if (i == 0) {
                    return;
                }

                offlineRegions[i-1].delete(new OfflineRegion.OfflineRegionDeleteCallback() {
                    @Override
                    public void onDelete() {
                        if (progressSubscriber!=null) {
                            progressSubscriber.onCompleted();
                        }
                    }


                    @Override
                    public void onError(String error) {
                        Log.e("offlineRegions", "On Delete error: " + error);
                    }
                });
            }

            @Override
            public void onError(String error) {
                Log.e("listOfflineRegions", "onListError: " + error);
            }
        });
    }
}
