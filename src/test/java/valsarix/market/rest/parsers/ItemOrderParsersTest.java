/*
 * Requests item info, item statistics and a missing item through AppRest and checks what the
 * parsers make of each reply. Every success is added to replies and every failure stored in error.
 * Each settle waits for that count before the next request, so replies.get(0) is the info and
 * get(1) the statistics.
 */
package valsarix.market.rest.parsers;

import org.junit.Test;

import java.util.*;

import valsarix.market.MarketTestCase;
import valsarix.market.dao.Item;
import valsarix.market.models.*;
import valsarix.market.rest.AppRest;

import static org.junit.Assert.*;

public class ItemOrderParsersTest extends MarketTestCase {
    private final List<Object> replies = new ArrayList<>();
    private com.norrivex.Error error;

    @Test
    public void repliesOfItemsAndTheirFiguresAreParsed() throws Exception {
        AppRest.requestItemInfo("aurora_rifle_barrel", replies::add, e -> error = e);
        settle(() -> replies.size() == 1);
        AppRest.requestItemStat("aurora_rifle_set", replies::add, e -> error = e);
        settle(() -> replies.size() == 2);
        ItemInfoWrapper info = (ItemInfoWrapper) replies.get(0);
        ItemStatWrapper stat = (ItemStatWrapper) replies.get(1);
        assertEquals("weapon, component false", info.main.getTags() + " " + info.main.isSetRoot());
        StringBuilder set = new StringBuilder();
        for (Item part : info.itemInSet) set.append(part.getName()).append(part.isSetRoot() ? "* " : " ");
        // A star marks the part whose isSetRoot is true, and the set lists its parts in the order
        // shown.
        assertEquals("aurora_rifle_set* aurora_rifle_blueprint aurora_rifle_barrel aurora_rifle_receiver ", set.toString());
        assertEquals("110.0 105.0 115.0 2", stat.statistic.getPriceMedian() + " " + stat.statistic.getLowestPrice() + " "
                + stat.statistic.getHighestPrice() + " " + stat.statistic.getVolume());
        // Two daily points over 90 days and one 48-hour point closed at 115.
        assertEquals("2 1 115", stat.days90.size() + " " + stat.hours48.size() + " " + stat.hours48.get(0).closedPrice);
        assertNotNull(stat.days90.get(0).datetime);

        AppRest.requestItemInfo("no_such_item", replies::add, e -> error = e);
        settle(() -> error != null);
        // ErrorParser pulls the readable text out of the raw error message.
        assertEquals("404 No such item", error.getCode() + " " + new ErrorParser().parse(error.getMessage()));
    }
}
