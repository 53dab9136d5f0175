package valsarix.market.utils;

import java.util.Iterator;
import java.util.List;

public class FilterUtils {

    public interface FilterCondition<T> {
        boolean matches(T object);
    }

    /**
     * Removes from the list, in place, every element that fails at least one condition.
     */
    @SuppressWarnings("unchecked")
    public static <T> void filterOut(List<T> list, List<FilterCondition> conditions) {
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            T object = iterator.next();
            for (FilterCondition condition : conditions) {
                if (!condition.matches(object)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }
}
