/*
 * Runs the settings screen as the view of a SettingsPresenter. onCreate builds the presenter from
 * a country request, a Realm-backed settings store and language and country sources, attaches the
 * activity and starts loading settings and languages. The presenter then calls back the view
 * methods to show progress, fill the list, open the country and language pickers, open the cities
 * screen, copy the Firebase token or close the screen. openSettingsFragment slides a
 * DownloadedToursFragment panel in over the content, and onBackPressed slides it back out and
 * removes the fragment before the screen itself can be left.
 */
package com.fenrano.fenrano.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenrano.fenrano.R;
import com.fenrano.fenrano.adapter.SettingsListAdapter;
import com.fenrano.fenrano.repository.source.SettingsCountrySource;
import com.fenrano.fenrano.data.language.SettingsLanguageSource;
import com.fenrano.fenrano.repository.remote.CountryRequest;
import com.fenrano.fenrano.data.settings.RealmSettingsStore;
import com.fenrano.fenrano.fragment.ChoiceDialogFragment;
import com.fenrano.fenrano.fragment.DownloadedToursFragment;
import com.fenrano.fenrano.mapping.ProgressDialogHelper;
import com.fenrano.fenrano.presenter.SettingsPresenter;
import com.fenrano.fenrano.view.SettingsView;

import io.realm.Realm;

import java.util.ArrayList;

public class ShowSettingActivity extends AppCompatActivity implements View.OnClickListener, SettingsView {

    /**
     * Number of taps on the settings icon per Firebase token request; the check is tapCount modulo
     * this value.
     */
    private static int ITEM_TAP_THRESHOLD = 5;

    private RelativeLayout contentLayout;
    private ImageButton closeButton;
    private ImageButton mailButton;
    private FrameLayout fragmentContainer;
    /**
     * True while the fragment panel is on screen; the first back press then closes the panel
     * instead of leaving the activity.
     */
    private boolean settingsOpen;
    private Fragment settingsFragment;
    /**
     * Overwritten on every open and close of the panel, so the close animation keeps its own
     * copies of the transaction and fragment.
     */
    private FragmentTransaction fragmentTransaction;
    private RecyclerView settingsList;

