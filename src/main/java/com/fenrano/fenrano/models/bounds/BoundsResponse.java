/*
 * Gson model of the response that holds a tour's bounding box. Bounds and Corner are static nested
 * classes, so Gson can build them without an outer BoundsResponse. A missing "data" key gives null
 * from getData().
 */
package com.fenrano.fenrano.models.bounds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson envelope of the box around a tour's points: "data" holds the northeast and southwest
 * corners.
 */
public class BoundsResponse {

    @SerializedName("data")
    @Expose
    private Bounds data;

    public Bounds getData() {
        return data;
    }

    public static class Bounds {

        @SerializedName("northeast")
        @Expose
        private Corner northeast;
        @SerializedName("southwest")
        @Expose
        private Corner southwest;

        public Corner getNortheast() {
            return northeast;
        }

        public Corner getSouthwest() {
            return southwest;
        }
    }

    public static class Corner {

        /**
         * Primitive doubles: a corner with no "latitude" or "longitude" key reads as 0.0, not
         * null.
         */
        @SerializedName("latitude")
        @Expose
        private double latitude;
        @SerializedName("longitude")
        @Expose
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
