/*
 * Event that fills eventObj in load(); eventObj stays null until then.
 */
package valsarix.market.bus;

public abstract class BaseLoadEvent<T> {
    public T eventObj;

    public abstract void load();

    public T getEventObj() {
        return eventObj;
    }
}
