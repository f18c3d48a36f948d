// Stand-in for the Mapbox Android SDK's OfflineTilePyramidRegionDefinition (the SDK is a renderer not
// available here): a style, a box and a zoom range, and the number of map tiles they cover.
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class OfflineTilePyramidRegionDefinition implements OfflineRegionDefinition {
    /** Highest zoom counted when maxZoom is unbounded. */
    private static final int MAX_ZOOM = 22;
    private static final double MAX_LAT = 85.05112878;

    private final String styleURL;
    private final LatLngBounds bounds;
    private final double minZoom;
    private final double maxZoom;
    private final float pixelRatio;

    public OfflineTilePyramidRegionDefinition(String styleURL, LatLngBounds bounds, double minZoom, double maxZoom, float pixelRatio) {
        this.styleURL = styleURL;
        this.bounds = bounds;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.pixelRatio = pixelRatio;
    }

    public String getStyleURL() {
        return styleURL;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public double getMinZoom() {
        return minZoom;
    }

    public double getMaxZoom() {
        return maxZoom;
    }

    public float getPixelRatio() {
        return pixelRatio;
    }

    /** Web-mercator tiles covering the bounds at each integer zoom from floor(minZoom) to ceil(maxZoom). */
    long countTiles() {
        int zMin = (int) Math.max(0, Math.floor(minZoom));
        int zMax = (int) Math.min(MAX_ZOOM, Math.ceil(maxZoom));
        long count = 0;
        for (int z = zMin; z <= zMax; z++) {
            long xs = tileX(bounds.getLonEast(), z) - tileX(bounds.getLonWest(), z) + 1;
            long ys = tileY(bounds.getLatSouth(), z) - tileY(bounds.getLatNorth(), z) + 1;
            count += xs * ys;
        }
        return count;
    }

    private static long tileX(double lon, int z) {
        long n = 1L << z;
        return clamp((long) Math.floor((lon + 180) / 360 * n), n);
    }

    private static long tileY(double lat, int z) {
        long n = 1L << z;
        double rad = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat)));
        double y = (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * n;
        return clamp((long) Math.floor(y), n);
    }

    private static long clamp(long tile, long n) {
        return Math.max(0, Math.min(n - 1, tile));
    }
}
