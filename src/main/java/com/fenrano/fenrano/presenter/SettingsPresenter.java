/*
 * Builds and drives a settings list. attach creates the adapter and subscription, load fetches
 * countries from the server when online or from the local store otherwise, and loadLanguages reads
 * the stored languages. Both loads fill an ordered map of rows keyed by SettingType, and whichever
 * finishes second calls publishItems, which adds a downloads row and hands the adapter to the
 * view. The downloads row follows a Realm query through a change listener, and taps are mapped
 * back to their row type to open pickers or screens. detach releases the view, listener, Realm and
 * subscriptions, so attach must come before load, and detach comes last.
 */
package com.fenrano.fenrano.presenter;

import android.content.Context;

import com.fenrano.fenrano.R;
import com.fenrano.fenrano.adapter.SettingsListAdapter;
import com.fenrano.fenrano.mapping.AppPreferences;
import com.fenrano.fenrano.mapping.LanguageUtils;
import com.fenrano.fenrano.mapping.NetworkUtils;
import com.fenrano.fenrano.model.country.Country;
import com.fenrano.fenrano.model.country.CountriesResponse;
import com.fenrano.fenrano.model.cache.DownloadItem;
import com.fenrano.fenrano.model.language.Language;
import com.fenrano.fenrano.model.settings.SettingsItem;
import com.fenrano.fenrano.repository.DataSource;
import com.fenrano.fenrano.repository.remote.CountryRequest;
import com.fenrano.fenrano.repository.source.SettingsCountrySource;
import com.fenrano.fenrano.repository.specification.country.AllCountriesQuery;
import com.fenrano.fenrano.repository.specification.country.SelectedCountryQuery;
import com.fenrano.fenrano.repository.specification.language.SelectedLanguageQuery;
import com.fenrano.fenrano.view.SettingsView;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import io.realm.RealmResults;
import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SettingsPresenter implements SettingsListAdapter.ItemClickListener {

    private DataSource<Observable<CountriesResponse>> remoteCountries;

    private DataSource<Country> localCountries;

    private DataSource<Language> localLanguages;

    private SettingsCountrySource tokenProvider;

    private SettingsView view;

    /**
     * Row order is the LinkedHashMap's insertion order: putting an existing key again replaces its
     * row in place, while a new key such as FIREBASE_TOKEN is appended at the end.
     */
    private Map<SettingsItem.SettingType, SettingsItem> items;

    private SettingsListAdapter adapter;

    /**
     * Created anew in attach, so load must follow attach; detach unsubscribes every request added
     * to it.
     */
    private CompositeSubscription subscription;

    /**
     * Null until a country load finishes; once it is non-null, loadLanguages knows the countries
     * are ready to publish.
     */
    private List<Country> countries;

    /**
     * Stays null until loadLanguages runs; the country loads check it before publishing.
     */
    private List<Language> languages = null;

    /** The store and the downloads that the downloads row follows, until detach. */
    private Realm downloadsRealm;

    /**
     * Non-null once countDownloads has run; detach relies on this to know that downloadsRealm is
     * open.
     */
    private RealmResults<DownloadItem> downloads;

    public SettingsPresenter(DataSource<Observable<CountriesResponse>> remoteCountries,
                             DataSource<Country> localCountries,
                             DataSource<Language> localLanguages,
                             SettingsCountrySource tokenProvider) {
        this.remoteCountries = remoteCountries;
        this.localCountries = localCountries;
        this.localLanguages = localLanguages;
        this.tokenProvider = tokenProvider;
        this.items = new LinkedHashMap<>();
    }

    /**
     * Picks one of four forms by count: 0 gives the no-downloads text alone, 1 gives "1 " plus
     * text_city_route, 2 to 4 give for example "3 " plus text_city_routes_ru, and 5 or more, such
     * as 12 or 21, give the number plus text_city_routes.
     */
    private String formatRouteCount(Context context, int count) {
        if (count == 0) {
            return context.getString(R.string.text_city_routes_no_down);
        } else if (count == 1) {
            return count + " " + context.getString(R.string.text_city_route);
        } else if (count < 5) {
            return count + " " + context.getString(R.string.text_city_routes_ru);
        } else {
            return count + " " + context.getString(R.string.text_city_routes);
        }
    }

    /**
     * Requires attach to have created the adapter; the adapter receives a fresh list of the map's
     * values in order, and notifyDataSetChanged redraws every row.
     */
    private void putItem(SettingsItem.SettingType type, SettingsItem item) {
        items.put(type, item);
        adapter.setItems(new ArrayList<>(items.values()));
        adapter.notifyDataSetChanged();
    }

    private void loadLocalCountries(final Context context) {
        // Needs a stored country flagged selected whenever more than one country exists, since its
        // name fills the row.
        final Country c = localCountries.get(new SelectedCountryQuery(true));
        countries = localCountries.getList(new AllCountriesQuery());
        // With one country or none there is nothing to choose, so no countries row is added;
        // countries is still set, which lets loadLanguages publish.
        if (countries.size() > 1) {
            items.put(SettingsItem.SettingType.COUNTRIES, new SettingsItem(context.getString(R.string.country_label),
                    context.getString(R.string.choose_country_hint), c.getName()));
        }
        // Publishes only if the languages are already loaded; otherwise loadLanguages publishes
        // once it finishes.
        if (languages != null) {
            publishItems(context);
        }
    }

    private void loadRemoteCountries(final Context context) {
        String language = AppPreferences.getLanguage(context);
        // The request carries the saved language and the value from AppPreferences.getSecureValue;
        // its result arrives in the observer below.
        final Subscription subs = remoteCountries.get(new CountryRequest.CountryRequestParams(language,
                AppPreferences.getSecureValue(context)))
                .subscribe(new Observer<CountriesResponse>() {
                    @Override
                    public void onNext(CountriesResponse countriesResponse) {
                        // The current selection is captured before the stored list is wiped, so it
                        // can be carried over by id; for example, a stored selected id of "7"
                        // marks the response country with id "7" as selected before it is saved.
                        final Country selected = localCountries.get(new SelectedCountryQuery(true));
                        final String selectedId = selected.getId();
                        final String selectedValue = selected.getName();
                        // Removes every stored country; when the response is null, nothing is
                        // added back.
                        localCountries.remove(new AllCountriesQuery());
                        if (countriesResponse != null) {
                            for (Country c : countriesResponse.getData()) {
                                if (c.getId().equals(selectedId)) {
                                    c.setSelected(true);
                                }
                            }
                            localCountries.addAll(countriesResponse.getData());
                        }
                        countries = localCountries.getList(new AllCountriesQuery());
                        if (countries.size() > 1) {
                            // The row shows the name captured before the replace, not the name in
                            // the new response.
                            items.put(SettingsItem.SettingType.COUNTRIES, new SettingsItem(context.getString(R.string.country_label),
                                    context.getString(R.string.choose_country_hint), selectedValue));
                        }
                        if (languages != null) {
                            publishItems(context);
                        }
                    }

                    // A failed request falls back to the stored countries, as offline.
                    @Override
                    public void onError(Throwable e) {
                        loadLocalCountries(context);
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
        // Kept so that detach can unsubscribe a request still in flight.
        subscription.add(subs);
    }

    /**
     * On the first publish the downloads key is new, so that row goes last; setItems hands the
     * adapter the rows in map order before the view shows the list.
     */
    private void publishItems(Context context) {
        addDownloadsItem(context);
        adapter.setItems(new ArrayList<>(items.values()));
        view.showSettingsList(adapter);
    }

    private void addDownloadsItem(Context context) {
        items.put(SettingsItem.SettingType.DOWNLOADS, new SettingsItem(
                context.getString(R.string.downloads), context.getString(R.string.edit),
                countDownloads(context)));
    }

    /**
     * On a repeat call the old listener is dropped and the open Realm is reused, so listeners and
     * Realm instances do not pile up; only the first call opens the default instance that detach
     * closes.
     */
    private String countDownloads(final Context context) {
        if (downloads != null) {
            downloads.removeAllChangeListeners();
        } else {
            downloadsRealm = Realm.getDefaultInstance();
        }
        downloads = downloadsRealm.where(DownloadItem.class).findAll();
        // Keeps the downloads item up to date when stored downloads change
        downloads.addChangeListener(new RealmChangeListener<RealmResults<DownloadItem>>() {
            @Override
            public void onChange(RealmResults<DownloadItem> elements) {
                // Updates the map's row object in place, then refreshes only its position. That
                // position is the DOWNLOADS key's index in map order, which lines up with the
                // adapter as long as the adapter was last given items.values() in that same order.
                items.get(SettingsItem.SettingType.DOWNLOADS).setValue(formatRouteCount(
                        context, elements.size()));
                // The token row may follow the downloads row, so its own position is refreshed.
                adapter.notifyItemChanged(new ArrayList<>(items.keySet()).indexOf(SettingsItem.SettingType.DOWNLOADS));
            }
        });
        // Returns the text for the current count; for example, 3 downloads give "3 " plus
        // text_city_routes_ru.
        return formatRouteCount(context, downloads.size());
    }

    /**
     * Requires attach to have run, since adapter and subscription are dereferenced; the Realm is
     * closed only if countDownloads opened it.
     */
    public void detach() {
        view = null;
        localLanguages.close();
        adapter.removeListener(this);
        if (downloads != null) {
            downloads.removeAllChangeListeners();
            downloadsRealm.close();
        }
        if (!subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Picks the source once by connectivity; a failed online request still falls back to the
     * stored countries through onError.
     */
    public void load(Context context) {
        if (!NetworkUtils.isOnline(context)) {
            loadLocalCountries(context);
        } else {
            loadRemoteCountries(context);
        }
    }

    @Override
    public void onItemClick(SettingsItem item) {
        // SettingsItem does not override equals, so the scan matches the exact row object held in
        // the map; a row not in the map leaves key null and the click is ignored.
        Iterator it = items.entrySet().iterator();
        SettingsItem.SettingType key = null;
        while (it.hasNext()) {
            Map.Entry<SettingsItem.SettingType, SettingsItem> entry = (Map.Entry) it.next();
            if (entry.getValue().equals(item)) {
                key = entry.getKey();
                break;
            }
        }
        if (key != null)
            switch (key) {
                case COUNTRIES:
                    view.showCountryPicker();
                    break;
                case DOWNLOADS:
                    view.openSettingsFragment();
                    break;
                case LANGUAGES:
                    view.showLanguagePicker();
                    break;
                case FIREBASE_TOKEN:
                    view.copyFirebaseToken(item.getValue());
                    break;
            }
    }

    /**
     * Each call replaces the adapter and the subscription, so the view only gets the new adapter
     * through a later publish.
     */
    public void attach(SettingsView view) {
        this.view = view;
        subscription = new CompositeSubscription();
        view.showProgress();

        adapter = new SettingsListAdapter();
        adapter.addListener(this);
    }

    /**
     * Clears every selected flag and sets it on each country whose name equals countryName, so an
     * unmatched code leaves none selected. Requires countries to be loaded.
     */
    public void selectCountry(final String countryName) {
        // The loop runs only when localCountries.update invokes this Runnable, not at the moment
        // it is built.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < countries.size(); i++) {
                    Country c = countries.get(i);
                    if (c.isSelected()) {
                        c.setSelected(false);
                    }
                    if (c.getName().equals(countryName)) {
                        c.setSelected(true);
                    }
                }
            }
        };
        localCountries.update(r);
        // Navigation happens after the update call whether or not any country matched.
        view.openCitiesScreen();
        view.closeScreen();

    }

    public void selectLanguage(String languageTitle, Context context) {
        Language found = null;
        // There is no break, so if two languages share a title the last one wins; an unknown title
        // saves nothing but still navigates.
        for (Language l : languages) {
            if (l.getTitle().equals(languageTitle)) {
                found = l;
            }
        }
        if (found != null) {
            // The title and code are saved before setLanguageAndRefresh applies the code.
            AppPreferences.saveLanguageTitle(context, found.getTitle());
            AppPreferences.saveLanguage(context, found.getCode());
            LanguageUtils.setLanguageAndRefresh(context, found.getCode());
        }
        view.openCitiesScreen();
        view.closeScreen();
    }

    public void showFirebaseToken() {
        // Replaces the token row in place if it is already shown, otherwise appends it after the
        // published rows; needs the adapter from attach.
        putItem(SettingsItem.SettingType.FIREBASE_TOKEN, new SettingsItem("Token", "Firebase token",
                tokenProvider.getToken()));
    }

    public void loadLanguages(Context context) {
        // Needs a stored selected language, since its title fills the row.
        Language selected = localLanguages.get(new SelectedLanguageQuery());
        List<Language> databaseLanguages = localLanguages.getList(null);
        for(Language language:databaseLanguages){
            // The selected entry is flagged in the freshly loaded list by Language.equals, so the
            // list handed to callers carries the selection.
            if(language.equals(selected)){
                language.setSelected(true);
            }
        }
        languages = databaseLanguages;
        items.put(SettingsItem.SettingType.LANGUAGES, new SettingsItem(context.getString(R.string.language_label),
                context.getString(R.string.choose_language_hint), selected.getTitle()));
        // Publishes only if the countries are already loaded; otherwise the country load
        // publishes.
        if (countries != null) {
            publishItems(context);
        }
    }

    /**
     * Returns the held list itself, which is null before any country load.
     */
    public List<Country> getCountries() {
        return countries;
    }

    public List<Language> getLanguages() {
        return languages;
    }

}
