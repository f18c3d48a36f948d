/*
 * Keeps one point of a downloaded tour in Realm, with the same thirteen fields that InfoPoint
 * reads from the API. Realm stores the plain getters and setters as they are, and
 * InfoPoint(RouteItem) copies each field across one for one. That copy is how a saved point
 * reaches the screens that take an InfoPoint. Because of this, a field added here has to be added
 * to InfoPoint and to its copying constructor as well.
 */
package com.fenrano.fenrano.model.cache;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One point of a downloaded tour.
 */
public class RouteItem extends RealmObject {
    /**
     * Primary key: copyToRealmOrUpdate with an id that is already stored replaces that point
     * instead of adding a second row with the same id.
     */
    @PrimaryKey
    private long id;
    private String title;
    private String audio;
    private String image;
    private String description;
    /**
     * An int, like InfoPoint's city_id, so the copy into InfoPoint needs no conversion.
     */
    private int cityId;
    private double latitude;
    private double longitude;
    private String address;
    private int radius;
    /**
     * Copied unchanged into InfoPoint.orderNumber; this class does nothing with it itself.
     */
    private int orderNumber;
    private String type;
    private String text;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
