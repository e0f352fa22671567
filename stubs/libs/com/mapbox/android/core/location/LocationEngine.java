/*
 * Stand-in for Mapbox's com.mapbox.android.core.location.LocationEngine: only the type, which
 * the app declares but never obtains.
 */
package com.mapbox.android.core.location;

public interface LocationEngine {
}
