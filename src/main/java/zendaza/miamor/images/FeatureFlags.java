/*
 * A single switch that always reports the wallpaper feature as enabled.
 */
package zendaza.miamor.images;

final class FeatureFlags {

    static boolean isWallpaperDisabled() {
        return false;
    }
}
