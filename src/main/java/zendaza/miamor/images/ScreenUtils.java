/*
 * Counts a screen as a tablet from a smallest width of 600 dp, and reports the display width in
 * pixels.
 */
package zendaza.miamor.images;

import android.content.Context;

final class ScreenUtils {

    static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
