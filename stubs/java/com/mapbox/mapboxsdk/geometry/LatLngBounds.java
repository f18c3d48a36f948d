// Stand-in for the Mapbox Android SDK's LatLngBounds (the SDK is a renderer not available here): a lat/lng box.
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {
    private final double latNorth, lonEast, latSouth, lonWest;

    LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    public double getLatNorth() {
        return latNorth;
    }

    public double getLatSouth() {
        return latSouth;
    }

    public double getLonEast() {
        return lonEast;
    }

    public double getLonWest() {
        return lonWest;
    }

    public LatLng getNorthEast() {
        return new LatLng(latNorth, lonEast);
    }

    public LatLng getSouthWest() {
        return new LatLng(latSouth, lonWest);
    }

    /** Builds the smallest box holding every included point. */
    public static final class Builder {
        private double north = Double.NaN, east, south, west;

        public Builder include(LatLng point) {
            if (Double.isNaN(north)) {
                north = south = point.getLatitude();
                east = west = point.getLongitude();
            } else {
                north = Math.max(north, point.getLatitude());
                south = Math.min(south, point.getLatitude());
                east = Math.max(east, point.getLongitude());
                west = Math.min(west, point.getLongitude());
            }
            return this;
        }

        public LatLngBounds build() {
            // This stub builds a box from a single point and throws IllegalStateException only
            // when no point was included, unlike the Mapbox SDK, which throws
            // InvalidLatLngBoundsException when fewer than two points were included.
            if (Double.isNaN(north)) {
                throw new IllegalStateException("Cannot build a LatLngBounds with no points");
            }
            return new LatLngBounds(north, east, south, west);
        }
    }
}
