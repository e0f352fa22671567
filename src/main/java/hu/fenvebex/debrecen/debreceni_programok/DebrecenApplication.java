package hu.fenvebex.debrecen.debreceni_programok;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.mapbox.mapboxsdk.geometry.LatLng;

import hu.fenvebex.debrecen.debreceni_programok.data.model.NetworkStateChanged;
import hu.fenvebex.debrecen.debreceni_programok.enums.CategoryType;
import hu.fenvebex.debrecen.debreceni_programok.service.ApiClient;
import hu.fenvebex.debrecen.debreceni_programok.service.WebserviceInterfaces;
import hu.fenvebex.debrecen.debreceni_programok.utils.AppUtils;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The application: initialises the store, keeps the state shared between the screens (date
 * range, last location, favourites tab) and posts NetworkStateChanged when the connection is
 * lost or comes back.
 */
public class DebrecenApplication extends Application {

    /** A stop not followed by a resume within this time counts as going to the background. */
    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;

    private static DebrecenApplication instance;

    private Calendar startDate;
    private Calendar endDate;
    private LatLng currentLatlng;
    private int itemHeight;
    private CategoryType favoriteType;

    public boolean wasInBackground;
    private Timer activityTransitionTimer;

    private boolean internetConnected;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Realm.init(this);
        // Only a change of state is posted; the sticky broadcast delivered on registering
        // carries the state we start from.
        internetConnected = AppUtils.isNetworkAvailable(this);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = AppUtils.isNetworkAvailable(context);
                if (connected != internetConnected) {
                    internetConnected = connected;
                    EventBus.getDefault().post(new NetworkStateChanged(connected));
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static DebrecenApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static WebserviceInterfaces getApiService() {
        return ApiClient.getClient().create(WebserviceInterfaces.class);
    }

    /**
     * Called on stop: if no screen resumes before the timer fires, wasInBackground becomes true.
     */
    public void startActivityTransitionTimer() {
        if (activityTransitionTimer != null) {
            activityTransitionTimer.cancel();
        }
        activityTransitionTimer = new Timer(true);
        activityTransitionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                wasInBackground = true;
            }
        }, MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    /**
     * Called on resume, after wasInBackground was read.
     */
    public void stopActivityTransitionTimer() {
        if (activityTransitionTimer != null) {
            activityTransitionTimer.cancel();
        }
        wasInBackground = false;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public LatLng getCurrentLatlng() {
        return currentLatlng;
    }

    public void setCurrentLatlng(LatLng currentLatlng) {
        this.currentLatlng = currentLatlng;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public CategoryType getFavoriteType() {
        return favoriteType;
    }

    public void setFavoriteType(CategoryType favoriteType) {
        this.favoriteType = favoriteType;
    }
}
