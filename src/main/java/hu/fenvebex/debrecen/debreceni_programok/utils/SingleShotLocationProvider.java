package hu.fenvebex.debrecen.debreceni_programok.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * Asks for exactly one location fix and reports it once on the main thread. The callers must
 * have checked the location permission and GPS before.
 */
public class SingleShotLocationProvider {

    public interface LocationCallback {
        void onNewLocationAvailable(GPSCoordinates location);
    }

    /**
     * The network provider is used while it is enabled, as it answers faster; otherwise GPS.
     */
    @SuppressLint("MissingPermission")
    public static void requestSingleUpdate(Context context, LocationCallback callback) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        locationManager.requestLocationUpdates(provider, 0, 0, new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                // Only the first fix counts.
                locationManager.removeUpdates(this);
                callback.onNewLocationAvailable(new GPSCoordinates(location.getLatitude(), location.getLongitude()));
            }
        }, Looper.getMainLooper());
    }

    public static class GPSCoordinates {
        public float latitude;
        public float longitude;

        public GPSCoordinates(double latitude, double longitude) {
            this.latitude = (float) latitude;
            this.longitude = (float) longitude;
        }
    }
}
