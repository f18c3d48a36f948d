/*
 * Gson wrapper whose "data" key holds one CityRoute; getData returns null when that key is
 * missing.
 */
package com.fenrano.fenrano.model.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DetailResponse {

    @SerializedName("data")
    @Expose
    private CityRoute data;

    public CityRoute getData() {
        return data;
    }

    public void setData(CityRoute data) {
        this.data = data;
    }
}
