/*
 * Gson model of a route as shown in lists; it also implements Parcelable so it can travel inside a
 * RouteList between Android components. A Parcel carries no field names, so writeToParcel and the
 * Parcel constructor must handle every field in the same order and with the same types, and any
 * mismatch shifts every later read. The two nullable lists, languages and places, are each
 * preceded by a presence byte so that null survives the round trip, and the purchased flag travels
 * as a byte. CREATOR is the entry point Android uses to rebuild single instances and arrays.
 */
package com.fenrano.fenrano.model.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RouteSummary implements Parcelable {

    public static final Creator<RouteSummary> CREATOR = new Creator<RouteSummary>() {
        @Override
        public RouteSummary createFromParcel(Parcel in) {
            return new RouteSummary(in);
        }

        @Override
        public RouteSummary[] newArray(int size) {
            return new RouteSummary[size];
        }
    };
    /**
     * A primitive long, so a missing "id" reads as 0, unlike the boxed Integer id in CityRoute.
     */
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * Null until Gson sets it; the parcel code keeps null apart from an empty list.
     */
    @SerializedName("languages")
    @Expose
    private List<String> languages = null;
    @SerializedName("rating")
    @Expose
    private String rating;
    @SerializedName("duration")
    @Expose
    private String duration;
    /**
     * Held as text, unlike the double distance in CityRoute; a missing key leaves it null.
     */
    @SerializedName("distance")
    @Expose
    private String distance;

    @SerializedName("total_points")
    @Expose
    private String totalPoints;
    @SerializedName("badge")
    @Expose
    private String badge;

    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("price_currency")
    @Expose
    private String priceCurrency;

    /**
     * Primitive, so a missing key gives 0.0; it also has a setter, so callers may replace the
     * parsed value.
     */
    @SerializedName("user_distance")
    @Expose
    private double userDistance;

    @SerializedName("is_purchased")
    @Expose
    private boolean isPurchased;

    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("language")
    @Expose
    private String language;
    /**
     * Primitive int, so a response without "city_id" yields 0.
     */
    @SerializedName("city_id")
    @Expose
    private int cityId;
    @SerializedName("audio_url")
    @Expose
    private String audioUrl;
    @SerializedName("places")
    @Expose
    private List<String> places = null;

    /**
     * Gson uses this no-arg constructor when it is present, and the fields keep their initial
     * values until parsed keys overwrite them.
     */
    public RouteSummary() {
    }
    /**
     * Reads the layout written by writeToParcel: id, name, image, a presence byte plus a list,
     * seven strings, userDistance, then description, language, cityId, audioUrl, places (a
     * presence byte plus a list) and the purchased flag.
     */
    protected RouteSummary(Parcel in) {
        id = in.readLong();
        name = in.readString();
        image = in.readString();
        // A byte of 0x01 means a list follows; any other byte, including the 0x00 that
        // writeToParcel writes for null, restores null.
        if (in.readByte() == 0x01) {
            languages = new ArrayList<>();
            // The elements are strings, which readList restores without any Parcelable CREATOR, so
            // the String class loader is enough.
            in.readList(languages, String.class.getClassLoader());
        } else {
            languages = null;
        }
        rating = in.readString();
        duration = in.readString();
        distance = in.readString();
        totalPoints = in.readString();
        badge = in.readString();
        price = in.readString();
        priceCurrency = in.readString();
        userDistance = in.readDouble();
        description = in.readString();
        language = in.readString();
        cityId = in.readInt();
        audioUrl = in.readString();
        if (in.readByte() == 0x01) {
            places = new ArrayList<>();
            in.readList(places, String.class.getClassLoader());
        } else {
            places = null;
        }
        // The last byte written is the flag: 0x01 reads as true and anything else as false.
        isPurchased = in.readByte() == 0x01;
    }



    public long getId() {
        return id;
    }

    public void setUserDistance(double userDistance) {
        this.userDistance = userDistance;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPurchased(boolean purchased) {
        isPurchased = purchased;
    }

    public String getName() {
        return name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getRating() {
        return rating;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setTotalPoints(String totalPoints) {
        this.totalPoints = totalPoints;
    }

    public String getDistance() {
        return distance;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getTotalPoints() {
        return totalPoints;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBadge() {
        return badge;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public double getUserDistance() {
        return userDistance;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public List<String> getPlaces() {
        return places;
    }

    public void setPlaces(List<String> places) {
        this.places = places;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor, so a new field must go
        // in the same spot in both; for example, a new string written after audioUrl must also be
        // read after audioUrl.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(image);
        if (languages == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(languages);
        }
        dest.writeString(rating);
        dest.writeString(duration);
        dest.writeString(distance);
        dest.writeString(totalPoints);
        dest.writeString(badge);
        dest.writeString(price);
        dest.writeString(priceCurrency);
        // Written as a double and read with readDouble; its neighbours are strings, so changing
        // its type on one side only would misalign every later value.
        dest.writeDouble(userDistance);
        dest.writeString(description);
        dest.writeString(language);
        dest.writeInt(cityId);
        dest.writeString(audioUrl);
        // Uses the same presence-byte scheme as languages, so a null places list comes back null
        // rather than empty.
        if (places == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(places);
        }
        // Encodes the flag as 0x01 or 0x00 and writes it last, matching the last read in the
        // Parcel constructor.
        dest.writeByte((byte) (isPurchased ? 0x01 : 0x00));
    }
}
