/*
 * Row model for a settings list: title and hint are fixed at construction, while value can be
 * replaced. The nested SettingType enum names the kinds of row the presenter uses as keys.
 */
package com.fenrano.fenrano.model.settings;

public class SettingsItem {

    private final String title;

    private final String hint;

    private String value;

    public SettingsItem(String title, String hint, String value) {
        this.title = title;
        this.hint = hint;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public enum SettingType {LANGUAGES, COUNTRIES, DOWNLOADS, FIREBASE_TOKEN}
}
