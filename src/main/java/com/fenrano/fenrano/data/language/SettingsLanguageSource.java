package com.fenrano.fenrano.data.language;

import android.content.Context;

import com.fenrano.fenrano.R;
import com.fenrano.fenrano.mapping.AppPreferences;
import com.fenrano.fenrano.model.language.Language;
import com.fenrano.fenrano.repository.DataSource;
import com.fenrano.fenrano.repository.specification.Specification;
import com.fenrano.fenrano.repository.specification.language.SelectedLanguageQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * The languages of enums.Language with their titles (R.array.settings_language_titles, in the
 * enum's order). The chosen one is the code in the preferences. Read only: the writing methods do
 * nothing.
 */
public class SettingsLanguageSource implements DataSource<Language> {

    private Context context;

    public SettingsLanguageSource(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The chosen language for a SelectedLanguageQuery, otherwise null. */
    @Override
    public Language get(Specification specification) {
        if (specification instanceof SelectedLanguageQuery) {
            for (Language language : getList(null)) {
                if (language.isSelected()) {
                    return language;
                }
            }
        }
        return null;
    }

    /** Every language, new each call, the chosen one flagged. */
    @Override
    public List<Language> getList(Specification specification) {
        String[] titles = context.getResources().getStringArray(R.array.settings_language_titles);
        String chosen = AppPreferences.getLanguage(context);
        com.fenrano.fenrano.enums.Language[] codes = com.fenrano.fenrano.enums.Language.values();
        List<Language> languages = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            Language language = new Language(titles[i], codes[i].name());
            language.setSelected(codes[i].name().equals(chosen));
            languages.add(language);
        }
        return languages;
    }

    @Override
    public void remove(Specification specification) {
    }

    @Override
    public void addAll(List<Language> items) {
    }

    @Override
    public void update(Runnable change) {
    }

    @Override
    public void close() {
    }
}
