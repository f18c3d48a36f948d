/*
 * Realm object holding one string, used to keep lists of place names in Realm.
 */
package com.fenrano.fenrano.mapping;

import io.realm.RealmObject;

public class PreferenceValue extends RealmObject {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
