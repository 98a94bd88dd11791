/*
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad and leaves the
 * screen's ad container empty.
 */
package zendaza.miamor.images;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

    public static void loadAd(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
    }
}
