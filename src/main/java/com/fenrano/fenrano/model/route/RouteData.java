package com.fenrano.fenrano.model.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson envelope whose "data" array holds a tour's points in route order; Parcelable so the map
 * screen can be handed them.
 */
public class RouteData implements Parcelable {

    public static final Creator<RouteData> CREATOR = new Creator<RouteData>() {
        @Override
        public RouteData createFromParcel(Parcel in) {
            return new RouteData(in);
        }

        @Override
        public RouteData[] newArray(int size) {
            return new RouteData[size];
        }
    };
    @SerializedName("data")
    @Expose
    private List<InfoPoint> points = null;

    public RouteData() {
    }

    /**
     * A leading byte of 0x01 means a list follows, so null and empty stay distinct.
     */
    protected RouteData(Parcel in) {
        if (in.readByte() == 0x01) {
            points = new ArrayList<>();
            in.readList(points, InfoPoint.class.getClassLoader());
        } else {
            points = null;
        }
    }

    public List<InfoPoint> getPoints() {
        return points;
    }

    public void setPoints(List<InfoPoint> points) {
        this.points = points;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (points == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(points);
        }
    }
}
