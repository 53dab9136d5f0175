package valsarix.market.utils;

public class IdUtils {

    /** The same int for the same key on every run (String.hashCode is fixed by the language). */
    public static int stringToNumber(String key) {
        return key.hashCode();
    }
}
