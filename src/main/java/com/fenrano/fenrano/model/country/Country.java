package com.fenrano.fenrano.model.country;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A country, read by Gson and stored in Realm. The chosen flag's Java field is named is_chosen
 * because queries match it by field name (equalTo("is_chosen", true)).
 */
public class Country extends RealmObject {

    @PrimaryKey
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("is_chosen")
    @Expose
    private boolean is_chosen;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return is_chosen;
    }

    public void setSelected(boolean selected) {
        is_chosen = selected;
    }
}
