/*
 * Drives a Mapbox map screen for a route. It draws numbered markers for the points, paints the
 * selected one blue, slides a mini info panel in and out, can load a detail fragment, and shows
 * distance and a compass heading arrow toward the selected point. The caller builds it with its
 * views and then calls attachMapView; when the map is ready it sets the zoom and either centres on
 * targetLocation or draws points already given through setPoints. selectMarker is the shared path
 * for the automatic first selection and for marker taps. Both it and onUserLocationChanged decide
 * from the formatted distance whether the heading arrow is shown.
 */
package com.fenrano.fenrano.mapping;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.fenrano.fenrano.R;
import com.fenrano.fenrano.activity.ShowMapActivity;
import com.fenrano.fenrano.fragment.InfoPointMoreFragment;
import com.fenrano.fenrano.model.route.InfoPoint;
import com.fenrano.fenrano.model.route.RouteData;
import com.mapbox.services.api.utils.turf.TurfMeasurement;
import com.mapbox.services.commons.models.Position;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MapViewController {
    private MapView mapView;
    private LatLng targetLocation;
    private MapboxMap mapboxMap;
    private Context context;
    /**
     * Starting camera zoom; the map-ready callback replaces any value below 11 with 13.
     */
    private int zoom;
    private CompassHelper compassView;
    /**
     * Set at once by setMiniInfoVisible, even while the hide animation is still running; map
     * clicks act only while it is true.
     */
    private boolean miniInfoVisible;
    private boolean moreInfoShown;
    /**
     * Tracks whether the heading arrow is shown, so onUserLocationChanged turns it on only once
     * instead of restarting the compass on every fix.
     */
    private boolean infoVisible;
    private RelativeLayout miniInfoLayout;
    private FrameLayout moreInfoLayout;
    private boolean detailEnabled;
    /**
     * Index of the selected point, used both for pointList.getPoints() and for
     * mapboxMap.getMarkers(). This works because markers are added in point order with ids 0 to
     * n-1. It starts at 0, so the first selection first redraws marker 0 in red.
     */
    private Long selectedMarkerId = 0L;
    private TextView addressText;
    private ImageView markerImage;
    private TextView markerNumberText;
    private FloatingActionButton fab;
    private TextView distanceText;
    private IconFactory iconFactory;
    /**
     * One inflated marker layout reused as a template: its number and image are set and then it is
     * rendered to a bitmap for each icon. The text and image must therefore be set right before
     * each render.
     */
    private View markerView;
    private ImageView headingImage;
    private LatLng userLocation;
    private boolean locked;
    /**
     * Route points; null until setPoints. When it is still null as the map becomes ready, the
     * camera goes to targetLocation instead.
     */
    private RouteData pointList;
    private ImageView moreInfoButton;
    private TextView titleText;
    private Button detailButton;


    /**
     * Only stores the views and settings; nothing touches the map until attachMapView.
     */
    public MapViewController(Context context, LatLng targetLocation, int zoom, RelativeLayout miniInfoLayout, ImageView moreInfoButton,
                             TextView titleText, TextView addressText, Button detailButton,
                             ImageView headingImage,
                             FrameLayout moreInfoLayout, FloatingActionButton fab, boolean detailEnabled, TextView distanceText, CompassHelper compassView) {
        this.context = context;
        this.targetLocation = targetLocation;
        this.zoom = zoom;
        this.miniInfoLayout = miniInfoLayout;
        this.moreInfoButton = moreInfoButton;
        this.titleText = titleText;
        this.addressText = addressText;
        this.detailButton = detailButton;
        this.headingImage = headingImage;
        this.moreInfoLayout = moreInfoLayout;
        this.fab = fab;
        this.detailEnabled = detailEnabled;
        this.distanceText = distanceText;
        this.compassView = compassView;
    }

    /**
     * The map loads asynchronously, so mapboxMap stays null until the callback runs, and
     * addPointsToMap and setUserLocationEnabled do nothing before then.
     */
    public void attachMapView(MapView mapView) {
        this.mapView = mapView;

        mapView.getMapAsync(onMapReadyCallback);
    }

    private OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(MapboxMap mapboxMap) {
            Log.d("onMapReadyCallback", "start");
            try {
                mapboxMap.getUiSettings().setCompassGravity(Gravity.LEFT);
                mapboxMap.getUiSettings().setCompassMargins(dpToPx(16), dpToPx(16), 0, 0);
                mapboxMap.getMyLocationViewSettings().setForegroundTintColor(context.getResources().getColor(R.color.colorToolbarNavig));

                // Stored before addPointsToMap runs, because that method returns early while
                // mapboxMap is null.
                MapViewController.this.mapboxMap = mapboxMap;

                // For example, zoom 8 becomes 13, while zoom 12 is kept.
                if (zoom < 11) {
                    zoom = 13;
                }
                Log.d(getClass().getSimpleName(), "zoom: " + zoom);
                CameraPosition position = new CameraPosition.Builder()
                        .zoom(zoom)
                        .build();

                // Sets only the zoom; the target is applied afterwards by easeCamera or by the
                // animateCamera call in addPointsToMap.
                mapboxMap.setCameraPosition(position);

                // If setPoints ran earlier, its addPointsToMap call did nothing because there was
                // no map yet, so the markers are drawn here.
                if (pointList == null) {

                    mapboxMap.easeCamera(CameraUpdateFactory.newLatLng(targetLocation));
                } else {
                    addPointsToMap();
                }
                mapboxMap.setOnMapClickListener(mapClickListener);
                mapboxMap.setOnMarkerClickListener(markerClickListener);
            } catch (Exception e) {
                // A failure anywhere in setup is reported to Firebase crash reporting, and the
                // click listeners below may then stay unset.
                FirebaseCrash.report(e);
            }
        }
    };

    /**
     * Multiplies by the screen density and truncates; for example, 16 dp at density 2.625 gives 42
     * px.
     */
    private int dpToPx(int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    private MapboxMap.OnMapClickListener mapClickListener = new MapboxMap.OnMapClickListener() {
        @Override
        public void onMapClick(@NonNull LatLng point) {

            // A tap on the map while the panel is open closes it, redraws the selected marker red
            // with its 1-based number, and stops the compass. selectedMarkerId is kept, so the
            // next selectMarker redraws that marker red again.
            if (miniInfoVisible) {
                setMiniInfoVisible(false);
                markerImage.setImageResource(R.drawable.ic_24x30_pointer_red);
                markerNumberText.setText(String.valueOf(selectedMarkerId + 1));
                Marker marker = mapboxMap.getMarkers().get(selectedMarkerId.intValue());
                marker.setIcon(iconFactory.fromBitmap(BitmapUtils.createFromView(markerView)));

                compassView.stopListening();
            }

        }
    };

    private MapboxMap.OnMarkerClickListener markerClickListener = new MapboxMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(@NonNull Marker marker) {
            Log.d("onMarkerClick", "idMarker: " + String.valueOf(selectedMarkerId));
            Log.d("onMarkerClick", "marker id: " + marker.getId());

            selectMarker(marker);


            // Returning false does not mark the tap as consumed, so the map's default marker
            // handling still runs.
            return false;
        }
    };

    /**
     * Renders one icon per point from the template view, numbered from 1 and drawn with the red
     * pointer. It adds all markers in one call, animates to the first point and selects marker 0.
     * Because it reads get(0), the point list must not be empty.
     */
    private void addPointsToMap() {
        if (mapboxMap != null) {


            iconFactory = IconFactory.getInstance(context);


            LayoutInflater inflater = LayoutInflater.from(context);
            markerView = inflater.inflate(R.layout.marker, null);
            // Gives the template a fixed 24 by 30 size before any bitmap is rendered from it.
            markerView.setLayoutParams(new ViewGroup.LayoutParams(24, 30));

            markerNumberText = (TextView) markerView.findViewById(R.id.tx_marker_number);
            markerImage = (ImageView) markerView.findViewById(R.id.im_marker);


            if (pointList != null) {
                int i = 0;
                List<MarkerOptions> markerOptionsList = new ArrayList<>();
                for (InfoPoint infoPoint : pointList.getPoints()) {
                    i++;
                    markerNumberText.setText(String.valueOf(i));
                    markerImage.setImageResource(R.drawable.ic_24x30_pointer_red);
                    Icon icon = iconFactory.fromBitmap(BitmapUtils.createFromView(markerView));

                    MarkerOptions markerOptions = new MarkerOptions()
                            .setIcon(icon)
                            .setPosition(new LatLng(infoPoint.getLatitude(), infoPoint.getLongitude()));
                    // For example, the third point shows "3" and gets id 2, which matches its
                    // index in both the point list and the marker list.
                    markerOptions.getMarker().setId(i - 1);

                    markerOptionsList.add(markerOptions);
                }
                Log.d("addPointToMap", "markerOptionsList: " + markerOptionsList.size());

                mapboxMap.addMarkers(markerOptionsList);

                mapboxMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(pointList.getPoints().get(0).getLatitude(), pointList.getPoints().get(0).getLongitude())));

                // Selecting the first point right away fills and opens the mini info panel.
                selectMarker(mapboxMap.getMarkers().get(0));
            }
        }
    }


    /**
     * Redraws the previously selected marker red, then draws this one blue with number id+1 and
     * stores its id. If the location layer is on and a user location is known, it shows the
     * distance and decides whether to show the heading arrow. Finally it fills the mini info panel
     * from the matching point.
     */
    private void selectMarker(Marker marker) {
        try {

            if (mapboxMap != null) {

                if (selectedMarkerId != null) {
                    markerImage.setImageResource(R.drawable.ic_24x30_pointer_red);
                    markerNumberText.setText(String.valueOf(selectedMarkerId + 1));


                    Marker oldMarker = mapboxMap.getMarkers().get(selectedMarkerId.intValue());

                    oldMarker.setIcon(iconFactory.fromBitmap(BitmapUtils.createFromView(markerView)));
                }
                selectedMarkerId = marker.getId();

                markerNumberText.setText(String.valueOf(marker.getId() + 1));
                markerImage.setImageResource(R.drawable.ic_24x30_pointer_blue);

                marker.setIcon(iconFactory.fromBitmap(BitmapUtils.createFromView(markerView)));


                // Both the location layer and a userLocation are needed; userLocation is only set
                // by onUserLocationChanged.
                if (mapboxMap.isMyLocationEnabled() && userLocation != null) {

                    // Hides the arrow and stops the compass first, so the new declination is set
                    // while the compass is idle; setDirectionVisible(true) restarts it.
                    setDirectionVisible(false);

                    double distance = distanceBetween(userLocation, new LatLng(pointList.getPoints().get(selectedMarkerId.intValue()).getLatitude(),
                            pointList.getPoints().get(selectedMarkerId.intValue()).getLongitude()));

                    String result[] = FormatUtils.formatDistance(distance, context);
                    distanceText.setText(result[0] + " " + result[1]);
                    distanceText.setVisibility(View.VISIBLE);
                    // The arrow is shown unless the distance reads ">100" or is over 25 in the km
                    // unit. For example, "30" km hides it, "12,5" km (read as 12.5) shows it, and
                    // "800" in another unit shows it.
                    if (!result[0].equals(">100")) {

                        boolean isKm = result[1].equals(context.getString(R.string.distance_type_km_unit));
                        // The comma is swapped for a dot so values formatted with a decimal comma
                        // can be parsed.
                        if (!(isKm & Double.parseDouble(result[0].replace(",", ".")) > 25)) {
                            compassView.stopListening();

                            // The bearing is taken from the map's own location fix to the tapped
                            // marker's position.
                            compassView.setDeclination((float) computeHeading(new LatLng(mapboxMap.getMyLocation().getLatitude(), mapboxMap.getMyLocation().getLongitude()), marker.getPosition()));

                            updateDistanceText();
                            setDirectionVisible(true);

                        } else {
                            setDirectionVisible(false);
                        }

                    } else {
                        setDirectionVisible(false);
                    }
                }
                if (miniInfoLayout != null) {
                    Log.d("idMarker", "idMarker: " + selectedMarkerId.toString());

                    titleText.setText(pointList.getPoints().get(selectedMarkerId.intValue()).getTitle());
                    // The address row is hidden when the address is null or empty, so stale text
                    // from a previous point is not left on screen.
                    if (pointList.getPoints().get(selectedMarkerId.intValue()).getAddress() != null && !pointList.getPoints().get(selectedMarkerId.intValue()).getAddress().equals("")) {
                        Log.d("TestAddress", "Address: " + pointList.getPoints().get(selectedMarkerId.intValue()).getAddress());
                        addressText.setVisibility(View.VISIBLE);
                        addressText.setText(pointList.getPoints().get(selectedMarkerId.intValue()).getAddress());
                    } else {
                        addressText.setVisibility(View.GONE);
                    }
                    // Universal Image Loader puts the point's image into moreInfoButton
                    // asynchronously.
                    ImageLoader.getInstance().displayImage(pointList.getPoints().get(selectedMarkerId.intValue()).getImage(), moreInfoButton);


                    // The detail fragment is reloaded on each selection so it matches the current
                    // point, and the new click listener replaces the previous one.
                    if (detailEnabled) {

                        detailButton.setVisibility(View.VISIBLE);

                        Log.d("Test", "loadFragment");
                        loadFragment();

                        moreInfoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setMoreInfoVisible(true);
                            }
                        });
                    }
                    setMiniInfoVisible(true);
                }
            }
        } catch (Exception e) {
            // A failure is reported, and the panel may be left partly updated.
            FirebaseCrash.report(e);
        }
    }

    /**
     * LatLng.distanceTo gives metres; dividing by 1000 gives kilometres, so 2500 m becomes 2.5.
     */
    private double distanceBetween(LatLng location1, LatLng location2) {
        Log.d("getDistance", "" + location1.distanceTo(location2) / 1000);
        return location1.distanceTo(location2) / 1000;
    }

    /**
     * Does nothing until a user location is known.
     */
    private void updateDistanceText() {
        if (userLocation != null) {
            double distance = distanceBetween(userLocation, new LatLng(pointList.getPoints().get(selectedMarkerId.intValue()).getLatitude(),
                    pointList.getPoints().get(selectedMarkerId.intValue()).getLongitude()));

            String result[] = FormatUtils.formatDistance(distance, context);


            distanceText.setText(result[0] + " " + result[1]);
            distanceText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds an InfoPointMoreFragment with the selected point as a Parcelable, the formatted
     * distance when a location is known, and a "n of total" title. It then replaces the
     * content_info_point_more container. The context must be a ShowMapActivity for the fragment
     * manager lookup.
     */
    private void loadFragment() {
        Fragment f = new InfoPointMoreFragment();
        Bundle args = new Bundle();


        args.putParcelable(context.getString(R.string.data_point_key), pointList.getPoints().get(selectedMarkerId.intValue()));

        if (userLocation != null) {
            double distance = distanceBetween(userLocation, new LatLng(pointList.getPoints().get(selectedMarkerId.intValue()).getLatitude(),
                    pointList.getPoints().get(selectedMarkerId.intValue()).getLongitude()));

            String result[] = FormatUtils.formatDistance(distance, context);
            args.putString(context.getString(R.string.distance_to_point_key), String.valueOf(result[0]) + " " + result[1]);
        }


        // The addition runs before the string concatenation, so with selectedMarkerId 2 and 10
        // points the title is "3", the of-text, then "10".
        args.putString(context.getString(R.string.bundle_title_info_point), selectedMarkerId + 1 + " " + context.getString(R.string.info_point_of_num) + " " + pointList.getPoints().size());

        f.setArguments(args);
        FragmentManager fragmentManager = ((ShowMapActivity) context).getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_info_point_more, f);
        fragmentTransaction.commit();
    }

    /**
     * Ties compass listening to the arrow's visibility; clearAnimation stops any running rotation
     * when the arrow is hidden.
     */
    private void setDirectionVisible(boolean setVisible) {


        if (setVisible) {
            compassView.startListening();

            headingImage.setVisibility(View.VISIBLE);
            infoVisible = true;

        } else {

            compassView.stopListening();
            headingImage.setVisibility(View.GONE);
            headingImage.clearAnimation();
            infoVisible = false;

        }
    }

    private void setMiniInfoVisible(boolean visible) {
        miniInfoVisible = visible;

        if (visible) {

            Animation a = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.next_mini_info_in);
            miniInfoLayout.setVisibility(View.VISIBLE);
            miniInfoLayout.startAnimation(a);
        } else {
            // When hiding, the layout stays visible until the out animation ends and the listener
            // sets it to GONE.
            Animation a = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.next_mini_info_out);
            miniInfoLayout.startAnimation(a);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    miniInfoLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Showing hides the fab as the in animation starts and enables the activity's toolbar down
     * button. Hiding sets the layout to GONE and brings the fab back only after the out animation
     * ends.
     */
    private void setMoreInfoVisible(boolean visible) {
        if (visible) {

            Animation a = AnimationUtils.loadAnimation(context, R.anim.top_more_info_in);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    fab.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            moreInfoLayout.setVisibility(View.VISIBLE);
            moreInfoLayout.startAnimation(a);

            View downButton = ((ShowMapActivity) context).findViewById(R.id.im_down_toolbar);

            downButton.setEnabled(true);
            moreInfoShown = true;
        } else {
            Animation a = AnimationUtils.loadAnimation(context, R.anim.top_more_info_out);
            moreInfoLayout.startAnimation(a);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    moreInfoLayout.setVisibility(View.GONE);
                    fab.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            moreInfoShown = false;
        }
    }

    /**
     * TurfMeasurement.bearing works on longitude-first positions and returns degrees from -180 to
     * 180. The normalisation maps -90 to 270 and leaves 45 as 45.
     */
    private double computeHeading(LatLng fromLatLng, LatLng toLatLng) {

        double azimuth = TurfMeasurement.bearing(Position.fromCoordinates(fromLatLng.getLongitude(), fromLatLng.getLatitude()),
                Position.fromCoordinates(toLatLng.getLongitude(), toLatLng.getLatitude()));
        // normalize the bearing to 0..360 degrees
        double bearing = (azimuth + 360) % 360;

        Log.d("computeHeading", bearing + "");

        return bearing;
    }

    /**
     * Requires pointList and mapboxMap to be set already, since it reads the selected point and
     * marker at once. It updates the distance, turns on the location layer, dismisses the progress
     * dialog, and optionally moves the camera to zoom 14. It then applies the same >100 / 25 km
     * rule as selectMarker.
     */
    public void onUserLocationChanged(LatLng userLocation, final boolean focus) {
        Log.d(getClass().getSimpleName(), "changeLocationUser");

        double distance = distanceBetween(userLocation, new LatLng(pointList.getPoints().get(selectedMarkerId.intValue()).getLatitude(),
                pointList.getPoints().get(selectedMarkerId.intValue()).getLongitude()));

        String result[] = FormatUtils.formatDistance(distance, context);

        distanceText.setText(result[0] + " " + result[1]);

        distanceText.setVisibility(View.VISIBLE);

        mapboxMap.setMyLocationEnabled(true);

        // Stored after the distance is computed; later selectMarker and updateDistanceText calls
        // read it.
        this.userLocation = userLocation;

        ProgressDialogHelper.dismissProgress();

        if (focus) {
            mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLocation, 14d));
        }
        Log.d(getClass().getSimpleName(), "result[0] " + result[0]);
        if (!result[0].equals(">100")) {
            boolean isKm = result[1].equals(context.getString(R.string.distance_type_km_unit));

            if (!(isKm & Double.parseDouble(result[0].replace(",", ".")) > 25)) {
                // The heading is computed from the new fix to the selected marker, looked up in
                // the map's marker list by selectedMarkerId.
                compassView.setDeclination((float) computeHeading(userLocation, mapboxMap.getMarkers().get(selectedMarkerId.intValue()).getPosition()));

                // The arrow is only switched on while the mini panel is open and not already
                // showing, so repeated fixes just update the declination.
                if (miniInfoVisible & mapboxMap.isMyLocationEnabled() & !infoVisible) {
                    updateDistanceText();
                    setDirectionVisible(true);
                    infoVisible = true;
                }
            } else {
                setDirectionVisible(false);
            }
        } else {
            setDirectionVisible(false);
        }
    }

    /**
     * If the map is not ready yet, addPointsToMap does nothing and the map-ready callback draws
     * the points later.
     */
    public void setPoints(RouteData pointList) {
        this.pointList = pointList;
        addPointsToMap();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Ignored until the map is ready.
     */
    public void setUserLocationEnabled(boolean enabled) {
        if (mapboxMap != null) {
            mapboxMap.setMyLocationEnabled(enabled);
        }
    }
}
