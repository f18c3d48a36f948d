/*
 * Lists the tours of one city and opens a tour when a row is tapped. onCreate reads the city id
 * and starts loadTours, which fetches the list over the network. On an unknown-host error,
 * loadTours switches to an offline mode that fills the list from the city's Realm cache, and the
 * search button then retries the load instead of searching. Typed text is debounced by a Timer
 * before searchTours runs a server-side search. Both requests share tourRequest, so starting one
 * cancels the other, and every result path ends in setupList, which rebuilds the adapter from
 * tours.
 */
package com.fenrano.fenrano.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrano.fenrano.R;
import com.fenrano.fenrano.adapter.CityTourAdapter;
import com.fenrano.fenrano.api.ApiClient;
import com.fenrano.fenrano.callbacks.ViewClickCallback;
import com.fenrano.fenrano.fragment.BrowserFragment;
import com.fenrano.fenrano.mapping.AppPreferences;
import com.fenrano.fenrano.mapping.GuideAnimator;
import com.fenrano.fenrano.mapping.KeyboardUtils;
import com.fenrano.fenrano.mapping.ProgressDialogHelper;
import com.fenrano.fenrano.model.cache.CachedCityRealm;
import com.fenrano.fenrano.model.cache.DownloadItem;
import com.fenrano.fenrano.model.route.RouteList;
import com.fenrano.fenrano.model.route.RouteSummary;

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

/**
 * Acts as its own click, text and row-click listener, so onClick dispatches on the view id and
 * onViewClick receives adapter positions.
 */
