package com.fenrano.fenrano.model.review;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson target for the "extra" object of a ReviewsEnvelope.
 */
public class Rating {

    @SerializedName("rating")
    @Expose
    private float rating;

    /**
     * Returns 0 when the JSON has no "rating" key, since a float field defaults to zero.
     */
    public float getRating() {
        return rating;
    }
}
