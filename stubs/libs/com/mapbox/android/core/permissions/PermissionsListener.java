/*
 * Stand-in for Mapbox's com.mapbox.android.core.permissions.PermissionsListener: told the
 * outcome of a PermissionsManager location request.
 */
package com.mapbox.android.core.permissions;

import java.util.List;

public interface PermissionsListener {
    void onExplanationNeeded(List<String> permissionsToExplain);

    void onPermissionResult(boolean granted);
}
