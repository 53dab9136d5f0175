/*
 * Bus event carrying the current unread message count.
 */
package valsarix.market.bus;

public class UnreadMessagesCountEvent {
    public int count;

    public UnreadMessagesCountEvent(int count) {
        this.count = count;
    }
}
