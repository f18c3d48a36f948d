/*
 * Gson model of one city from the city list. It carries the city's coordinates, and the counts of
 * routes and points shown in its row. The id, name, image and coordinates have setters, while the
 * two counts come only from JSON or a Parcel.
 */
package com.fenrano.fenrano.models.tours;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One city of the city list, with how many routes and points it has. Travels in Intents and
 * saved state, so it is Parcelable; the constructor reads fields in writeToParcel's order.
 */
public class Region implements Parcelable {

    /**
     * Android finds this field by name when it unparcels a Region; it passes the Parcel to the
     * protected constructor.
     */
    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("latitude")
    @Expose
    private double latitude;
    @SerializedName("longitude")
    @Expose
    private double longitude;
    /**
     * The JSON key uses snake case and maps onto the camel-case field; a missing key leaves it at
     * 0.
     */
    @SerializedName("route_count")
    @Expose
    private int routeCount;
    @SerializedName("point_count")
    @Expose
    private int pointCount;

    /**
     * Used by Gson, which then sets the fields by reflection, and by code that fills a Region
     * through its setters.
     */
    public Region() {
    }

    /**
     * Values come back in the order they were written, with no keys. A field added to one method
     * without the other shifts every later read, so adding or reordering means changing both
     * methods together.
     */
    protected Region(Parcel in) {
        id = in.readInt();
        name = in.readString();
        image = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        routeCount = in.readInt();
        pointCount = in.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getRouteCount() {
        return routeCount;
    }

    public int getPointCount() {
        return pointCount;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int and double widths here must match the readInt and readDouble calls in the
        // constructor.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(routeCount);
        dest.writeInt(pointCount);
    }
}
