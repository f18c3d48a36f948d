package com.fenrano.fenrano.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrano.fenrano.R;
import com.fenrano.fenrano.callbacks.LatLngCallback;
import com.fenrano.fenrano.mapping.CompassHelper;
import com.fenrano.fenrano.mapping.LocationHelper;
import com.fenrano.fenrano.mapping.MapViewController;
import com.fenrano.fenrano.model.route.RouteData;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

/**
 * Shows a tour's points on the map through MapViewController, with the distance and heading to
 * the selected point from each fix of a high-accuracy LocationHelper.
 */
public class ShowMapActivity extends AppCompatActivity implements View.OnClickListener, LatLngCallback {

    private MapView mapView;
    private MapViewController mapController;
    private CompassHelper compassHelper;
    private LocationHelper locationHelper;
    private FrameLayout moreInfoLayout;
    private FloatingActionButton fab;
    private ImageView moreInfoButton;
    private ImageView headingImage;
    private RouteData routeData;
    /**
     * The controller needs its map and points for a fix, so fixes wait here until the map is
     * ready.
     */
    private boolean mapReady;
    private LatLng lastFix;
    private boolean firstFix = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_show);

        routeData = getIntent().getParcelableExtra(getString(R.string.map_show_route_key));
        double lat = getIntent().getDoubleExtra(getString(R.string.map_show_lat_key), 0);
        double lng = getIntent().getDoubleExtra(getString(R.string.map_show_lng_key), 0);
        int zoom = getIntent().getIntExtra(getString(R.string.map_show_zoom_key), 0);

        ((TextView) findViewById(R.id.tx_title_bar)).setText(R.string.map_show_title);
        findViewById(R.id.bt_back_bar).setOnClickListener(this);
        findViewById(R.id.im_down_toolbar).setOnClickListener(this);
        moreInfoLayout = (FrameLayout) findViewById(R.id.content_info_point_more);
        moreInfoButton = (ImageView) findViewById(R.id.im_mini_info_more);
        Button detailButton = (Button) findViewById(R.id.bt_mini_info_detail);
        detailButton.setOnClickListener(this);
        headingImage = (ImageView) findViewById(R.id.im_mini_info_heading);
        fab = (FloatingActionButton) findViewById(R.id.fab_my_location);
        fab.setOnClickListener(this);

        compassHelper = new CompassHelper(this);
        compassHelper.arrowView = headingImage;
        mapController = new MapViewController(this, new LatLng(lat, lng), zoom,
                (RelativeLayout) findViewById(R.id.rl_mini_info), moreInfoButton,
                (TextView) findViewById(R.id.tx_mini_info_title), (TextView) findViewById(R.id.tx_mini_info_address),
                detailButton, headingImage, moreInfoLayout, fab, true,
                (TextView) findViewById(R.id.tx_mini_info_distance), compassHelper);

        mapView = (MapView) findViewById(R.id.map_view_tour);
        mapView.onCreate(savedInstanceState);
        // Points set before the map is ready are drawn by the controller's onMapReady; points set
        // after it are drawn at once, so either order works.
        if (hasPoints()) {
            mapController.setPoints(routeData);
        }
        mapController.attachMapView(mapView);
        // Registered after the controller's callback, so it runs once the points are drawn.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                mapReady = true;
                if (lastFix != null) {
                    onLatLngClick(lastFix);
                }
            }
        });
    }

    private boolean hasPoints() {
        return routeData != null && routeData.getPoints() != null && routeData.getPoints().size() > 0;
    }

    /**
     * Each fix goes to the controller; only the first one moves the camera to the user.
     */
    @Override
    public void onLatLngClick(LatLng latLng) {
        lastFix = latLng;
        if (mapReady && hasPoints()) {
            mapController.onUserLocationChanged(latLng, firstFix);
            firstFix = false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back_bar:
                onBackPressed();
                break;
            case R.id.im_down_toolbar:
                moreInfoLayout.setVisibility(View.GONE);
                fab.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_mini_info_detail:
                // The controller opens the more-info panel from this image's listener.
                moreInfoButton.performClick();
                break;
            case R.id.fab_my_location:
                // With my-location on, the controller measures each selected marker from the
                // user's fix, so it is turned on only together with one.
                if (lastFix != null && mapReady && hasPoints()) {
                    mapController.setUserLocationEnabled(true);
                    mapController.onUserLocationChanged(lastFix, true);
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        if (locationHelper == null) {
            locationHelper = new LocationHelper(this, true, this);
        } else {
            locationHelper.enableGPS();
        }
        // The compass stopped in onPause; the arrow still shown needs it again.
        if (headingImage.getVisibility() == View.VISIBLE) {
            compassHelper.startListening();
        }
    }

    @Override
    protected void onPause() {
        compassHelper.stopListening();
        locationHelper.disableGPS();
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
