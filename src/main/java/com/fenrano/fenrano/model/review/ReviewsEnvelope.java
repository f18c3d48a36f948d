/*
 * Gson envelope that pairs a "data" list of Review entries with an "extra" Rating; each stays null
 * when its key is absent.
 */
package com.fenrano.fenrano.model.review;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReviewsEnvelope {

    @SerializedName("data")
    @Expose
    private List<Review> data = null;

    @SerializedName("extra")
    @Expose
    private Rating extra;

    public List<Review> getData() {
        return data;
    }
    public Rating getExtra() {
        return extra;
    }
}
