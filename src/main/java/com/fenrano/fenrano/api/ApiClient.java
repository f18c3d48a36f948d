package com.fenrano.fenrano.api;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the one Retrofit ApiService. The server's address is the system property
 * fenrano.api.url (default http://localhost:8080/); the service is rebuilt when it changes.
 */
public class ApiClient {

    public static final String URL_PROPERTY = "fenrano.api.url";
    public static final String DEFAULT_URL = "http://localhost:8080/";

    private static ApiService service;
    private static String serviceUrl;

    /** The server's base URL, always ending in "/". */
    public static String getBaseUrl() {
        String url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    public static synchronized ApiService getService() {
        String url = getBaseUrl();
        if (service == null || !url.equals(serviceUrl)) {
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            serviceUrl = url;
        }
        return service;
    }

    public static ApiService getApi() {
        return getService();
    }
}
