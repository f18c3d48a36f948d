// Stand-in for the Mapbox Android SDK's OfflineRegionStatus (the SDK is a renderer not available here): a snapshot of a download.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionStatus {
    private final int downloadState;
    private final long completedResourceCount;
    private final long completedResourceSize;
    private final long requiredResourceCount;
    private final boolean requiredResourceCountIsPrecise;

    OfflineRegionStatus(int downloadState, long completedResourceCount, long completedResourceSize,
                        long requiredResourceCount, boolean requiredResourceCountIsPrecise) {
        this.downloadState = downloadState;
        this.completedResourceCount = completedResourceCount;
        this.completedResourceSize = completedResourceSize;
        this.requiredResourceCount = requiredResourceCount;
        this.requiredResourceCountIsPrecise = requiredResourceCountIsPrecise;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public long getCompletedResourceCount() {
        return completedResourceCount;
    }

    public long getCompletedResourceSize() {
        return completedResourceSize;
    }

    /** Every resource is a tile here. */
    public long getCompletedTileCount() {
        return completedResourceCount;
    }

    public long getCompletedTileSize() {
        return completedResourceSize;
    }

    public long getRequiredResourceCount() {
        return requiredResourceCount;
    }

    /** True once the region has counted its tiles. */
    public boolean isRequiredResourceCountPrecise() {
        return requiredResourceCountIsPrecise;
    }

    /** True once the tiles are counted and all of them are done. */
    public boolean isComplete() {
        return requiredResourceCountIsPrecise && completedResourceCount >= requiredResourceCount;
    }
}
