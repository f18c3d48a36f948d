/*
 * Realm model of a downloaded tour's detail page: contact data, media urls, price, hours,
 * category, distance and city name, stored as one object that DownloadItem links to. Every field
 * goes through plain getters and setters. On a managed object, each setter must run inside a write
 * transaction, because Realm rejects writes outside one.
 */
package com.fenrano.fenrano.model.cache;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The detail of a downloaded tour.
 */
public class PlaceDetails extends RealmObject {
    /**
     * A boxed Integer key, unlike the primitive keys of DownloadItem and CachedCityRealm, so a
     * detail can be stored with a null id; because the key stays unique, at most one such object
     * can exist.
     */
    @PrimaryKey
    private Integer id;
    private String title;
    private String description;
    private String image;
    private String rating;
    private boolean paid;
    private String audioUrl;
    private String videoUrl;
    private String website;
    private String phone;
    private String email;
    private String address;
    /**
     * Free text, like price and duration; nothing here parses them.
     */
    private String workingHours;
    private String price;
    private String duration;
    private String category;
    /**
     * The only numeric measure here. distance on DownloadItem is a String, so copying between the
     * two needs a conversion.
     */
    private double distance;
    private String shortDescription;
    private String language;
    /**
     * A String rather than a date type, so ordering by it orders by text.
     */
    private String updatedAt;
    /**
     * Stored on the detail itself rather than reached through CachedCityRealm, which has its own
     * name field.
     */
    private String cityName;

    public Integer getId() {
        return id;
    }

    /**
     * Realm refuses to change the key of an object that is already stored, so set it before the
     * object is added.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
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
