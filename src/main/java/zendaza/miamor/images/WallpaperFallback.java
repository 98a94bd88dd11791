/*
 * isAvailable asks the package manager whether any activity handles ACTION_SET_WALLPAPER, and
 * start launches that action. isSupported always returns false.
 */
package zendaza.miamor.images;

import android.app.Activity;
import android.content.Intent;

/**
 * The system wallpaper picker, for when no app takes the "set as" chooser.
 */
final class WallpaperFallback {

    /**
     * Whether the "set as" chooser route is used below SDK 9, where it is not.
     */
    static boolean isSupported() {
        return false;
    }

    static boolean isAvailable() {
        // Relies on AndromoApplication.getInstance, which is null until the application's onCreate
        // has run.
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
    }

    static void start(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
