package com.fenrano.fenrano.model.country;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson envelope whose "data" array holds the countries.
 */
public class CountriesResponse {

    @SerializedName("data")
    @Expose
    private List<Country> data = null;

    public List<Country> getData() {
        return data;
    }
}
