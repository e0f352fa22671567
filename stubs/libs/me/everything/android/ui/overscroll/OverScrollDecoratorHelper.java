/*
 * Stand-in for android-overscroll-decor's me.everything.android.ui.overscroll.OverScrollDecoratorHelper
 * (the library is not served by the package registry): the over-scroll bounce is only a visual
 * effect, so nothing is set up.
 */
package me.everything.android.ui.overscroll;

import androidx.recyclerview.widget.RecyclerView;

public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
    }
}
