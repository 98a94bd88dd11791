/*
 * Masks screenLayout down to its size bits, for example SCREENLAYOUT_SIZE_LARGE on a large screen.
 */
package zendaza.miamor.images;

import android.content.Context;
import android.content.res.Configuration;

final class ConfigResolver {

    /**
     * The screen's size class, one of Configuration.SCREENLAYOUT_SIZE_*.
     */
    static int resolve(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
