/*
 * Checks that onLimitIsReached fires exactly once when responses, errors and run() together count
 * the pending number down to zero, and never again afterwards.
 */
package com.norrivex;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CountDownListenerTest {
    int fired;

    CountDownListener<String> counting(int pending) {
        return new CountDownListener<String>(pending) {
            @Override
            public void onLimitIsReached() {
                fired++;
            }
        };
    }

    @Test
    public void firesOnceWhenResponsesErrorsAndRunsReachZero() {
        CountDownListener<String> three = counting(3);
        three.onResponse("a");
        three.onError(new Error(500, "down"));
        three.run();
        assertEquals(1, fired);
        three.onResponse("late");
        // A listener built with zero pending does not fire on run().
        counting(0).run();
        assertEquals(1, fired);
    }
}
