package com.fenrano.fenrano.mapping;

import io.realm.w;

/**
 * Holds one string value with a plain getter and setter.
 */
public class PreferenceValue extends w {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
