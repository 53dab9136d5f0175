/*
 * Counts down one shared atomic total on every response, error or run call, in any mix, and calls
 * onLimitIsReached from the call that brings it to zero.
 */
package com.norrivex;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class CountDownListener<T> implements Request.Listener<T>, Request.ErrorListener, Runnable {

    public AtomicInteger pendingCount;

    public abstract void onLimitIsReached();

    public CountDownListener(int pendingCount) {
        // Starting at 3, the third callback triggers; starting at zero or below, the count only
        // goes negative and never triggers.
        this.pendingCount = new AtomicInteger(pendingCount);
    }

    @Override
    public void onError(Error error) {
        if (pendingCount.decrementAndGet() == 0) {
            onLimitIsReached();
        }
    }

    @Override
    public void onResponse(T response) {
        if (pendingCount.decrementAndGet() == 0) {
            onLimitIsReached();
        }
    }

    @Override
    public void run() {
        if (pendingCount.decrementAndGet() == 0) {
            onLimitIsReached();
        }
    }

}
