/*
 * ArrayList subtype whose create splits a collection, in iteration order, into consecutive chunks
 * of at most count elements.
 */
package valsarix.market.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class InnerX<T> extends ArrayList<T> {
    /**
     * count must be at least 1, or no element is taken and the loop never ends. Five items with
     * count 2 give chunks of 2, 2 and 1.
     */
    public static <T> List<InnerX<T>> create(Collection<T> list, int count) {
        List<InnerX<T>> chunks = new ArrayList<>();
        Iterator<T> iterator = list.iterator();

        while (iterator.hasNext()) {
            InnerX<T> chunk = new InnerX<>(count);
            chunks.add(chunk);

            while (chunk.size() < count && iterator.hasNext()) {
                chunk.add(iterator.next());
            }
        }

        return chunks;
    }

    @SuppressWarnings("unused")
    public InnerX() {
    }

    public InnerX(int initialCapacity) {
        super(initialCapacity);
    }

    @SuppressWarnings("unused")
    public InnerX(Collection<? extends T> c) {
        super(c);
    }
}
