/*
 * Bus event with no data, signalling that a screen should be recreated.
 */
package valsarix.market.bus;

public class RecreateEvent {
}
