/*
 * Holds the "data" list of RouteSummary entries, filled by Gson and passed between Android
 * components as a Parcelable. writeToParcel writes a presence byte, either 0x01 followed by the
 * list or 0x00 alone for null. The Parcel constructor reads that byte to restore either a fresh
 * ArrayList or null, so a null list comes back null rather than empty.
 */
package com.fenrano.fenrano.model.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RouteList implements Parcelable {

    public static final Creator<RouteList> CREATOR = new Creator<RouteList>() {
        @Override
        public RouteList createFromParcel(Parcel in) {
            return new RouteList(in);
        }

        @Override
        public RouteList[] newArray(int size) {
            return new RouteList[size];
        }
    };
    @SerializedName("data")
    @Expose
    private List<RouteSummary> items = null;

    public RouteList() {
    }

    protected RouteList(Parcel in) {
        if (in.readByte() == 0x01) {
            items = new ArrayList<>();
            // RouteSummary's class loader lets readList find that class and rebuild each element
            // through its CREATOR.
            in.readList(items, RouteSummary.class.getClassLoader());
        } else {
            items = null;
        }
    }

    public List<RouteSummary> getItems() {
        return items;
    }

    public void setItems(List<RouteSummary> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (items == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(items);
        }
    }
}
