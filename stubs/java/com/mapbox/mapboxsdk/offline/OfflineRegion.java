// Stand-in for the Mapbox Android SDK's OfflineRegion (the SDK is a renderer not available here): an
// active region counts its tiles and reports the download to its observer in up to 10 posted steps,
// or reports the tile count limit when it has more tiles than that.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegion {
    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;
    /** Bytes counted for each downloaded tile. */
    static final long TILE_SIZE = 25 * 1024;
    private static final int STEPS = 10;
    /** The SDK's default limit of tiles in the offline regions. */
    static final long TILE_COUNT_LIMIT = 6000;

    private final OfflineManager manager;
    private final long id;
    private final OfflineRegionDefinition definition;
    private final byte[] metadata;
    private OfflineRegionObserver observer;
    private int state = STATE_INACTIVE;
    private boolean counted;
    private boolean deleted;
    private long required;
    private long completed;
    /** Bumped on each activation so a stale step chain stops. */
    private int run;

    OfflineRegion(OfflineManager manager, long id, OfflineRegionDefinition definition, byte[] metadata) {
        this.manager = manager;
        this.id = id;
        this.definition = definition;
        this.metadata = metadata;
    }

    public long getID() {
        return id;
    }

    public OfflineRegionDefinition getDefinition() {
        return definition;
    }

    public byte[] getMetadata() {
        return metadata;
    }

    public void setObserver(OfflineRegionObserver observer) {
        this.observer = observer;
    }

    /** STATE_ACTIVE starts (or resumes) the download; STATE_INACTIVE pauses it. */
    public void setDownloadState(int state) {
        if (deleted || state == this.state) return;
        this.state = state;
        if (state != STATE_ACTIVE) return;
        if (!counted) {
            required = definition instanceof OfflineTilePyramidRegionDefinition
                    ? ((OfflineTilePyramidRegionDefinition) definition).countTiles() : 0;
            counted = true;
        }
        final int thisRun = ++run;
        final long chunk = Math.max(1, (required + STEPS - 1) / STEPS);
        OfflineManager.post(new Runnable() {
            @Override
            public void run() {
                if (deleted || OfflineRegion.this.state != STATE_ACTIVE || run != thisRun) return;
                if (required > TILE_COUNT_LIMIT) {
                    if (observer != null) {
                        observer.mapboxTileCountLimitExceeded(TILE_COUNT_LIMIT);
                    }
                    return;
                }
                completed = Math.min(required, completed + chunk);
                if (observer != null) {
                    observer.onStatusChanged(status());
                }
                if (completed < required) {
                    OfflineManager.post(this);
                }
            }
        });
    }

    private OfflineRegionStatus status() {
        return new OfflineRegionStatus(state, completed, completed * TILE_SIZE, required, counted);
    }

    public void getStatus(final OfflineRegionStatusCallback callback) {
        final OfflineRegionStatus status = status();
        OfflineManager.post(new Runnable() {
            @Override
            public void run() {
                if (deleted) {
                    callback.onError("This region has been deleted");
                } else {
                    callback.onStatus(status);
                }
            }
        });
    }

    /** Stops the download and removes the region from its manager's list. */
    public void delete(final OfflineRegionDeleteCallback callback) {
        final boolean wasThere = !deleted && manager.remove(this);
        deleted = true;
        state = STATE_INACTIVE;
        OfflineManager.post(new Runnable() {
            @Override
            public void run() {
                if (wasThere) {
                    callback.onDelete();
                } else {
                    callback.onError("This region has already been deleted");
                }
            }
        });
    }

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);

        void onError(OfflineRegionError error);

        void mapboxTileCountLimitExceeded(long limit);
    }

    public interface OfflineRegionStatusCallback {
        void onStatus(OfflineRegionStatus status);

        void onError(String error);
    }

    public interface OfflineRegionDeleteCallback {
        void onDelete();

        void onError(String error);
    }
}
