/*
 * Lists the cities of the chosen country and opens a city's tours, a search, an info screen or the
 * settings from this list. On a fresh start it asks for the location and at the same time calls
 * loadCities. A later location fix, a cancelled GPS prompt or a refused permission each call
 * loadCities again. If no host can be reached, the screen goes offline and builds the list from
 * the cities cached in Realm, and the search button becomes a refresh button. Typed text is held
 * back by a Timer before searchCities queries the API. Both requests share one subscription, so
 * only the newest one delivers a list. cityList backs the adapter and the click handling, and it
 * is saved across recreation.
 */
package com.fenrano.fenrano.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.fenrano.fenrano.R;
import com.fenrano.fenrano.api.ApiClient;
import com.fenrano.fenrano.adapter.CityTourAdapter;
import com.fenrano.fenrano.callbacks.LatLngCallback;
import com.fenrano.fenrano.callbacks.ViewClickCallback;
import com.fenrano.fenrano.models.tours.Region;
import com.fenrano.fenrano.models.tours.ToursResponse;
import com.fenrano.fenrano.model.country.Country;
import com.fenrano.fenrano.model.cache.CachedCityRealm;
import com.fenrano.fenrano.mapping.AppPreferences;
import com.fenrano.fenrano.mapping.CountryDefaults;
import com.fenrano.fenrano.mapping.KeyboardUtils;
import com.fenrano.fenrano.mapping.LanguageUtils;
import com.fenrano.fenrano.mapping.LocationHelper;
import com.fenrano.fenrano.mapping.ProgressDialogHelper;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.Subscription;

