package com.fenrano.fenrano.mapping;

import android.util.Log;

import com.fenrano.fenrano.model.cache.CachedCityRealm;
import com.fenrano.fenrano.model.cache.DownloadItem;
import com.fenrano.fenrano.model.cache.PlaceDetails;
import com.fenrano.fenrano.model.cache.RouteItem;
import com.fenrano.fenrano.model.route.InfoPoint;
import com.fenrano.fenrano.model.route.RouteData;
import com.fenrano.fenrano.models.tours.Region;
import com.fenrano.fenrano.model.detail.CityRoute;
import com.fenrano.fenrano.model.route.RouteSummary;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.List;

/**
 * Converts a downloaded tour's network models into a single CachedCityRealm tree ready for Realm.
 * The region becomes the city record, and the summary becomes a DownloadItem with its place names
 * and route points. The city route becomes a PlaceDetails attached to that item. buildRecord must
 * run before getRecord, which returns null until a build succeeds, and a failed build leaves the
 * previous record as it was. Downloads already stored under the same region id are carried into
 * the new record ahead of the new item.
 */
public class PlaceRecordBuilder {

    /**
     * The last tree that was fully built; it is replaced only at the very end of buildRecord.
     */
    private CachedCityRealm record;

    public CachedCityRealm getRecord() {
        return record;
    }

    /**
     * Builds the record.
     *
     * @param region the region
     * @param summary the summary
     * @param cityRouteRecord the city route record
     * @param dataRecord the data record
     */
    public void buildRecord(Region region,
                            RouteSummary summary,
                            CityRoute cityRouteRecord,
                            RouteData dataRecord) {

        try {
            CachedCityRealm cityRecord = new CachedCityRealm();
            // The city record copies only the region's id, coordinates, name and image; its
            // download list is filled at the end.
            cityRecord.setId(region.getId());
            cityRecord.setLatitude(region.getLatitude());
            cityRecord.setName(region.getName());
            cityRecord.setLongitude(region.getLongitude());
            cityRecord.setImage(region.getImage());

            DownloadItem downloadItemRecord = new DownloadItem();
            downloadItemRecord.setId(summary.getId());
            downloadItemRecord.setName(summary.getName());
            downloadItemRecord.setDescription(summary.getDescription());
            downloadItemRecord.setImage(summary.getImage());
            downloadItemRecord.setAudioUrl(summary.getAudioUrl());
            downloadItemRecord.setDuration(summary.getDuration());
            // Each place name is wrapped in a PreferenceValue so it can sit in a RealmList of
            // objects. A null places list gives an empty list, not null.
            RealmList<PreferenceValue> placeList = new RealmList<>();
            if (summary.getPlaces() != null) {
                for (String place : summary.getPlaces()) {
                    PreferenceValue placeRecord = new PreferenceValue();
                    placeRecord.setValue(place);
                    placeList.add(placeRecord);
                }
            }

            downloadItemRecord.setPlaces(placeList);
            downloadItemRecord.setPrice(summary.getPrice());
            downloadItemRecord.setPriceCurrency(summary.getPriceCurrency());
            downloadItemRecord.setPoints(summary.getTotalPoints());
            downloadItemRecord.setRating(summary.getRating());
            downloadItemRecord.setPaid(summary.isPurchased());
            downloadItemRecord.setLanguage(summary.getLanguage());
            downloadItemRecord.setDistance(summary.getDistance());
            downloadItemRecord.setCityId(summary.getCityId());

            RealmList<RouteItem> routeItemList = new RealmList<>();
            // Unlike places, points are not null-checked. A null list throws, the catch below logs
            // it, and record stays unchanged.
            List<InfoPoint> points = dataRecord.getPoints();
            for (InfoPoint infoPoint : points) {
                RouteItem routeRecord = new RouteItem();
                routeRecord.setTitle(infoPoint.getTitle());
                routeRecord.setId(infoPoint.getId());
                routeRecord.setAudio(infoPoint.getAudio());
                routeRecord.setImage(infoPoint.getImage());
                routeRecord.setDescription(infoPoint.getDescription());
                routeRecord.setCityId(infoPoint.getCityId());
                routeRecord.setLatitude(infoPoint.getLatitude());
                routeRecord.setLongitude(infoPoint.getLongitude());
                routeRecord.setAddress(infoPoint.getAddress());
                routeRecord.setRadius(infoPoint.getRadius());
                routeRecord.setOrderNumber(infoPoint.getOrderNumber());
                routeRecord.setType(infoPoint.getType());
                routeRecord.setText(infoPoint.getText());

                routeItemList.add(routeRecord);
            }
            downloadItemRecord.setRouteItems(routeItemList);

            PlaceDetails placeRecord = new PlaceDetails();
            // The city route fills the PlaceDetails of this one download, with its name stored as
            // the title.
            placeRecord.setId(cityRouteRecord.getId());
            placeRecord.setTitle(cityRouteRecord.getName());
            placeRecord.setDescription(cityRouteRecord.getDescription());
            placeRecord.setImage(cityRouteRecord.getImage());
            placeRecord.setRating(cityRouteRecord.getRating());
            placeRecord.setPaid(cityRouteRecord.isPurchased());
            placeRecord.setAudioUrl(cityRouteRecord.getAudioUrl());
            placeRecord.setVideoUrl(cityRouteRecord.getVideoUrl());
            placeRecord.setWebsite(cityRouteRecord.getWebsite());
            placeRecord.setPhone(cityRouteRecord.getPhone());
            placeRecord.setEmail(cityRouteRecord.getEmail());
            placeRecord.setAddress(cityRouteRecord.getAddress());
            placeRecord.setWorkingHours(cityRouteRecord.getWorkingHours());
            placeRecord.setPrice(cityRouteRecord.getPrice());
            placeRecord.setDuration(cityRouteRecord.getDuration());
            placeRecord.setCategory(cityRouteRecord.getCategory());
            placeRecord.setDistance(cityRouteRecord.getDistance());
            placeRecord.setShortDescription(cityRouteRecord.getShortDescription());
            placeRecord.setLanguage(cityRouteRecord.getLanguage());
            placeRecord.setUpdatedAt(cityRouteRecord.getUpdatedAt());
            placeRecord.setCityName(cityRouteRecord.getCityName());
            downloadItemRecord.setPlaceDetails(placeRecord);

            RealmList<DownloadItem> downloadList = new RealmList<>();

            // savedCity holds the record already stored under this region id, or null
            // if there is none.
            CachedCityRealm savedCity = Realm.getDefaultInstance()
                                    .where(CachedCityRealm.class)
                                        .equalTo("id", region.getId())
                                            .findFirst();
            if (savedCity != null) {
                RealmList<DownloadItem> savedDownloads = savedCity.getDownloads();
                // No check for duplicates is made. A region already holding downloads A and B
                // gives the list A, B and then the new item, even if that item repeats one of
                // them.
                for (DownloadItem savedDownload : savedDownloads) {
                    downloadList.add(savedDownload);
                }
            }
            downloadList.add(downloadItemRecord);
            cityRecord.setDownloads(downloadList);
            record = cityRecord;
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(),e.getMessage());
        }
    }
}
