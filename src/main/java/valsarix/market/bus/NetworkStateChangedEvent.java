/*
 * Bus event with no data, signalling a network state change.
 */
package valsarix.market.bus;

public class NetworkStateChangedEvent {
}
