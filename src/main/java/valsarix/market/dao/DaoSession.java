/*
 * Backs one unit of work by cloning each registered DaoConfig, giving the clone its own identity
 * scope, building a DAO on it, and mapping the entity class to that DAO. Entities loaded through
 * these DAOs receive this session. They use it to resolve relations and to update or delete
 * themselves.
 */
package valsarix.market.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds one DAO per entity; the entity classes are registered, so the session's own insert,
 * update and delete find the DAO of the entity passed.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig itemDaoConfig;
    private final DaoConfig orderDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig statisticDaoConfig;

    private final ItemDao itemDao;
    private final OrderDao orderDao;
    private final UserDao userDao;
    private final CategoryDao categoryDao;
    private final StatisticDao statisticDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the identity cache per session, so two sessions
        // from one DaoMaster do not share cached entities.
        itemDaoConfig = daoConfigMap.get(ItemDao.class).clone();
        itemDaoConfig.initIdentityScope(type);

        orderDaoConfig = daoConfigMap.get(OrderDao.class).clone();
        orderDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        statisticDaoConfig = daoConfigMap.get(StatisticDao.class).clone();
        statisticDaoConfig.initIdentityScope(type);

        // The configs must be prepared before the DAOs are built, since each DAO takes its config
        // and this session at construction.
        itemDao = new ItemDao(itemDaoConfig, this);
        orderDao = new OrderDao(orderDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        statisticDao = new StatisticDao(statisticDaoConfig, this);

        // The keys here are the entity classes, not the DAO classes used above to look up the
        // configs.
        registerDao(Item.class, itemDao);
        registerDao(Order.class, orderDao);
        registerDao(User.class, userDao);
        registerDao(Category.class, categoryDao);
        registerDao(Statistic.class, statisticDao);
    }

    public ItemDao getItemDao() {
        return itemDao;
    }

    public OrderDao getOrderDao() {
        return orderDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public StatisticDao getStatisticDao() {
        return statisticDao;
    }
}
