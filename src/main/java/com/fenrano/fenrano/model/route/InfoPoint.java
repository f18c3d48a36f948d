/*
 * Carries one route point to the screens, and it is built in three ways. Gson fills it from API
 * JSON through the @SerializedName keys. The RouteItem constructor copies a point that was saved
 * for offline use. The Parcel constructor rebuilds it on the far side of a Bundle from what
 * writeToParcel wrote. There are getters and no setters, so once a point is built its fields don't
 * change through its public methods.
 */
package com.fenrano.fenrano.model.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrano.fenrano.model.cache.RouteItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One point of a tour's route. Handed to the point detail fragment in a Bundle, so it is
 * Parcelable; the constructor reads fields in writeToParcel's order.
 */
public class InfoPoint implements Parcelable {

    /**
     * Android finds this static field by its name when it unparcels an InfoPoint; createFromParcel
     * just hands the Parcel to the protected constructor.
     */
    public static final Creator<InfoPoint> CREATOR = new Creator<InfoPoint>() {
        @Override
        public InfoPoint createFromParcel(Parcel in) {
            return new InfoPoint(in);
        }

        @Override
        public InfoPoint[] newArray(int size) {
            // Gives a typed array of the requested size, with every slot null.
            return new InfoPoint[size];
        }
    };
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("audio")
    @Expose
    private String audio;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("city_id")
    @Expose
    private int cityId;
    @SerializedName("latitude")
    @Expose
    private double latitude;
    @SerializedName("longitude")
    @Expose
    private double longitude;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("radius")
    @Expose
    private int radius;
    @SerializedName("order_number")
    @Expose
    private int orderNumber;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("text")
    @Expose
    private String text;

    /**
     * Gson builds through this no-argument constructor and then sets the fields by reflection.
     */
    public InfoPoint() {
    }

    /** A point of a downloaded tour, field for field. */
    public InfoPoint(RouteItem item) {
        id = item.getId();
        title = item.getTitle();
        audio = item.getAudio();
        image = item.getImage();
        description = item.getDescription();
        cityId = item.getCityId();
        latitude = item.getLatitude();
        longitude = item.getLongitude();
        address = item.getAddress();
        radius = item.getRadius();
        orderNumber = item.getOrderNumber();
        type = item.getType();
        text = item.getText();
    }

    /**
     * A Parcel holds values with no keys, so each read takes the next bytes in sequence. A new
     * field needs a write and a read at the same position in both methods. Otherwise every later
     * field reads the wrong bytes, for example a double read where an int was written.
     */
    protected InfoPoint(Parcel in) {
        id = in.readLong();
        // Parcel.readString gives back null for a string that was written as null, so a point with
        // no title still survives the trip.
        title = in.readString();
        audio = in.readString();
        image = in.readString();
        description = in.readString();
        cityId = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        address = in.readString();
        radius = in.readInt();
        orderNumber = in.readInt();
        type = in.readString();
        text = in.readString();
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAudio() {
        return audio;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public int getCityId() {
        return cityId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public int getRadius() {
        return radius;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must use the same width as its read: id is written as a long to match
        // readLong.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(audio);
        dest.writeString(image);
        dest.writeString(description);
        dest.writeInt(cityId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(address);
        dest.writeInt(radius);
        dest.writeInt(orderNumber);
        dest.writeString(type);
        dest.writeString(text);
    }
}
