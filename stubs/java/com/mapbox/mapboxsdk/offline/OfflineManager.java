// Stand-in for the Mapbox Android SDK's OfflineManager (the SDK is a renderer not available here): keeps
// the regions it created this process, in order; callbacks are posted on the main looper.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class OfflineManager {
    private static OfflineManager instance;

    private final List<OfflineRegion> regions = new ArrayList<>();
    private long nextId = 1;

    private OfflineManager() {
    }

    public static synchronized OfflineManager getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    public void createOfflineRegion(OfflineRegionDefinition definition, byte[] metadata, final CreateOfflineRegionCallback callback) {
        final OfflineRegion region = new OfflineRegion(this, nextId++, definition, metadata);
        synchronized (regions) {
            regions.add(region);
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onCreate(region);
            }
        });
    }

    /** Lists the regions not yet deleted, in creation order. */
    public void listOfflineRegions(final ListOfflineRegionsCallback callback) {
        final OfflineRegion[] list;
        synchronized (regions) {
            list = regions.toArray(new OfflineRegion[0]);
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onList(list);
            }
        });
    }

    /** Posts on the main looper (looked up per call, so a test host that renews it is followed). */
    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    boolean remove(OfflineRegion region) {
        synchronized (regions) {
            return regions.remove(region);
        }
    }

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);

        void onError(String error);
    }

    public interface ListOfflineRegionsCallback {
        void onList(OfflineRegion[] offlineRegions);

        void onError(String error);
    }
}
