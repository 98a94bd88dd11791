/*
 * Stand-in for the ad service's configuration (see AdLoader): the ad placements the screens ask for.
 */
package zendaza.miamor.images;

public final class AdConfig {

    public enum Placement {
        CONTENT
    }
}
