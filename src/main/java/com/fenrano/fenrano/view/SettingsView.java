/*
 * The callbacks SettingsPresenter makes into the settings screen; the screen decides how each one
 * is shown.
 */
package com.fenrano.fenrano.view;

import com.fenrano.fenrano.adapter.SettingsListAdapter;

/**
 * What SettingsPresenter asks of the settings screen.
 */
public interface SettingsView {

    void showProgress();

    void showSettingsList(SettingsListAdapter adapter);

    void showCountryPicker();

    void showLanguagePicker();

    void openSettingsFragment();

    void copyFirebaseToken(String token);

    void openCitiesScreen();

    void closeScreen();
}
