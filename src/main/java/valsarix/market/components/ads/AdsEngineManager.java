/*
 * Builds a new AdsEngineHolder for each call and caches nothing between calls.
 */
package valsarix.market.components.ads;

public class AdsEngineManager {

    /**
     * count is how many interstitials of the unit the engine keeps loaded at once.
     */
    public static AdsEngineHolder newEngine(int count, String unitId) {
        return new AdsEngineHolder(count, unitId);
    }
}
