/*
 * Gson reads these fields by reflection from the JSON keys named in @SerializedName, and there are
 * no setters, so a Review is only ever filled from a response.
 */
package com.fenrano.fenrano.model.review;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One user review of a tour; date is in epoch seconds.
 */
public class Review {

    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("comment")
    @Expose
    private String comment;
    @SerializedName("date")
    @Expose
    private long date;
    /**
     * A float; a missing "rating" key leaves it at 0.0.
     */
    @SerializedName("rating")
    @Expose
    private float rating;

    public String getUserName() {
        return userName;
    }

    public String getComment() {
        return comment;
    }

    public long getDate() {
        return date;
    }

    public float getRating() {
        return rating;
    }
}
