/*
 * Realm model of a city kept offline: id, name, coordinates, image and a list of DownloadItem
 * rows. Its plain getters and setters are backed by Realm's proxy once the object is managed.
 */
package com.fenrano.fenrano.model.cache;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A city kept for offline use, with the tours downloaded in it.
 */
public class CachedCityRealm extends RealmObject {
    /**
     * Unique per stored city; inserting an id that is already stored fails unless it goes through
     * an or-update call.
     */
    @PrimaryKey
    private int id;
    private String name;
    private double latitude;
    private double longitude;
    private String image;
    /**
     * Holds links to DownloadItem rows, not copies; removing an entry from this list leaves the
     * row itself stored.
     */
    private RealmList<DownloadItem> downloads;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public RealmList<DownloadItem> getDownloads() {
        return downloads;
    }

    public void setDownloads(RealmList<DownloadItem> downloads) {
        this.downloads = downloads;
    }
}
