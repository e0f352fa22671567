/*
 * Stand-in for Mapbox's com.mapbox.mapboxsdk.maps.UiSettings: stores whether the attribution
 * and the logo would be shown.
 */
package com.mapbox.mapboxsdk.maps;

public class UiSettings {

    private boolean attributionEnabled = true;
    private boolean logoEnabled = true;

    UiSettings() {
    }

    public boolean isAttributionEnabled() {
        return attributionEnabled;
    }

    public void setAttributionEnabled(boolean enabled) {
        attributionEnabled = enabled;
    }

    public boolean isLogoEnabled() {
        return logoEnabled;
    }

    public void setLogoEnabled(boolean enabled) {
        logoEnabled = enabled;
    }
}
