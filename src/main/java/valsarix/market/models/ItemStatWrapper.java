/*
 * Groups one statistic record with two series of price points, one named for 48 hours and one for
 * 90 days, both starting empty.
 */
package valsarix.market.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import valsarix.market.dao.Statistic;

public class ItemStatWrapper {
    public Statistic statistic;
    public List<StatisticData> hours48 = new ArrayList<>();
    public List<StatisticData> days90 = new ArrayList<>();

    /**
     * One price point: open, close, min, max, average and median prices, volume, donchBot,
     * donchTop and a moving average.
     */
    public static class StatisticData {
        public int closedPrice;
        public int maxPrice;
        public float avgPrice;
        public int minPrice;
        public int openPrice;
        public int volume;
        public int donchBot;
        public int donchTop;
        public float movingAvg;
        public String id;
        public float median;
        public Date datetime;
    }
}
