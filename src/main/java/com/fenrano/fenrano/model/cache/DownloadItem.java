/*
 * Realm model of one downloaded tour, keyed by its long id. It holds text fields for the listing,
 * a RealmList of PreferenceValue, a RealmList of RouteItem and one linked PlaceDetails.
 * DownloadedToursFragment reads the name and id to pair each row with an offline map region, and
 * deletes rows by id.
 */
package com.fenrano.fenrano.model.cache;

import com.fenrano.fenrano.mapping.PreferenceValue;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One downloaded tour: its summary, its points and its detail.
 */
public class DownloadItem extends RealmObject {
    /**
     * Unique per stored tour. DownloadedToursFragment finds tours with equalTo on "id", so
     * renaming this field breaks that query string.
     */
    @PrimaryKey
    private long id;
    /**
     * Compared exactly with a region's metadata name; any difference leaves the tour unmatched by
     * name, so it falls back to its id or to a spare region.
     */
    private String name;
    private String description;
    private String image;
    private String audioUrl;
    /**
     * Price, rating, duration and distance are stored as strings, so queries compare them as text,
     * not as numbers.
     */
    private String duration;
    private RealmList<PreferenceValue> places;
    private String price;
    private String priceCurrency;
    private String rating;
    private boolean paid;
    private String language;
    private String distance;
    private int cityId;
    /**
     * Stored as a single string, unlike the route items, which are linked objects.
     */
    private String points;
    private RealmList<RouteItem> routeItems;
    /**
     * A link: deleting this tour with deleteFromRealm, as DownloadedToursFragment does, leaves the
     * linked PlaceDetails and the list entries stored.
     */
    private PlaceDetails placeDetails;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public RealmList<PreferenceValue> getPlaces() {
        return places;
    }

    public void setPlaces(RealmList<PreferenceValue> places) {
        this.places = places;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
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

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public RealmList<RouteItem> getRouteItems() {
        return routeItems;
    }

    public void setRouteItems(RealmList<RouteItem> routeItems) {
        this.routeItems = routeItems;
    }

    public PlaceDetails getPlaceDetails() {
        return placeDetails;
    }

    public void setPlaceDetails(PlaceDetails placeDetails) {
        this.placeDetails = placeDetails;
    }
}
