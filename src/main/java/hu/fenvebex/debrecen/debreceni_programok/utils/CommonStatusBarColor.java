/*
 * Colors an activity's status bar from a hex string; the system-bar-background flag is set first
 * because the window only draws the color with it.
 */
package hu.fenvebex.debrecen.debreceni_programok.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public class CommonStatusBarColor {

    public void StatusBarColor(Activity activity, String hexColorCode){
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor(hexColorCode));
    }
}
