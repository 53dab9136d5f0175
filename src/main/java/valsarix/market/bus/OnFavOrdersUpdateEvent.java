/*
 * Loads tracked orders for the bus: load() queries orders flagged IsTracked, oldest Updated first,
 * into eventObj. BusProvider.loadAndPost runs it on a worker thread before posting.
 */
package valsarix.market.bus;

import java.util.List;

import valsarix.market.DaoHelper;
import valsarix.market.dao.Order;
import valsarix.market.dao.OrderDao;

public class OnFavOrdersUpdateEvent extends BaseLoadEvent<List<Order>> {
    @Override
    public void load() {
        // Each load opens a new DAO session; a later load replaces the list.
        eventObj =
                DaoHelper
                        .newSession()
                        .getOrderDao()
                        .queryBuilder()
                        .where(OrderDao.Properties.IsTracked.eq(true))
                        .orderAsc(OrderDao.Properties.Updated)
                        .list();

    }
}
