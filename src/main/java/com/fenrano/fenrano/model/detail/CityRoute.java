/*
 * Gson model of one route's detail. It maps snake_case JSON keys such as total_points or
 * working_hours onto camelCase fields through @SerializedName, and @Expose marks each field for a
 * Gson built to honour that annotation. Numbers that arrive as text, such as rating, votes,
 * duration and price, are kept as strings, while distances and coordinates are doubles and zoom is
 * an int. The class holds data only: getters and setters read and write the fields directly, with
 * no checks or conversion. DetailResponse wraps one instance under its "data" key.
 */
package com.fenrano.fenrano.model.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CityRoute {

    /**
     * Boxed, so a response without an "id" key leaves it null rather than 0, and unboxing getId()
     * into an int would then throw.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("image")
    @Expose
    private String image;

    /**
     * Kept as the received text, so any numeric use must parse it first; for example "4.5" has to
     * become a number before it can be compared.
     */
    @SerializedName("rating")
    @Expose
    private String rating;
    @SerializedName("votes")
    @Expose
    private String votes;
    @SerializedName("duration")
    @Expose
    private String duration;

    /**
     * A double here, whereas RouteSummary keeps its distance as a string; a missing key leaves
     * 0.0.
     */
    @SerializedName("distance")
    @Expose
    private double distance;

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
     * Boxed, so it has three states: true, false, or null when the key is absent.
     */
    @SerializedName("is_gift")
    @Expose
    private Boolean isGift;
    @SerializedName("gift_text")
    @Expose
    private String giftText;
    /**
     * The gift photos are five separate fields rather than a list, and each is null when its key
     * is missing; a sixth photo would need a new field, getter and setter.
     */
    @SerializedName("gift_photo")
    @Expose
    private String giftPhoto;
    @SerializedName("gift_photo2")
    @Expose
    private String giftPhoto2;
    @SerializedName("gift_photo3")
    @Expose
    private String giftPhoto3;
    @SerializedName("gift_photo4")
    @Expose
    private String giftPhoto4;
    @SerializedName("gift_photo5")
    @Expose
    private String giftPhoto5;

    /**
     * Parsed from the response but also settable, so a caller may overwrite it after parsing.
     */
    @SerializedName("user_distance")
    @Expose
    private double userDistance;

    /**
     * Primitive flags default to false when their key is absent, so a missing key reads the same
     * as an explicit false.
     */
    @SerializedName("is_purchased")
    @Expose
    private boolean isPurchased;

    @SerializedName("can_add_review")
    @Expose
    private boolean canAddReview;

    /**
     * lat, lng and zoom have no setters, so their values come only from the parsed JSON; absent
     * keys leave 0.0, 0.0 and 0.
     */
    @Expose
    @SerializedName("lat")
    private double lat;
    @Expose
    @SerializedName("lng")
    private double lng;
    @Expose
    @SerializedName("zoom")
    private int zoom;

    @SerializedName("audio_url")
    @Expose
    private String audioUrl;
    @SerializedName("video_url")
    @Expose
    private String videoUrl;
    @SerializedName("website")
    @Expose
    private String website;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("working_hours")
    @Expose
    private String workingHours;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("short_description")
    @Expose
    private String shortDescription;
    @SerializedName("language")
    @Expose
    private String language;
    /**
     * Kept as the raw string; no date parsing happens here.
     */
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    @SerializedName("city_name")
    @Expose
    private String cityName;

    public int getZoom() {
        return zoom;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Takes a Boolean, so passing null restores the unknown state that getIsGift then returns.
     */
    public void setGift(Boolean gift) {
        isGift = gift;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPurchased(boolean purchased) {
        isPurchased = purchased;
    }

    public double getLat() {
        return lat;
    }

    public void setUserDistance(double userDistance) {
        this.userDistance = userDistance;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getLng() {
        return lng;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getId() {
        return id;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getName() {
        return name;
    }

    public void setVotes(String votes) {
        this.votes = votes;
    }

    public String getDescription() {
        return description;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getImage() {
        return image;
    }

    public void setTotalPoints(String totalPoints) {
        this.totalPoints = totalPoints;
    }

    public String getRating() {
        return rating;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getVotes() {
        return votes;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDuration() {
        return duration;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public double getDistance() {
        return distance;
    }

    public void setGiftText(String giftText) {
        this.giftText = giftText;
    }

    public String getTotalPoints() {
        return totalPoints;
    }

    public void setGiftPhoto(String giftPhoto) {
        this.giftPhoto = giftPhoto;
    }

    public String getBadge() {
        return badge;
    }

    public void setGiftPhoto2(String giftPhoto2) {
        this.giftPhoto2 = giftPhoto2;
    }

    public String getPrice() {
        return price;
    }

    public void setGiftPhoto3(String giftPhoto3) {
        this.giftPhoto3 = giftPhoto3;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setGiftPhoto4(String giftPhoto4) {
        this.giftPhoto4 = giftPhoto4;
    }

    /**
     * May return null, so a condition such as if (route.getIsGift()) throws when the key was
     * absent.
     */
    public Boolean getIsGift() {
        return isGift;
    }

    public void setGiftPhoto5(String giftPhoto5) {
        this.giftPhoto5 = giftPhoto5;
    }

    public String getGiftText() {
        return giftText;
    }

    public String getGiftPhoto() {
        return giftPhoto;
    }

    public String getGiftPhoto2() {
        return giftPhoto2;
    }

    public String getGiftPhoto3() {
        return giftPhoto3;
    }

    public String getGiftPhoto4() {
        return giftPhoto4;
    }

    public String getGiftPhoto5() {
        return giftPhoto5;
    }

    public double getUserDistance() {
        return userDistance;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    /**
     * Read-only like the coordinates: no setter exists, so the value comes only from
     * deserialization.
     */
    public boolean canAddReview() {
        return canAddReview;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWorkingHours() {
        return workingHours;
    }

    public void setWorkingHours(String workingHours) {
        this.workingHours = workingHours;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