public class ShowToursActivity extends AppCompatActivity
        implements TextWatcher, View.OnClickListener, ViewClickCallback {

    private Context context;
    /**
     * Holds whichever request, load or search, is in flight; each new request unsubscribes the
     * previous one, so late results from an older request never reach the list.
     */
    private Subscription tourRequest;
    /**
     * The list the adapter shows; onViewClick indexes it by row position, so it must stay the list
     * passed to the last setupList call.
     */
    private RouteList tours;
    private Button toursGuideButton;
    private EditText searchEditText;
    private FrameLayout guideContainer;
    private LinearLayout contentLayout;
    private TextView titleView, noResultsView;
    private LinearLayout offlineBanner;
    private RecyclerView toursList;
    private RecyclerView.Adapter toursAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * offline is true after an unknown-host load failure and turns the search button into a retry;
     * searchVisible tracks whether the search field is shown; guideShown decides what back does.
     */
    private boolean offline, searchVisible, guideShown;
    private boolean firstLoad = true;
    private ImageButton backButton, searchButton;
    private Fragment guideFragment;
    private FragmentTransaction fragmentTransaction;
    private int cityId;
    /**
     * Replaced on every keystroke, because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer searchTimer = new Timer();
    /** The cached city that the offline list listens on, until a load succeeds or the screen closes. */
    private RealmResults<CachedCityRealm> cachedCity;
    /**
     * Debounce delay in milliseconds: a search runs only once the text has stayed unchanged for
     * 800 ms.
     */
    private final long searchDelay = 800;

    /**
     * Searches within the current city and replaces the list with the results. An
     * UnknownHostException recreates the activity and so runs the full load again; other failures
     * show a toast.
     */
    private synchronized void searchTours(String search) {

        // Cancels the previous load or search so only the newest query's result can replace the
        // list.
        if (tourRequest != null && !tourRequest.isUnsubscribed()) {
            tourRequest.unsubscribe();
        }

        // Network work runs on the io scheduler and results come back on the main thread, which
        // matters because this method is entered from the Timer's background thread.
        tourRequest = ApiClient.getService().searchTours(
                AppPreferences.getLanguage(this),
                AppPreferences.getSavedLocation(this),
                String.valueOf(cityId),
                search,
                AppPreferences.getSecureValue(getApplicationContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RouteList>() {
                    @Override
                    public void onNext(RouteList routeList) {
                        // Zero items shows the no-results text and any item hides it; the list is
                        // rebuilt either way, so an empty result clears it.
                        noResultsView.setVisibility(routeList.getItems().size() > 0 ? View.GONE : View.VISIBLE);
                        tours = routeList;
                        setupList();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A lost host recreates the activity, whose onCreate runs loadTours again
                        // and so can reach the offline fallback.
                        if (e instanceof UnknownHostException) {
                            recreate();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.toast_server_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * Fetches the full tour list for cityId behind a progress dialog. Success leaves offline mode;
     * an unknown-host failure enters it and reads the cache; any other failure dismisses the
     * dialog and shows a toast.
     */
    private synchronized void loadTours() {

        if (tourRequest != null && !tourRequest.isUnsubscribed()) {
            tourRequest.unsubscribe();
        }

        // show dialog
        showProgress();

        tourRequest = ApiClient.getService().getTours(
                AppPreferences.getLanguage(this),
                AppPreferences.getSavedLocation(this),
                String.valueOf(cityId),
                AppPreferences.getSecureValue(getApplicationContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RouteList>() {
                    @Override
                    public void onNext(RouteList routeList) {
                        // A successful load detaches the cache listener so cached data cannot
                        // later replace the fresh list, and the button returns to the search icon.
                        offline = false;
                        stopListeningToCache();
                        // Restores the 2-pixel vertical padding that offline mode removes along
                        // with the icon swap.
                        searchButton.setPadding(0, 2, 0, 2);
                        searchButton.setImageResource(R.drawable.ic_searching_white);
                        if (routeList != null) {
                            tours = routeList;
                            // offlineBanner is made visible after a successful load and hidden
                            // again in offline mode.
                            offlineBanner.setVisibility(View.VISIBLE);
                            firstLoad = false;
                            setupList();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof UnknownHostException) {
                            offline = true;
                            searchButton.setPadding(0, 0, 0, 0); // no padding
                            searchButton.setImageResource(R.drawable.ic_refresh_white);
                            offlineBanner.setVisibility(View.GONE);
                            // fall back to the tours cached for this city
                            stopListeningToCache();
                            // The query runs asynchronously; the listener fires once results are
                            // ready and again whenever the cached city changes, each time
                            // rebuilding the list. The stopListeningToCache call just before
                            // detaches listeners from any earlier query, so repeated retries do
                            // not stack them.
                            cachedCity = Realm.getDefaultInstance().where(CachedCityRealm.class).equalTo("id", cityId).findAllAsync();
                            cachedCity.addChangeListener(new RealmChangeListener<RealmResults<CachedCityRealm>>() {
                                @Override
                                public void onChange(RealmResults<CachedCityRealm> collection) {
                                    // Only the first matching city is read. Zero matches means
                                    // nothing is cached for this city, so the user is sent back to
                                    // the city list with FLAG_ACTIVITY_CLEAR_TOP and this screen
                                    // finishes.
                                    if (collection.size() > 0) {
                                        List<RouteSummary> routeSummaries = new ArrayList<>();
                                        // Each downloaded item is copied field by field into a
                                        // RouteSummary; its points count becomes totalPoints and
                                        // its paid flag becomes purchased.
                                        for (DownloadItem download:
                                                collection.get(0).getDownloads()) {
                                            RouteSummary routeSummary = new RouteSummary();
                                            routeSummary.setId(download.getId());
                                            routeSummary.setName(download.getName());
                                            routeSummary.setDescription(download.getDescription());
                                            routeSummary.setImage(download.getImage());
                                            routeSummary.setDuration(download.getDuration());
                                            routeSummary.setDistance(download.getDistance());
                                            routeSummary.setLanguage(download.getLanguage());
                                            routeSummary.setPrice(download.getPrice());
                                            routeSummary.setPriceCurrency(download.getPriceCurrency());
                                            routeSummary.setTotalPoints(download.getPoints());
                                            routeSummary.setRating(download.getRating());
                                            routeSummary.setPurchased(download.isPaid());
                                            routeSummary.setCityId(download.getCityId());
                                            routeSummaries.add(routeSummary);
                                        }
                                        RouteList routeList = new RouteList();
                                        routeList.setItems(routeSummaries);
                                        tours = routeList;
                                        setupList();
                                    } else {
                                        Toast.makeText(getApplicationContext(), getString(R.string.toast_no_connection), Toast.LENGTH_SHORT).show();
                                        startActivity(new Intent(getApplicationContext(), ShowCitiesActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                        finish();
                                    }
                                }
                            });
                        } else {
                            // Other errors end the load here, so the dialog is dismissed since no
                            // list will arrive.
                            ProgressDialogHelper.dismissProgress();
                            Toast.makeText(getApplicationContext(), R.string.toast_server_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Runs only after onNext, as RxJava never calls onCompleted after onError;
                        // a missing or empty item list shows a long toast, dismisses the dialog
                        // and closes the screen.
                        if (tours.getItems() == null || tours.getItems().size() == 0) {
                            Toast.makeText(getApplicationContext(), R.string.toast_no_tours_language, Toast.LENGTH_LONG).show();
                            ProgressDialogHelper.dismissProgress();
                            finish();
                        }
                    }
                });
    }

    /**
     * Builds a fresh layout manager and adapter on each call, so the RecyclerView shows exactly
     * the current tours; passing this as the callback routes row taps to onViewClick.
     */
    private void setupList() {
        layoutManager = new LinearLayoutManager(context);
        toursList.setLayoutManager(layoutManager);
        toursAdapter = new CityTourAdapter(context, tours, ShowToursActivity.this);
        toursList.setAdapter(toursAdapter);
    }

    /**
     * Detaches listeners from the cached query, if one was made, so cached data stops replacing
     * the list.
     */
    private void stopListeningToCache() {
        if (cachedCity != null) {
            cachedCity.removeAllChangeListeners();
        }
    }

    private void showProgress() {
        ProgressDialogHelper.showProgress(context, getString(R.string.progress_dialog_massage_load));
    }

    /**
     * Opens the tapped tour, passing its id, the whole summary, and the city parcelable this
     * screen received, unchanged.
     */
    @Override
    public void onViewClick(View view, int position) {
        Intent intent = new Intent(ShowToursActivity.this, ShowTourActivity.class);
        intent.putExtra(getString(R.string.global_key_tour_id), tours.getItems().get(position).getId());
        intent.putExtra(getString(R.string.bundle_get_city_key), (Parcelable) getIntent().getParcelableExtra(getString(R.string.bundle_get_city_key)));
        intent.putExtra(getString(R.string.bundle_tour_data_key), tours.getItems().get(position));
        startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Restarts the debounce: cancelling drops any search not yet run. For example, typing r,
        // ro, rom in quick succession sends only rom, 800 ms after the last key.
        searchTimer.cancel();
        searchTimer = new Timer();
        searchTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread; searchTours is synchronized, as are loadTours
                        // and onDestroy, so they take turns on tourRequest.
                        searchTours(s.toString());
                    }
                },
                searchDelay
        );
    }

    @Override
    public void onBackPressed() {
        // With the guide open, back slides the content right by its own width, undoing the left
        // shift made in onClick, and hides the guide instead of leaving the screen.
        if (guideShown) {
            guideShown = false;
            fragmentTransaction = getFragmentManager().beginTransaction();
            contentLayout.animate().xBy(contentLayout.getWidth()).setDuration(300).start();
            GuideAnimator.hideGuide(ShowToursActivity.this, guideContainer, fragmentTransaction, guideFragment);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back_bar:
                onBackPressed();
                break;
            case R.id.bt_search_bar:
                // Offline, the button shows the refresh icon and retries loadTours; online, it
                // toggles the search field together with the keyboard.
                if (!offline) {
                    if (searchVisible) {
                        searchVisible = false;
                        // Hiding the field also hides the keyboard, while showing it focuses the
                        // field and asks for the soft keyboard.
                        KeyboardUtils.hideKeyboard(ShowToursActivity.this, getCurrentFocus());
                        searchEditText.setVisibility(View.GONE);
                    } else {
                        searchVisible = true;
                        searchEditText.setVisibility(View.VISIBLE);
                        searchEditText.setFocusableInTouchMode(true);
                        searchEditText.requestFocus();
                        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                } else {
                    loadTours();
                }
                break;
            case R.id.tours_guide:
                // A new BrowserFragment is made on each tap and receives the city id from this
                // screen's intent, or 0 if that extra is absent.
                guideFragment = new BrowserFragment();
                Bundle bundle = new Bundle();
                bundle.putInt(getString(R.string.global_key_city_id), getIntent().getIntExtra(getString(R.string.global_key_city_id), 0));
                guideFragment.setArguments(bundle);
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.content_tour, guideFragment);
                fragmentTransaction.commit();
                guideContainer.setVisibility(View.VISIBLE);
                guideShown = true;
                // Shifts the content left by its width over 300 ms while the guide animates in;
                // onBackPressed reverses the shift.
                contentLayout.animate().xBy(-contentLayout.getWidth()).setDuration(300).start();
                GuideAnimator.showGuide(ShowToursActivity.this, guideContainer);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tours_show);

        contentLayout = (LinearLayout) findViewById(R.id.in_content_tours_show);
        searchEditText = (EditText) findViewById(R.id.etx_tours_search);
        toursList = (RecyclerView) findViewById(R.id.recycler_tours);
        backButton = (ImageButton) findViewById(R.id.bt_back_bar);
        titleView = (TextView) findViewById(R.id.tx_title_bar);
        searchButton = (ImageButton) findViewById(R.id.bt_search_bar);
        noResultsView = (TextView) findViewById(R.id.tx_no_result);
        toursGuideButton = (Button) findViewById(R.id.tours_guide);
        guideContainer = (FrameLayout) findViewById(R.id.content_tour);
        offlineBanner = (LinearLayout) findViewById(R.id.li_tours_guide);
        toursGuideButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(this);
        backButton.setOnClickListener(this);
        titleView.setText(getIntent().getStringExtra(getString(R.string.tour_name_city_key)));
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);
        // A missing extra gives city id 0, which is still sent in the requests.
        cityId = getIntent().getIntExtra(getString(R.string.global_key_city_id), 0);
        // Must be set before loadTours, since showProgress and setupList read context.
        context = this;
        loadTours();
    }

    @Override
    public synchronized void onDestroy() {
        // The pending search and request are stopped before the list references are dropped.
        searchTimer.cancel();
        if (tourRequest != null && !tourRequest.isUnsubscribed()) {
            tourRequest.unsubscribe();
        }
        stopListeningToCache();
        toursList = null;
        toursAdapter = null;
        layoutManager = null;
        tourRequest = null;
        super.onDestroy();
    }
}
