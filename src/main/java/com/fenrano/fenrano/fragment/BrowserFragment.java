/*
 * Builds the guide address from the API base url, the city id and the language code kept in
 * preferences, then loads it into the layout's WebView.
 */
package com.fenrano.fenrano.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrano.fenrano.R;
import com.fenrano.fenrano.api.ApiClient;
import com.fenrano.fenrano.mapping.AppPreferences;

/**
 * Shows the guide page of the city whose id the arguments carry, in the chosen language.
 */
public class BrowserFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browser, container, false);
        WebView webView = (WebView) view.findViewById(R.id.web_guide);
        // Setting a plain WebViewClient makes links the page follows load inside this WebView
        // rather than in another app.
        webView.setWebViewClient(new WebViewClient());
        // A missing id falls back to 0, which goes into the address as is.
        int cityId = getArguments().getInt(getString(R.string.global_key_city_id), 0);
        webView.loadUrl(ApiClient.getBaseUrl() + "guide/" + cityId + "?lang=" + AppPreferences.getLanguage(getActivity()));
        return view;
    }
}
