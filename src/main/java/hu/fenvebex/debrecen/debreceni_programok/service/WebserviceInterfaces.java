/*
 * Retrofit declaration of the REST endpoints. Retrofit turns each method into an HTTP call whose
 * relative path resolves against ApiClient's base URL: @Header arguments become request headers,
 * @Query arguments become query-string parameters, and @Path values replace {id}. Events, places
 * and event packages each have several methods on the same path that differ only in headers and
 * query parameters. Only the session call and the three deep-link calls leave out the
 * X-Session-Token header.
 */
package hu.fenvebex.debrecen.debreceni_programok.service;

import hu.fenvebex.debrecen.debreceni_programok.data.model.IsFavourite;
import hu.fenvebex.debrecen.debreceni_programok.data.model.OsVersion;
import hu.fenvebex.debrecen.debreceni_programok.data.model.Session;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Events;
import hu.fenvebex.debrecen.debreceni_programok.data.model.eventPackage.EventPackages;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Places;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WebserviceInterfaces {

    /**
     * The only call that sends neither header; it posts the OsVersion body and returns a Session.
     */
    @POST("sessions")
    Call<Session> getSessionToken(@Body OsVersion osVersion);

    @GET("events")
    Call<Events> getEvents(@Header("X-Session-Token") String session_token, @Header("Accept-Language") String language, @Query("start_time") Integer start_time, @Query("end_time") Integer end_time);

    @GET("events/{id}")
    Call<Event> getSingleEvent(@Header("X-Session-Token") String session_token, @Header("Accept-Language") String language, @Path("id") int id);

    /**
     * PATCH with an IsFavourite body, used by likeEvent; the reply is the updated Event, whose
     * flag decides the local update.
     */
    @PATCH("events/{id}")
    Call<Event> setEventFavourite(@Header("X-Session-Token") String session_token, @Header("Accept-Language") String language, @Path("id") int id, @Body IsFavourite isFavourite);

    /**
     * Same path as getEvents but filtered by is_featured; a primitive boolean is always sent, as
     * "true" or "false".
     */
    @GET("events")
    Call<Events> getFeaturedEvents(@Header("X-Session-Token") String session_token, @Header("Accept-Language") String language, @Query("is_featured") boolean featured);

    @GET("places")
    Call<Places> getPlaces(@Header("X-Session-Token") String session_token, @Header("Accept-Language") String language);

    @GET("places/{id}")
    Call<Place> getSinglePlace(@Header("X-Session-Token") String session_token, @Header("Accept-Language") String language, @Path("id") int id);

    @PATCH("places/{id}")
    Call<Place> setFavouritePlace(@Header("X-Session-Token") String session_token, @Header("Accept-Language") String language, @Path("id") int id, @Body IsFavourite isFavourite);


    @GET("event-packages/{id}/events")
    Call<Events> getEventsFromPackage(@Header("X-Session-Token") String session_token, @Header("Accept-Language") String language, @Path("id") int id);


    @GET("event-collections/{id}/events")
    Call<Events> getEventsFromCollection(@Header("X-Session-Token") String session_token, @Header("Accept-Language") String language, @Path("id") int id);

    /**
     * Again the events path, here with is_favorite; ServiceControllers always passes true.
     */
    @GET("events")
    Call<Events> getFavouritedEvents(@Header("X-Session-Token") String session_token, @Header("Accept-Language") String language, @Query("is_favorite") boolean favorite);

    @GET("places")
    Call<Places> getFavouritedPlaces(@Header("X-Session-Token") String session_token, @Header("Accept-Language") String language, @Query("is_favorite") boolean favorite);

    /**
     * Deep-link lookup by social_href; like the other two deep-link calls, it carries only the
     * language header.
     */
    @GET("events")
    Call<Events> getDeeplinkObjEvents(@Header("Accept-Language") String language, @Query("social_href") String social_href);

    @GET("places")
    Call<Places> getDeeplinkObjPlaces(@Header("Accept-Language") String language, @Query("social_href") String social_href);

    @GET("event-packages")
    Call<EventPackages> getDeeplinkObjEventPackages(@Header("Accept-Language") String language, @Query("social_href") String social_href);

    /**
     * Same path as getDeeplinkObjEventPackages, but with the session header and no social_href
     * filter.
     */
    @GET("event-packages")
    Call<EventPackages> getEventPackages(@Header("X-Session-Token") String session_token, @Header("Accept-Language") String language);
}
