/*
 * Maps Order entities to and from the ORDERS table, keyed by a text ID. Properties, the CREATE
 * TABLE column order, both bindValues overloads and both readEntity overloads must list the
 * columns in the same order, with each bind slot being the property ordinal plus one. Dates are
 * stored as epoch milliseconds and Booleans as 1 or 0. It also answers Item's to-many lookup of
 * orders by ITEM_ID with one prepared query shared across threads. Entities it loads or inserts
 * receive the session through attachEntity.
 */
package valsarix.market.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "ORDERS".
 */
public class OrderDao extends AbstractDao<Order, String> {

    public static final String TABLENAME = "ORDERS";

    /**
     * Properties of entity Order.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Price = new Property(1, Float.class, "price", false, "PRICE");
        public final static Property Quantity = new Property(2, Integer.class, "quantity", false, "QUANTITY");
        public final static Property ModRank = new Property(3, Integer.class, "modRank", false, "MOD_RANK");
        public final static Property ActionType = new Property(4, String.class, "actionType", false, "ACTION_TYPE");
        public final static Property Platform = new Property(5, String.class, "platform", false, "PLATFORM");
        public final static Property Subtype = new Property(6, String.class, "subtype", false, "SUBTYPE");
        /**
         * Date properties are stored in INTEGER columns holding the getTime() milliseconds.
         */
        public final static Property Created = new Property(7, java.util.Date.class, "created", false, "CREATED");
        public final static Property Updated = new Property(8, java.util.Date.class, "updated", false, "UPDATED");
        public final static Property IsTracked = new Property(9, Boolean.class, "isTracked", false, "IS_TRACKED");
        public final static Property IsRecent = new Property(10, Boolean.class, "isRecent", false, "IS_RECENT");
        /**
         * ItemId is the column that _queryItem_ItemsToOrders filters on and that Order.getItem
         * loads by.
         */
        public final static Property ItemId = new Property(11, String.class, "itemId", false, "ITEM_ID");
        public final static Property UserId = new Property(12, String.class, "userId", false, "USER_ID");
    }

    private DaoSession daoSession;

    /**
     * Built lazily on the first to-many lookup and then reused; it is guarded by this DAO's
     * monitor.
     */
    private Query<Order> item_ItemsToOrdersQuery;

    public OrderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, an existing ORDERS table is left alone instead of making CREATE TABLE fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID is NOT NULL. ITEM_ID and USER_ID are plain TEXT with no foreign-key constraint,
        // so an order may point at an item or user that is not stored.
        db.execSQL("CREATE TABLE " + constraint + "\"ORDERS\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"PRICE\" REAL," + // 1: price
                "\"QUANTITY\" INTEGER," + // 2: quantity
                "\"MOD_RANK\" INTEGER," + // 3: modRank
                "\"ACTION_TYPE\" TEXT," + // 4: actionType
                "\"PLATFORM\" TEXT," + // 5: platform
                "\"SUBTYPE\" TEXT," + // 6: subtype
                "\"CREATED\" INTEGER," + // 7: created
                "\"UPDATED\" INTEGER," + // 8: updated
                "\"IS_TRACKED\" INTEGER," + // 9: isTracked
                "\"IS_RECENT\" INTEGER," + // 10: isRecent
                "\"ITEM_ID\" TEXT," + // 11: itemId
                "\"USER_ID\" TEXT);"); // 12: userId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Order entity) {
        // Clearing matters because the statement is reused. A field that is null now must not keep
        // the previous entity's value, and an unbound slot stores NULL.
        stmt.clearBindings();
        // The key is bound with no null check, so it must be set before an insert or update.
        stmt.bindString(1, entity.getId());

        Float price = entity.getPrice();
        if (price != null) {
            // The Float widens to double for binding, and readEntity narrows it back with
            // getFloat.
            stmt.bindDouble(2, price);
        }

        Integer quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindLong(3, quantity);
        }

        Integer modRank = entity.getModRank();
        if (modRank != null) {
            stmt.bindLong(4, modRank);
        }

        String actionType = entity.getActionType();
        if (actionType != null) {
            stmt.bindString(5, actionType);
        }

        String platform = entity.getPlatform();
        if (platform != null) {
            stmt.bindString(6, platform);
        }

        String subtype = entity.getSubtype();
        if (subtype != null) {
            stmt.bindString(7, subtype);
        }

        java.util.Date created = entity.getCreated();
        if (created != null) {
            // Example: a Date 1000 ms after the epoch binds as 1000 at parameter 8.
            stmt.bindLong(8, created.getTime());
        }

        java.util.Date updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindLong(9, updated.getTime());
        }

        Boolean isTracked = entity.getIsTracked();
        if (isTracked != null) {
            // True binds 1, false binds 0 and null leaves NULL, so readEntity can restore all
            // three states.
            stmt.bindLong(10, isTracked ? 1L: 0L);
        }

        Boolean isRecent = entity.getIsRecent();
        if (isRecent != null) {
            stmt.bindLong(11, isRecent ? 1L: 0L);
        }

        String itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindString(12, itemId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(13, userId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Order entity) {
        // Performs the same bindings as the DatabaseStatement overload, for Android's own
        // statement type, so column changes must be made in both.
        stmt.clearBindings();
        stmt.bindString(1, entity.getId());

        Float price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(2, price);
        }

        Integer quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindLong(3, quantity);
        }

        Integer modRank = entity.getModRank();
        if (modRank != null) {
            stmt.bindLong(4, modRank);
        }

        String actionType = entity.getActionType();
        if (actionType != null) {
            stmt.bindString(5, actionType);
        }

        String platform = entity.getPlatform();
        if (platform != null) {
            stmt.bindString(6, platform);
        }

        String subtype = entity.getSubtype();
        if (subtype != null) {
            stmt.bindString(7, subtype);
        }

        java.util.Date created = entity.getCreated();
        if (created != null) {
            stmt.bindLong(8, created.getTime());
        }

        java.util.Date updated = entity.getUpdated();
        if (updated != null) {
            stmt.bindLong(9, updated.getTime());
        }

        Boolean isTracked = entity.getIsTracked();
        if (isTracked != null) {
            stmt.bindLong(10, isTracked ? 1L: 0L);
        }

        Boolean isRecent = entity.getIsRecent();
        if (isRecent != null) {
            stmt.bindLong(11, isRecent ? 1L: 0L);
        }

        String itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindString(12, itemId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(13, userId);
        }
    }

    @Override
    protected final void attachEntity(Order entity) {
        super.attachEntity(entity);
        // Gives each attached Order this session, which fills its daoSession and myDao so that
        // relations, update and delete work.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // A NULL ID column yields a null key; offset is where this entity's columns begin in the
        // cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Order readEntity(Cursor cursor, int offset) {
        // The arguments follow the Order constructor, which matches the ordinals. ID is read
        // without isNull because its column is NOT NULL, and any nonzero stored flag becomes true.
        Order entity = new Order( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1), // price
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // quantity
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // modRank
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // actionType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // platform
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // subtype
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // created
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // updated
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isTracked
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isRecent
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // itemId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // userId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Order entity, int offset) {
        // Refills an existing Order through its setters with the same mapping as the
        // constructor-based overload, leaving the loaded item and user objects untouched.
        entity.setId(cursor.getString(offset + 0));
        entity.setPrice(cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1));
        entity.setQuantity(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setModRank(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setActionType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPlatform(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSubtype(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // NULL stays null; any stored value is rebuilt as a Date of that many milliseconds.
        entity.setCreated(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setUpdated(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setIsTracked(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setIsRecent(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setItemId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUserId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    protected final String updateKeyAfterInsert(Order entity, long rowId) {
        // The key is the text ID already in the entity, so the SQLite rowId is unused.
        return entity.getId();
    }

    @Override
    public String getKey(Order entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Order entity) {
        // Expects a non-null Order and returns true once any ID is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true makes the base class call updateKeyAfterInsert and attach the entity
        // after an insert.
        return true;
    }

    /** Internal query to resolve the "itemsToOrders" to-many relationship of Item. */
    public List<Order> _queryItem_ItemsToOrders(String itemId) {
        // The lock lets only one thread build the shared query, and later calls skip the build.
        synchronized (this) {
            if (item_ItemsToOrdersQuery == null) {
                QueryBuilder<Order> queryBuilder = queryBuilder();
                // null is a placeholder: the real itemId is set on each call as parameter 0, the
                // only parameter of this query.
                queryBuilder.where(Properties.ItemId.eq(null));
                item_ItemsToOrdersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy for the calling thread, so setting the parameter here
        // does not disturb other threads using the same query.
        Query<Order> query = item_ItemsToOrdersQuery.forCurrentThread();
        query.setParameter(0, itemId);
        // An itemId with no matching rows gives an empty list.
        return query.list();
    }
}
