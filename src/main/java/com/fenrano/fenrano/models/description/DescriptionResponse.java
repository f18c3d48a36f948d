/*
 * Gson model. getData().getDescription() is null when "description" is missing, and getData() is
 * null when "data" is.
 */
package com.fenrano.fenrano.models.description;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson envelope of the project description: {"data": {"description": "..."}}.
 */
public class DescriptionResponse {

    @SerializedName("data")
    @Expose
    private Description data;

    public Description getData() {
        return data;
    }

    public static class Description {

        @SerializedName("description")
        @Expose
        private String description;

        public String getDescription() {
            return description;
        }
    }
}
