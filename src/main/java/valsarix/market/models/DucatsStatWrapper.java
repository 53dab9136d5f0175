/*
 * Holds two lists of ducat statistics, one per period; all() concatenates them into a new list,
 * hour entries first, leaving both fields untouched.
 */
package valsarix.market.models;

import java.util.ArrayList;
import java.util.List;

import valsarix.market.dao.DucatStat;

public class DucatsStatWrapper {
    public List<DucatStat> previousHour = new ArrayList<>();
    public List<DucatStat> previousDay = new ArrayList<>();

    public List<DucatStat> all() {
        List<DucatStat> ducatStats = new ArrayList<>();
        ducatStats.addAll(previousHour);
        ducatStats.addAll(previousDay);
        return ducatStats;
    }
}
