package com.fenrano.fenrano.repository.source;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Gives the instance token shown in the settings' token row.
 */
public class SettingsCountrySource {

    public String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }
}
