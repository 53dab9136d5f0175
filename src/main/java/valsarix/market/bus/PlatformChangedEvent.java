/*
 * Bus event carrying a platform switch from the old value to the new one.
 */
package valsarix.market.bus;

public class PlatformChangedEvent {
    public String platformNew, platformOld;

    /**
     * Arguments are old then new, the reverse of the field declaration.
     */
    public PlatformChangedEvent(String platformOld, String platformNew) {
        this.platformOld = platformOld;
        this.platformNew = platformNew;
    }
}
