/*
 * Declares the server's endpoints for Retrofit, each returning an RxJava Observable. ApiClient
 * builds the implementation, and each relative path resolves against its base URL. Nothing is sent
 * until a caller subscribes. A non-success HTTP status reaches the subscriber's onError, which is
 * where ShowTourActivity branches on the error type.
 */
package com.fenrano.fenrano.api;

import com.fenrano.fenrano.model.auth.AuthResponse;
import com.fenrano.fenrano.model.country.CountriesResponse;
import com.fenrano.fenrano.model.detail.DetailResponse;
import com.fenrano.fenrano.model.misc.Placeholder;
import com.fenrano.fenrano.model.review.ReviewsEnvelope;
import com.fenrano.fenrano.model.route.RouteData;
import com.fenrano.fenrano.model.route.RouteList;
import com.fenrano.fenrano.models.bounds.BoundsResponse;
import com.fenrano.fenrano.models.description.DescriptionResponse;
import com.fenrano.fenrano.models.tours.ToursResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The app server's calls. A null @Query or @Field value is left out of the request, so a missing
 * token simply is not sent. Locations are "lat,lon" strings.
 */
public interface ApiService {

    /**
     * Lists cities in a language, filtered by country and by the caller's location.
     */
    @GET("api/cities")
    Observable<ToursResponse> getCities(@Query("lang") String lang,
                                        @Query("country_id") String countryId,
                                        @Query("location") String location);

    /**
     * Same path as getCities with an added search term.
     */
    @GET("api/cities")
    Observable<ToursResponse> searchCities(@Query("lang") String lang,
                                           @Query("country_id") String countryId,
                                           @Query("location") String location,
                                           @Query("search") String query);

    /**
     * Lists the tours of one city; the token is passed so the server can mark tours tied to the
     * user.
     */
    @GET("api/tours")
    Observable<RouteList> getTours(@Query("lang") String lang,
                                   @Query("location") String location,
                                   @Query("city_id") String cityId,
                                   @Query("token") String token);

    /**
     * Same path as getTours with an added search term.
     */
    @GET("api/tours")
    Observable<RouteList> searchTours(@Query("lang") String lang,
                                      @Query("location") String location,
                                      @Query("city_id") String cityId,
                                      @Query("search") String search,
                                      @Query("token") String token);

    /** Trades a Google ID token for the service token. */
    @FormUrlEncoded
    @POST("api/auth")
    Observable<AuthResponse> authenticate(@Field("id_token") String idToken);

    /**
     * Fetches the project description in the given language.
     */
    @GET("api/project")
    Observable<DescriptionResponse> getProjectInfo(@Query("lang") String lang);

    /**
     * Reviews are fetched by tour id alone, with no language or token.
     */
    @GET("api/tours/{id}/reviews")
    Observable<ReviewsEnvelope> getReviews(@Path("id") String tourId);

    /** Answered with 401 when the token is not one the server issued. */
    @FormUrlEncoded
    @POST("api/tours/{id}/reviews")
    Observable<Placeholder> addReview(@Path("id") String tourId,
                                      @Field("rating") int rating,
                                      @Field("lang") String lang,
                                      @Field("user_name") String userName,
                                      @Field("comment") String comment,
                                      @Field("token") String token);

    /**
     * Fetches the map bounds for one tour.
     */
    @GET("api/tours/{id}/bounds")
    Observable<BoundsResponse> getProjectBounds(@Path("id") String tourId,
                                                @Query("lang") String lang,
                                                @Query("token") String token);

    /**
     * Lists the countries that getCities filters by.
     */
    @GET("api/countries")
    Observable<CountriesResponse> getCountries(@Query("lang") String lang,
                                               @Query("token") String token);

    /**
     * One tour's detail; ShowTourActivity calls it on open and again after a review is posted.
     */
    @GET("api/tours/{id}")
    Observable<DetailResponse> getTourDetail(@Path("id") String tourId,
                                             @Query("lang") String lang,
                                             @Query("token") String token);

    /**
     * The tour's points, which ShowTourActivity passes on to the map and the download.
     */
    @GET("api/tours/{id}/points")
    Observable<RouteData> getTourPoints(@Path("id") String tourId,
                                        @Query("lang") String lang,
                                        @Query("token") String token);
}