    private SettingsPresenter presenter;
    /**
     * Counts taps for the life of the activity and is never reset, so taps 5, 10 and 15 each make
     * a request.
     */
    private int tapCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_show);

        contentLayout = (RelativeLayout) findViewById(R.id.main_content);
        closeButton = (ImageButton) findViewById(R.id.imbutton_setting_close);
        fragmentContainer = (FrameLayout) findViewById(R.id.fl_setting_fragment);
        mailButton = (ImageButton) findViewById(R.id.im_setting_mail);
        mailButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // every fifth tap on the settings icon triggers the Firebase token action
        findViewById(R.id.im_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tapCount++;
                if (tapCount % ITEM_TAP_THRESHOLD == 0) {
                    presenter.showFirebaseToken();
                }
            }
        });
        settingsList = (RecyclerView) findViewById(R.id.settings_list);

        // The store is given the default Realm instance, and the presenter is detached again in
        // onDestroy.
        presenter = new SettingsPresenter(new CountryRequest(), new RealmSettingsStore(Realm.getDefaultInstance()), new SettingsLanguageSource(this),
                new SettingsCountrySource());
        presenter.attach(this);
        presenter.load(this);
        presenter.loadLanguages(this);
    }

    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Both views move right by the content width, which undoes the left shift made by
        // openSettingsFragment; with a width of 1080 the panel goes from 0 to 1080 and the content
        // from -1080 back to 0.
        if (settingsOpen) {
            settingsOpen = false;
            fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentContainer.animate().xBy(contentLayout.getWidth()).start();

            // The slide's end works on this transaction and fragment, even if another opens meanwhile.
            final FragmentTransaction closingTransaction = fragmentTransaction;
            final Fragment closingFragment = settingsFragment;
            final ViewPropertyAnimator contentAnimator = contentLayout.animate();
            contentAnimator.xBy(contentLayout.getWidth()).setListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    // A ViewPropertyAnimator keeps its listener for later animations on the same
                    // view, so it is cleared here; otherwise the next slide of the content would
                    // run this removal again.
                    contentAnimator.setListener(null);
                    closingTransaction.remove(closingFragment).commit();
                }
            }).start();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbutton_setting_close:
                onBackPressed();
                // The fade pair takes effect when the back press finishes the activity; if the
                // panel was open, the press only closes the panel.
                overridePendingTransition(R.anim.fade_in,
                        R.anim.fade_out);

                break;
            case R.id.im_setting_mail:
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to mail apps, and when none is
                // installed, startActivity throws ActivityNotFoundException and a toast is shown.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@mail.example"});
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(),
                            R.string.toast_no_client_mail, Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }

    @Override
    public void showSettingsList(SettingsListAdapter listAdapter) {
        // Closes the progress dialog opened through showProgress once the presenter hands over the
        // filled adapter.
        ProgressDialogHelper.dismissProgress();
        settingsList.setLayoutManager(new LinearLayoutManager(this));
        settingsList.setAdapter(listAdapter);
    }

    @Override
    public void copyFirebaseToken(String token) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // getSystemService can return null, and in that case nothing is copied and no toast
        // appears.
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("firebase id", token);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(ShowSettingActivity.this, "Firebase token was copied to clipboard.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void openSettingsFragment() {
        // A new fragment replaces whatever the container held, so each opening starts a fresh
        // fragment.
        settingsFragment = new DownloadedToursFragment();
        fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_setting_fragment, settingsFragment);
        fragmentTransaction.commit();
        // slide the fragment container in from the right while the content slides out
        fragmentContainer.setVisibility(View.VISIBLE);
        settingsOpen = true;
        // The panel is first placed one content width to the right, just off screen, and then
        // slides left to x 0 while the content slides off to the left.
        fragmentContainer.setX(contentLayout.getWidth());
        fragmentContainer.animate().xBy(-contentLayout.getWidth()).start();
        contentLayout.animate().xBy(-contentLayout.getWidth()).start();
    }

    @Override
    public void showCountryPicker() {
        // The presenter's countries are copied into a new ArrayList for the dialog, and the chosen
        // value is handed back to the presenter.
        ChoiceDialogFragment countryFragment = ChoiceDialogFragment.newInstance(new ArrayList<>(presenter.getCountries()),
                getString(R.string.dialog_choose_country_title));
        countryFragment.setListener(new ChoiceDialogFragment.OnChoiceSelectedListener() {
            @Override
            public void onChoiceSelected(String selected) {
                presenter.selectCountry(selected);
            }
        });
        // The country and language pickers use different fragment tags, so the fragment manager
        // keeps them apart.
        countryFragment.show(getFragmentManager(), ChoiceDialogFragment.class.getSimpleName() + "_countries");
    }

    @Override
    public void showLanguagePicker() {
        ChoiceDialogFragment languageFragment = ChoiceDialogFragment.newInstance(new ArrayList<>(presenter.getLanguages()),
                getString(R.string.dialog_choose_language_title));
        languageFragment.setListener(new ChoiceDialogFragment.OnChoiceSelectedListener() {
            @Override
            public void onChoiceSelected(String selected) {
                presenter.selectLanguage(selected, ShowSettingActivity.this);
            }
        });
        languageFragment.show(getFragmentManager(), ChoiceDialogFragment.class.getSimpleName() + "_language");
    }

    @Override
    public void openCitiesScreen() {
        Intent intent = new Intent(this, ShowCitiesActivity.class);
        // With CLEAR_TOP, if ShowCitiesActivity is already in the task, the activities above it
        // are finished and it comes to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void showProgress() {
        ProgressDialogHelper.showProgress(this, getResources().getString(R.string.progress_dialog_massage_load));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The presenter is detached only after super.onDestroy has run.
        presenter.detach();
    }
}
