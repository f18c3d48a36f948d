package com.fenrano.fenrano.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson envelope of the sign-in answer: {"data": {"token": "..."}}, the service token that later
 * calls send.
 */
public class AuthResponse {

    @SerializedName("data")
    @Expose
    private Auth data;

    public Auth getData() {
        return data;
    }

    public static class Auth {

        @SerializedName("token")
        @Expose
        private String token;

        public String getToken() {
            return token;
        }
    }
}
