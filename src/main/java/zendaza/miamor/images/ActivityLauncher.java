/*
 * Starts the given intent from the given activity and adds nothing to it.
 */
package zendaza.miamor.images;

import android.app.Activity;
import android.content.Intent;

final class ActivityLauncher {

    static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
