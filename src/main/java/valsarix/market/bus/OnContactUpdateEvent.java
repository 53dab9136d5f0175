/*
 * Loads contacts for the bus: load() queries users flagged IsContact, sorted by Name ascending,
 * into eventObj. BusProvider.loadAndPost runs this on a worker thread before posting.
 */
package valsarix.market.bus;

import java.util.List;

import valsarix.market.DaoHelper;
import valsarix.market.dao.User;
import valsarix.market.dao.UserDao;

public class OnContactUpdateEvent extends BaseLoadEvent<List<User>> {
    @Override
    public void load() {
        // Each load opens a new DAO session, so the list reflects the stored state at load time.
        eventObj =
                DaoHelper
                        .newSession()
                        .getUserDao()
                        .queryBuilder()
                        .where(UserDao.Properties.IsContact.eq(true))
                        .orderAsc(UserDao.Properties.Name)
                        .list();
    }
}
