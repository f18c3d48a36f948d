package com.fenrano.fenrano.models.tours;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson envelope whose "data" array holds the cities; Parcelable so the list survives in saved
 * state.
 */
public class ToursResponse implements Parcelable {

    public static final Creator<ToursResponse> CREATOR = new Creator<ToursResponse>() {
        @Override
        public ToursResponse createFromParcel(Parcel in) {
            return new ToursResponse(in);
        }

        @Override
        public ToursResponse[] newArray(int size) {
            return new ToursResponse[size];
        }
    };
    @SerializedName("data")
    @Expose
    private List<Region> data = null;

    public ToursResponse() {
    }

    /**
     * A leading byte of 0x01 means a list follows, so null and empty stay distinct.
     */
    protected ToursResponse(Parcel in) {
        if (in.readByte() == 0x01) {
            data = new ArrayList<>();
            in.readList(data, Region.class.getClassLoader());
        } else {
            data = null;
        }
    }

    public List<Region> getData() {
        return data;
    }

    public void setData(List<Region> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (data == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(data);
        }
    }
}