import io.realm.RealmResults;
import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShowCitiesActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener, LatLngCallback, ViewClickCallback {
    private RecyclerView citiesView;
    private RecyclerView.Adapter citiesAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private ToursResponse cityList;
    private Context context;
    private EditText searchField;
    private TextView noResultView;
    private ImageButton searchButton, infoButton, settingButton;
    /**
     * True while the search field is shown; each online click on the search button flips it.
     */
    private boolean searchOpen;
    /**
     * Cancelled and replaced on every text change, so only the last edit within searchDelay leads
     * to a search.
     */
    private Timer debounceTimer;
    /**
     * Milliseconds to wait after the last text change before searching.
     */
    private final long searchDelay = 800;
    private LocationHelper gpsChecker;
    /**
     * Request code handled in onActivityResult: RESULT_OK retries the location request, while a
     * cancel loads the cities without a location.
     */
    private final int gpsRequestCode = 1000;
    /**
     * The one request in flight, shared by searchCities and loadCities; each new request first
     * cancels the old one, so a stale response cannot replace cityList.
     */
    private Subscription searchSubscription;
    /**
     * True between onPause and onResume, so a location that arrives in the background does not
     * start a load.
     */
    private boolean paused;
    private ImageView logoView;
    /**
     * Taken from the launching intent; if it is non-empty, onResume shows it in a dialog every
     * time.
     */
    private String updateMessage;
    private AlertDialog updateDialog;

    /**
     * Set when a load fails with UnknownHostException and cleared on the next successful load;
     * while set, the search button reloads instead of opening the search field.
     */
    private boolean offline;
    /**
     * Limits the offline toast to one per offline period, even though the cache listener may fire
     * many times.
     */
    private boolean offlineToastShown;
    /** The cached cities that the offline list listens on, until a load succeeds or the screen closes. */
    private RealmResults<CachedCityRealm> cachedCityResults;

    /**
     * Detaches every listener from the last cached-city query, so that query can no longer rebuild
     * the list; called before a new query, after a successful load and in onDestroy.
     */
    private void stopListeningToCache() {
        if (cachedCityResults != null) {
            cachedCityResults.removeAllChangeListeners();
        }
    }

    /**
     * Deletes every cached city row with this id in an async transaction. The change makes a live
     * cached-city query notify again, this time without that city.
     */
    private void deleteCityById(final int id) {
        final Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(new Realm.Transaction() {
            public void execute(Realm realm) {
                realm.where(CachedCityRealm.class)
                        .equalTo("id", id)
                        .findAll()
                        .deleteAllFromRealm();
            }
        });
        realm.close();
    }

    /**
     * Sends the query together with the language, the chosen country's id and the saved location,
     * runs the call on the io scheduler and delivers results on the main thread. It is called from
     * the debounce Timer's thread, and synchronized keeps it and loadCities from swapping
     * searchSubscription at the same time.
     */
    private synchronized void searchCities(String query) {
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
        }

        searchSubscription = ApiClient.getService().searchCities(AppPreferences.getLanguage(this),
                Realm.getDefaultInstance().where(Country.class).equalTo("is_chosen", true).findFirst().getId(), AppPreferences.getSavedLocation(this), query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ToursResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        // recreate() saves cityList in onSaveInstanceState, so onCreate shows the
                        // last list again through loadCities(true) without a new request.
                        if (e instanceof UnknownHostException) {
                            // no net connection, need update view
                            recreate();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.toast_server_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(ToursResponse toursResponse) {
                        // An empty result still replaces the list, so the screen shows the
                        // no-result text over an empty list.
                        if (toursResponse.getData().size() > 0) {
                            noResultView.setVisibility(View.GONE);
                        } else {
                            noResultView.setVisibility(View.VISIBLE);
                        }
                        cityList = toursResponse;
                        showCities();
                    }
                });
    }

    /**
     * isSaved true only redisplays the cityList restored from saved state. false fetches the full
     * list from the API behind a progress dialog and falls back to the Realm cache when no host
     * can be reached.
     */
    private synchronized void loadCities(final boolean isSaved) {
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
        }
        if (!isSaved) {
            ProgressDialogHelper.showProgress(context, getString(R.string.progress_dialog_massage_load));
            Country country = Realm.getDefaultInstance().where(Country.class).equalTo("is_chosen", true).findFirst();
            // With no chosen country stored, the default one from CountryDefaults is written
            // synchronously before the request below reads the chosen country's id.
            if (country == null) {
                Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.copyToRealmOrUpdate(CountryDefaults.createDefaultCountry());
                    }
                });
            }
            searchSubscription = ApiClient.getService().getCities(AppPreferences.getLanguage(this),
                    Realm.getDefaultInstance().where(Country.class).equalTo("is_chosen", true).findFirst().getId(), AppPreferences.getSavedLocation(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ToursResponse>() {
                        @Override
                        public void onError(Throwable e) {
                            if (e instanceof UnknownHostException) {
                                offline = true;
                                searchButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_refresh));

                                // Any earlier offline query loses its listener before a new async
                                // query over all cached cities starts. The listener runs once that
                                // query finishes and again on every later change to the cache.
                                stopListeningToCache();
                                cachedCityResults = Realm.getDefaultInstance().where(CachedCityRealm.class)
                                        .findAllAsync();
                                cachedCityResults.addChangeListener(new RealmChangeListener<RealmResults<CachedCityRealm>>() {
                                            @Override
                                            public void onChange(RealmResults<CachedCityRealm> results) {
                                                // With three cached cities, one of them without
                                                // downloads, the list shows two regions and the
                                                // third city is deleted from the cache.
                                                if (results.size() > 0) {
                                                    if (!offlineToastShown) {
                                                        Toast.makeText(getApplicationContext(), getString(R.string.toast_offline_run), Toast.LENGTH_SHORT).show();
                                                        offlineToastShown = true;
                                                    }

                                                    List<Region> cachedCityList = new ArrayList<>();
                                                    Log.d("Test", "Start for");
                                                    for (CachedCityRealm city : results) {
                                                        // Only cities with at least one download are offered
                                                        // offline; cached cities without downloads are
                                                        // removed.
                                                        if (city.getDownloads().size() > 0) {
                                                            Region region = new Region();
                                                            region.setName(city.getName());
                                                            region.setId(city.getId());
                                                            region.setLatitude(city.getLatitude());
                                                            region.setLongitude(city.getLongitude());
                                                            region.setImage(city.getImage());
                                                            cachedCityList.add(region);
                                                        } else {
                                                            deleteCityById(city.getId());
                                                        }
                                                    }

                                                    // Wrapping the regions in a ToursResponse lets the
                                                    // adapter and onViewClick treat the cached list like
                                                    // a server list.
                                                    ToursResponse cachedCities = new ToursResponse();
                                                    cachedCities.setData(cachedCityList);
                                                    cityList = cachedCities;
                                                    Log.d("Test", "end for");
                                                    showCities();
                                                } else {
                                                    // With nothing cached, the progress dialog closes
                                                    // and the screen reports that there is no
                                                    // connection.
                                                    ProgressDialogHelper.dismissProgress();
                                                    Toast.makeText(getApplicationContext(),
                                                            getString(R.string.toast_no_connection), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            } else {
                                // Any other error hides the progress and shows a server error.
                                ProgressDialogHelper.dismissProgress();
                                Toast.makeText(getApplicationContext(), R.string.toast_server_error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onNext(ToursResponse toursResponse) {
                            // A successful response ends offline mode. The toast flag resets, the
                            // cache listener stops so later cache changes cannot replace this
                            // list, and the search icon comes back.
                            offlineToastShown = false;
                            offline = false;
                            stopListeningToCache();
                            searchButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_searching_blue));

                            // A null response keeps the previous list.
                            if (toursResponse != null) {
                                cityList = toursResponse;
                                showCities();
                            }
                        }
                    });
        } else {
            layoutManager = new LinearLayoutManager(context);
            citiesView.setLayoutManager(layoutManager);
            citiesAdapter = new CityTourAdapter(context, cityList, this);
            citiesView.setAdapter(citiesAdapter);
        }
    }

    /**
     * Shows a progress dialog first. If neither location permission is granted, it asks for both
     * with request code 0, answered in onRequestPermissionsResult, and hides the dialog. Otherwise
     * it creates the LocationHelper on the first call, with this activity as its LatLngCallback,
     * or re-enables GPS on later calls.
     */
    private void requestLocation() {
        ProgressDialogHelper.showProgress(context, getString(R.string.dialog_progress_location));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            ProgressDialogHelper.dismissProgress();
        } else {
            if (gpsChecker == null) {
                gpsChecker = new LocationHelper(context, false, this);
                Log.d(getClass().getSimpleName(), "toggleGps");
            } else {
                gpsChecker.enableGPS();
            }
        }
    }

    /**
     * Builds a new layout manager and a new adapter from cityList on every call instead of
     * updating the old adapter.
     */
    private void showCities() {
        layoutManager = new LinearLayoutManager(context);
        citiesView.setLayoutManager(layoutManager);
        citiesAdapter = new CityTourAdapter(context, cityList, this);
        citiesView.setAdapter(citiesAdapter);
    }

    /**
     * position indexes cityList's data, so the list must be the one the adapter was built from.
     * The city's id, the region object and its name are passed to ShowToursActivity.
     */
    @Override
    public void onViewClick(View view, int position) {
        Intent toursIntent = new Intent(this, ShowToursActivity.class);
        toursIntent.putExtra(getString(R.string.global_key_city_id), cityList.getData().get(position).getId());
        toursIntent.putExtra(getString(R.string.bundle_get_city_key), cityList.getData().get(position));
        toursIntent.putExtra(getString(R.string.tour_name_city_key), cityList.getData().get(position).getName());
        startActivity(toursIntent);
    }

    /**
     * Ignored while paused, so a location fix in the background does not reload the list.
     */
    @Override
    public void onLatLngClick(LatLng latLng) {
        //after registrar event we give a point
        if (!paused) {
            ProgressDialogHelper.dismissProgress();
            loadCities(false);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so a new one replaces it. If "ro" and then
     * "rom" are typed within 800 ms, the first task is cancelled, and only "rom" is searched, 800
     * ms after the last change. The search runs on the Timer's thread and reads the text as it is
     * at that moment.
     */
    @Override
    public void afterTextChanged(final Editable s) {
        debounceTimer.cancel();
        debounceTimer = new Timer();
        debounceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                searchCities(s.toString());
            }
        }, searchDelay);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Only gpsRequestCode is handled; other request codes pass through to super alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case gpsRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    requestLocation();
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(getApplicationContext(), R.string.toast_user_cancel_gps, Toast.LENGTH_LONG).show();
                    ProgressDialogHelper.dismissProgress();
                    loadCities(false);
                }
                break;
        }
    }

    /**
     * Offline, the search button only reloads. Online, it toggles the search field: opening shows
     * the field, focuses it and shows the keyboard. Closing hides the keyboard and the field, and
     * if text was typed it reloads the full list and clears the text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_button_info:
                Intent infoIntent = new Intent(this, ShowInfoProjectActivity.class);
                startActivity(infoIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.im_button_search:
                if (!offline) {
                    if (searchOpen) {
                        searchOpen = false;
                        KeyboardUtils.hideKeyboard(this, getCurrentFocus());
                        if (!searchField.getText().toString().equals("")) {
                            loadCities(false);
                            noResultView.setVisibility(View.GONE);
                            searchField.getText().clear();
                        }
                        searchField.setVisibility(View.GONE);
                    } else {
                        searchOpen = true;
                        searchField.setVisibility(View.VISIBLE);
                        searchField.setFocusableInTouchMode(true);
                        searchField.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
                    }
                } else {
                    loadCities(false);
                }
                break;
            // searchOpen is set first so the simulated click takes the closing branch: it hides
            // the field and reloads if any text was typed.
            case R.id.im_main_logo:
                searchOpen = true;
                searchButton.callOnClick();
                break;
            case R.id.im_setting:
                Intent settingIntent = new Intent(this, ShowSettingActivity.class);
                startActivity(settingIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
        }
    }

    /**
     * Restoring from saved state only redisplays the saved list. A fresh start runs
     * requestLocation and loadCities(false) together, so the first load does not wait for a
     * location; a later fix reloads through onLatLngClick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored language is applied only when the intent's flag is absent or false.
        if (!getIntent().getBooleanExtra(getString(R.string.global_sp_is_one_start_key), false)) {
            LanguageUtils.setLanguage(this, AppPreferences.getLanguage(this));
        }
        setContentView(R.layout.activity_cities_show);

        // get update message
        updateMessage = getIntent().getStringExtra(getString(R.string.global_key_update_msg));

        // init views
        logoView = (ImageView) findViewById(R.id.im_main_logo);
        noResultView = (TextView) findViewById(R.id.tx_no_result);
        searchField = (EditText) findViewById(R.id.etx_search);
        citiesView = (RecyclerView) findViewById(R.id.recycler_cities);
        searchButton = (ImageButton) findViewById(R.id.im_button_search);
        infoButton = (ImageButton) findViewById(R.id.im_button_info);
        settingButton = (ImageButton) findViewById(R.id.im_setting);

        // add listeners
        searchButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);
        searchField.addTextChangedListener(this);
        settingButton.setOnClickListener(this);
        logoView.setOnClickListener(this);

        // init another
        context = this;
        // Must exist before the first afterTextChanged, which cancels it.
        debounceTimer = new Timer();

        if (savedInstanceState != null) {
            cityList = savedInstanceState.getParcelable(getString(R.string.saved_instance_cities_key));
            loadCities(true);
        } else {
            requestLocation();
            loadCities(false);
        }
    }

    /**
     * Cancels the pending search, the request in flight and the cache listener, so that no
     * callback reaches the views after destruction.
     */
    @Override
    protected synchronized void onDestroy() {
        debounceTimer.cancel();
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
        }
        stopListeningToCache();
        cityList = null;
        citiesView = null;
        citiesAdapter = null;
        layoutManager = null;
        super.onDestroy();
    }

    /**
     * A later location fix is ignored from here on, and the update dialog is dismissed; onResume
     * builds a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (gpsChecker != null) {
            gpsChecker.disableGPS();
        }
        if (!TextUtils.isEmpty(updateMessage) && updateDialog != null) {
            updateDialog.dismiss();
        }
    }

    /**
     * Request code 0 comes from requestLocation. Only the first result is checked, which belongs
     * to the coarse location permission. A denial loads the cities without a location.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_user_cancel_gps, Toast.LENGTH_LONG).show();
                    loadCities(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * While an update message is present, a new dialog showing it is built on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (!TextUtils.isEmpty(updateMessage)) {
            updateDialog = new AlertDialog.Builder(this, R.style.Dialog)
                    .setMessage(updateMessage)
                    .setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            updateDialog.show();
        }
    }

    /**
     * Keeps the current list, server or cached, so that rotation or recreate() shows it again
     * without a request.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(getString(R.string.saved_instance_cities_key), cityList);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
