/*
 * Static wrappers that send the app's API calls asynchronously and report their results through
 * small callback interfaces. Each method reads the session token and the language from PrefsUtils
 * under the keys "X-Session-Token" and "Accept-Language" and gets the service from
 * DebrecenApplication.getApiService(). It then enqueues the call. In the callback, a non-null body
 * counts as success, and a null body or a transport error counts as failure. The two favourite
 * toggles also rewrite the local copy through EventDao or PlaceDao and subscribe or unsubscribe
 * the item's push topic to match the server's answer. The deep-link lookups send only the language
 * header.
 */
package hu.fenvebex.debrecen.debreceni_programok.service;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import hu.fenvebex.debrecen.debreceni_programok.DebrecenApplication;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.EventDao;
import hu.fenvebex.debrecen.debreceni_programok.data.dao.PlaceDao;
import hu.fenvebex.debrecen.debreceni_programok.data.model.IsFavourite;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Event;
import hu.fenvebex.debrecen.debreceni_programok.data.model.event.Events;
import hu.fenvebex.debrecen.debreceni_programok.data.model.eventPackage.EPackage;
import hu.fenvebex.debrecen.debreceni_programok.data.model.eventPackage.EventPackages;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Place;
import hu.fenvebex.debrecen.debreceni_programok.data.model.place.Places;
import hu.fenvebex.debrecen.debreceni_programok.utils.PrefsUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceControllers {


    /**
     * Log tag for the failure logs below; getName gives the fully qualified class name.
     */
    public static final String TAG = ServiceControllers.class.getName();

    /**
     * Result callback shared by likeEvent and likePlaces; the boolean given to
     * onLikeFinishedSuccess is the favourite state the server returned, which can differ from the
     * one requested.
     */
    public interface LikeEventInterfaceHelper {
        void onLikeFinishedSuccess(boolean isFavourite);

        void onLikeFinishedFailure();
    }

    /**
     * Sends a PATCH for the event with the requested flag. When a body comes back, it rewrites the
     * local copy and the push subscription to match the server's answer, then notifies the helper.
     * The method returns at once and every result arrives later through likeEventInterfaceHelper,
     * which must not be null because every path calls it.
     */
    public static void likeEvent(Context context, final Event mEvent, boolean is_favorite,final LikeEventInterfaceHelper likeEventInterfaceHelper) {
        IsFavourite isFavourite = new IsFavourite();
        isFavourite.setIs_favorite(is_favorite);
        // Both header values are read from preferences on each call rather than cached here.
        Call<Event> call = DebrecenApplication.getApiService().setEventFavourite(PrefsUtils.getSingleString(context, "X-Session-Token"),
                PrefsUtils.getSingleString(context, "Accept-Language"), mEvent.getId(), isFavourite);

        call.enqueue(new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call, Response<Event> response) {
                // Retrofit also gives a null body for a non-2xx reply, so server errors take the
                // failure branch together with empty replies.
                if (response.body() != null) {

                    EventDao eventDao = new EventDao();
                    // Branches on the server's flag, not on is_favorite: if true is requested but
                    // the response says false, the event is stored unfavourited, its topic is
                    // unsubscribed and the helper gets false.
                    if (response.body().isIs_favorite()) {
                        // Deleting by id before addOne replaces the stored row; what is stored is
                        // the caller's mEvent, mutated here, not the response body.
                        eventDao.deleteOne(mEvent.getId());
                        mEvent.setIs_favorite(true);
                        eventDao.addOne(mEvent);
                        // Topic calls are skipped for a null or blank push key; a key of "  "
                        // trims to empty and is skipped.
                        if(null != mEvent.getPush_key() && ! mEvent.getPush_key().trim().isEmpty()){
                            FirebaseMessaging.getInstance().subscribeToTopic(mEvent.getPush_key());
                        }
                        likeEventInterfaceHelper.onLikeFinishedSuccess(true);
                    } else {
                        // Unfavouriting still keeps the event stored locally, now with the flag
                        // false, rather than removing it.
                        eventDao.deleteOne(mEvent.getId());
                        mEvent.setIs_favorite(false);
                        eventDao.addOne(mEvent);
                        if(null != mEvent.getPush_key() && ! mEvent.getPush_key().trim().isEmpty()) {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(mEvent.getPush_key());
                        }
                        likeEventInterfaceHelper.onLikeFinishedSuccess(false);
                    }

                }else {

                    likeEventInterfaceHelper.onLikeFinishedFailure();

                }
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {

                // Only the throwable's toString is logged, at debug level; the helper then
                // receives a plain failure with no detail.
                Log.d(TAG, t.toString());
                likeEventInterfaceHelper.onLikeFinishedFailure();
            }
        });
    }


    /**
     * Same flow as likeEvent but for a place, with two differences: the stored object is the
     * server's response body, and the push key comes from the place argument rather than from the
     * response.
     */
    public static void likePlaces(Context context, final Place place, boolean is_favorite, final LikeEventInterfaceHelper likeEventInterfaceHelper){

        IsFavourite isFavourite = new IsFavourite();
        isFavourite.setIs_favorite(is_favorite);
        Call<Place> call = DebrecenApplication.getApiService().setFavouritePlace(
                PrefsUtils.getSingleString(context, "X-Session-Token"),
                PrefsUtils.getSingleString(context, "Accept-Language"),place.getId(), isFavourite);

        call.enqueue(new Callback<Place>() {
            @Override
            public void onResponse(Call<Place> call, Response<Place> response) {
                if(response.body() != null) {
                    Place mPlace = response.body();

                    PlaceDao placeDao = new PlaceDao();

                    if (mPlace.isIs_favorite()) {
                        placeDao.deleteOne(mPlace.getId());
                        mPlace.setIs_favorite(true);
                        placeDao.addOne(mPlace);
                        // The topic key is read from the argument place, so a push key that
                        // differs in the response is not used here.
                        if(null != place.getPush_key() && ! place.getPush_key().trim().isEmpty())
                            FirebaseMessaging.getInstance().subscribeToTopic(place.getPush_key());
                        likeEventInterfaceHelper.onLikeFinishedSuccess(true);
                    } else {
                        placeDao.deleteOne(mPlace.getId());
                        mPlace.setIs_favorite(false);
                        placeDao.addOne(mPlace);
                        if(null != place.getPush_key() && !place.getPush_key().trim().isEmpty())
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(place.getPush_key());
                        likeEventInterfaceHelper.onLikeFinishedSuccess(false);
                    }


                }else {

                    likeEventInterfaceHelper.onLikeFinishedFailure();
                }
            }

            @Override
            public void onFailure(Call<Place> call, Throwable t) {
                Log.d(TAG, t.toString());
                likeEventInterfaceHelper.onLikeFinishedFailure();
            }
        });

    }


    /**
     * Callback for calls that return a whole Events wrapper, used by getFeaturedEvents and
     * getDeeplinkDatasForEvent; failure carries no reason.
     */
    public interface OnFeaturedRequest {

        void onRequestSuccess(Events events);

        void onRequestFailure();
    }

    /**
     * Fetches events filtered by the is_featured query, which receives setFeatured unchanged, and
     * hands the full Events body to the callback.
     */
    public static void getFeaturedEvents(Context context, boolean setFeatured, final OnFeaturedRequest onFeaturedRequest){


        DebrecenApplication.getApiService().getFeaturedEvents(PrefsUtils.getSingleString(context, "X-Session-Token"), PrefsUtils.getSingleString(context, "Accept-Language"), setFeatured).enqueue(new Callback<Events>() {
            @Override
            public void onResponse(Call<Events> call, Response<Events> response) {
                if(null != response.body()){

                    onFeaturedRequest.onRequestSuccess(response.body());

                }else {
                    onFeaturedRequest.onRequestFailure();
                }
            }

            @Override
            public void onFailure(Call<Events> call, Throwable t) {
                Log.d(TAG,t.toString());
                onFeaturedRequest.onRequestFailure();

            }
        });


    }

    /**
     * Looks up places by the social_href query for deep links; only the language header is sent,
     * so no session token is needed.
     */
    public static void getDeeplinkDatasForPlaces(Context context, String social_href,final OnPlacesRequest onPlacesRequest){

        DebrecenApplication.getApiService().getDeeplinkObjPlaces(PrefsUtils.getSingleString(context, "Accept-Language"), social_href).enqueue(new Callback<Places>() {
            @Override
            public void onResponse(Call<Places> call, Response<Places> response) {

                if(null != response.body()){

                    onPlacesRequest.onRequestSuccess(response.body());

                }else {

                    onPlacesRequest.onRequestFailure();
                }
            }

            @Override
            public void onFailure(Call<Places> call, Throwable t) {

                Log.d(TAG, t.toString());

                onPlacesRequest.onRequestFailure();
            }
        });
    }

    /**
     * Event counterpart of getDeeplinkDatasForPlaces; it reports through OnFeaturedRequest with
     * the whole Events body.
     */
    public static void getDeeplinkDatasForEvent(Context context, String social_href, final OnFeaturedRequest onFeaturedRequest){

        DebrecenApplication.getApiService().getDeeplinkObjEvents(PrefsUtils.getSingleString(context, "Accept-Language"), social_href).enqueue(new Callback<Events>() {
            @Override
            public void onResponse(Call<Events> call, Response<Events> response) {
                if(null != response.body()){

                    onFeaturedRequest.onRequestSuccess(response.body());

                }else {

                    onFeaturedRequest.onRequestFailure();
                }
            }

            @Override
            public void onFailure(Call<Events> call, Throwable t) {

                Log.d(TAG, t.toString());

                onFeaturedRequest.onRequestFailure();
            }
        });

    }

    /**
     * Deep-link lookup for event packages. Unlike the other deep-link methods, it reports through
     * the single onRequestSuccess: (true, items) when there is a body, and (false, null) for a
     * missing body or a transport failure.
     */
    public static void getDeeplinkDatasForEventPackage(Context context, String social_href, final EventPackagesRequest eventPackagesRequest){

        DebrecenApplication.getApiService().getDeeplinkObjEventPackages(PrefsUtils.getSingleString(context, "Accept-Language"), social_href).enqueue(new Callback<EventPackages>() {
            @Override
            public void onResponse(Call<EventPackages> call, Response<EventPackages> response) {
                if(null != response.body()){

                    eventPackagesRequest.onRequestSuccess(true, response.body().getItems());

                }else {

                    eventPackagesRequest.onRequestSuccess(false, null);
                }
            }

            @Override
            public void onFailure(Call<EventPackages> call, Throwable t) {

                Log.d(TAG, t.toString());

                eventPackagesRequest.onRequestSuccess(false, null);
            }
        });
    }

    /**
     * Callback for the favourite events list; this class calls onFavoriteFinishedSuccess only with
     * success true, so every failure goes to onFavoriteFinishedFailure.
     */
    public interface FavoriteEventsInterfaceHelpers {
        void onFavoriteFinishedSuccess(boolean success, List<Event> mList);

        void onFavoriteFinishedFailure();
    }

    /**
     * Asks the server for events with is_favorite=true and passes the items list straight to the
     * callback; unlike likeEvent, it writes nothing to EventDao.
     */
    public static void getFavoritedEvents(Context context, final FavoriteEventsInterfaceHelpers favoriteEventsInterfaceHelpers) {

        Call<Events> call = DebrecenApplication.getApiService().getFavouritedEvents(PrefsUtils.getSingleString(context,"X-Session-Token"), PrefsUtils.getSingleString(context,"Accept-Language"), true);
        call.enqueue(new Callback<Events>() {
            @Override
            public void onResponse(Call<Events> call, Response<Events> response) {

                if(response.body() != null) {
                    favoriteEventsInterfaceHelpers.onFavoriteFinishedSuccess(true, response.body().getItems());
                }else{

                    favoriteEventsInterfaceHelpers.onFavoriteFinishedFailure();

                }
            }

            @Override
            public void onFailure(Call<Events> call, Throwable t) {
                Log.d(TAG, t.toString());
                favoriteEventsInterfaceHelpers.onFavoriteFinishedFailure();

            }
        });
    }

    /**
     * Place counterpart of FavoriteEventsInterfaceHelpers; here too, success is reported only as
     * true.
     */
    public interface FavoritePlaceInterfaceHelpers {
        void onFavoriteFinishedSuccess(boolean success, List<Place> mList);

        void onFavoriteFinishedFailure();
    }

    /**
     * Fetches places with is_favorite=true and returns their items without touching PlaceDao.
     */
    public static void getFavoritePlaces(Context context, final FavoritePlaceInterfaceHelpers favoritePlaceInterfaceHelpers) {

        Call<Places> call = DebrecenApplication.getApiService().getFavouritedPlaces(PrefsUtils.getSingleString(context,"X-Session-Token"), PrefsUtils.getSingleString(context,"Accept-Language"), true);
        call.enqueue(new Callback<Places>() {
            @Override
            public void onResponse(Call<Places> call, Response<Places> response) {
                if(response.body() != null) {
                    favoritePlaceInterfaceHelpers.onFavoriteFinishedSuccess(true, response.body().getItems());
                }else{

                    favoritePlaceInterfaceHelpers.onFavoriteFinishedFailure();
                }

            }

            @Override
            public void onFailure(Call<Places> call, Throwable t) {
                Log.d(TAG, t.toString());
                favoritePlaceInterfaceHelpers.onFavoriteFinishedFailure();
            }
        });

    }

    /**
     * Single-method callback for event lists from a package or a collection. Success true comes
     * with the items and success false with a null list, so callers must check the flag before
     * using the list.
     */
    public interface EventsModelsFromPackageRequest {

        void onRequestSuccess(boolean success, List<Event> mEvents);
    }

    /**
     * Loads the events of the package with this id; transport failures are reported as (false,
     * null) without being logged.
     */
    public static void getEventsFromPackage(Context context, int event_package_id, final EventsModelsFromPackageRequest eventsRequest) {

        DebrecenApplication.getApiService().getEventsFromPackage(
                PrefsUtils.getSingleString(context, "X-Session-Token"),
                PrefsUtils.getSingleString(context, "Accept-Language"), event_package_id).enqueue(new Callback<Events>() {
            @Override
            public void onResponse(Call<Events> call, Response<Events> response) {
                if(response.body() != null){
                    eventsRequest.onRequestSuccess(true, response.body().getItems());
                }else{
                    eventsRequest.onRequestSuccess(false, null);
                }
            }

            @Override
            public void onFailure(Call<Events> call, Throwable t) {
                eventsRequest.onRequestSuccess(false, null);
            }
        });
    }

    /**
     * Same as getEventsFromPackage, but on the event-collections path with a collection id.
     */
    public static void getEventsFromCollection(Context context, int event_collection_id, final EventsModelsFromPackageRequest eventsRequest) {

        DebrecenApplication.getApiService().getEventsFromCollection(
                PrefsUtils.getSingleString(context, "X-Session-Token"),
                PrefsUtils.getSingleString(context, "Accept-Language"), event_collection_id).enqueue(new Callback<Events>() {
            @Override
            public void onResponse(Call<Events> call, Response<Events> response) {

                if(null != response.body()){

                    eventsRequest.onRequestSuccess(true, response.body().getItems());

                }else {

                    eventsRequest.onRequestSuccess(false, null);

                }

            }

            @Override
            public void onFailure(Call<Events> call, Throwable t) {

                eventsRequest.onRequestSuccess(false, null);
            }
        });
    }

    /**
     * Callback for event package lists from getEventPackages and getDeeplinkDatasForEventPackage;
     * a false flag always comes with a null list.
     */
    public interface EventPackagesRequest {

        void onRequestSuccess(boolean success, List<EPackage> mEventPackages);
    }

    /**
     * Lists all event packages for the stored session and language. It reports (true, items) when
     * there is a body and (false, null) otherwise, and does not log failures.
     */
    public static void getEventPackages(Context context, final EventPackagesRequest eventPackagesRequest) {

        Call<EventPackages> call = DebrecenApplication.getApiService().getEventPackages(
                PrefsUtils.getSingleString(context, "X-Session-Token"), PrefsUtils.getSingleString(context, "Accept-Language"));
        call.enqueue(new Callback<EventPackages>() {

            @Override
            public void onResponse(Call<EventPackages> call, Response<EventPackages> response) {

                if(null != response.body()){

                    eventPackagesRequest.onRequestSuccess(true, response.body().getItems());

                }else {

                    eventPackagesRequest.onRequestSuccess(false, null);

                }

            }

            @Override
            public void onFailure(Call<EventPackages> call, Throwable t) {
                eventPackagesRequest.onRequestSuccess(false, null);

            }
        });

    }

    /**
     * Callback for getDeeplinkDatasForPlaces; success hands over the whole Places wrapper.
     */
    public interface OnPlacesRequest {

        void onRequestSuccess(Places places);

        void onRequestFailure();
    }
}
