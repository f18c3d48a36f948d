package com.fenrano.fenrano.repository.remote;

import com.fenrano.fenrano.api.ApiClient;
import com.fenrano.fenrano.model.country.CountriesResponse;
import com.fenrano.fenrano.repository.DataSource;
import com.fenrano.fenrano.repository.specification.Specification;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The countries from the API, asked for with CountryRequestParams. Read only: the writing methods
 * do nothing.
 */
public class CountryRequest implements DataSource<Observable<CountriesResponse>> {

    /** The request runs on the io scheduler and reports on the main thread. */
    @Override
    public Observable<CountriesResponse> get(Specification specification) {
        CountryRequestParams params = (CountryRequestParams) specification;
        return ApiClient.getService().getCountries(params.language, params.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public List<Observable<CountriesResponse>> getList(Specification specification) {
        return Collections.singletonList(get(specification));
    }

    @Override
    public void remove(Specification specification) {
    }

    @Override
    public void addAll(List<Observable<CountriesResponse>> items) {
    }

    @Override
    public void update(Runnable change) {
    }

    @Override
    public void close() {
    }

    /**
     * The language of the names and the user's token.
     */
    public static class CountryRequestParams implements Specification {

        private final String language;

        private final String token;

        public CountryRequestParams(String language, String token) {
            this.language = language;
            this.token = token;
        }
    }
}
