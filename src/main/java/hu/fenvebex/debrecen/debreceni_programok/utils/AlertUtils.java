/*
 * Shows a modal dialog asking the user to turn on location, with texts taken from the string
 * resources of the given context.
 */
package hu.fenvebex.debrecen.debreceni_programok.utils;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import hu.fenvebex.debrecen.debreceni_programok.R;

/**
 * This class is for dialogs and alerts
 */
public class AlertUtils {

    private int RESULTCODE = 1;

    /**
     * GPS alert
     *
     * @param context
     */
    public static void buildAlertMessageNoGps(Context context) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog is not cancelable, so it closes only through its buttons: positive opens the
        // system location-source settings from the given context, and negative cancels.
        builder.setMessage(context.getResources().getString(R.string.gps_on_text))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.settings_change_lang_true), (dialog, id) -> context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(context.getResources().getString(R.string.settings_not), (dialog, id) -> dialog.cancel());
        final AlertDialog alert = builder.create();
        alert.show();
    }

}
