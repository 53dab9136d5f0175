/*
 * Maps Statistic objects to rows of the STATISTIC table for greenDAO. It creates the table, binds
 * an entity's fields into insert and update statements, rebuilds entities from cursor rows and
 * runs the item-id lookup. The Properties ordinals, the column order in createTable, the bind
 * indices and the cursor offsets all describe the same six columns and must change together. The
 * key is a SQLite rowid alias, so a Statistic saved with a null id gets a database-assigned id
 * written back into it.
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
 * DAO for table "STATISTIC".
 */
public class StatisticDao extends AbstractDao<Statistic, Long> {

    public static final String TABLENAME = "STATISTIC";

    /**
     * Properties of entity Statistic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 carries the primary-key flag, and its column is named _id, unlike the other
         * upper-case columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ItemId = new Property(1, String.class, "itemId", false, "ITEM_ID");
        public final static Property PriceMedian = new Property(2, Float.class, "priceMedian", false, "PRICE_MEDIAN");
        public final static Property LowestPrice = new Property(3, Float.class, "lowestPrice", false, "LOWEST_PRICE");
        public final static Property HighestPrice = new Property(4, Float.class, "highestPrice", false, "HIGHEST_PRICE");
        public final static Property Volume = new Property(5, Integer.class, "volume", false, "VOLUME");
    }

    /**
     * Built once on the first lookup and then shared; each caller takes a per-thread copy before
     * setting its parameter.
     */
    private Query<Statistic> item_ItemToStatisticQuery;

    public StatisticDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id an alias of SQLite's rowid, and no column is NOT NULL, so
        // any field may be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"STATISTIC\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ITEM_ID\" TEXT," + // 1: itemId
                "\"PRICE_MEDIAN\" REAL," + // 2: priceMedian
                "\"LOWEST_PRICE\" REAL," + // 3: lowestPrice
                "\"HIGHEST_PRICE\" REAL," + // 4: highestPrice
                "\"VOLUME\" INTEGER);"); // 5: volume
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Statistic entity) {
        // The compiled statement is reused between entities, so clearing first sends a null field
        // as NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so an insert stores NULL and SQLite picks the next
        // rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindString(2, itemId);
        }

        Float priceMedian = entity.getPriceMedian();
        if (priceMedian != null) {
            // The Float widens to double for the REAL column, and reading back with getFloat
            // narrows it again.
            stmt.bindDouble(3, priceMedian);
        }

        Float lowestPrice = entity.getLowestPrice();
        if (lowestPrice != null) {
            stmt.bindDouble(4, lowestPrice);
        }

        Float highestPrice = entity.getHighestPrice();
        if (highestPrice != null) {
            stmt.bindDouble(5, highestPrice);
        }

        Integer volume = entity.getVolume();
        if (volume != null) {
            stmt.bindLong(6, volume);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Statistic entity) {
        // Same binding as the DatabaseStatement overload above, for the plain Android statement
        // type; the two must stay identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String itemId = entity.getItemId();
        if (itemId != null) {
            stmt.bindString(2, itemId);
        }

        Float priceMedian = entity.getPriceMedian();
        if (priceMedian != null) {
            stmt.bindDouble(3, priceMedian);
        }

        Float lowestPrice = entity.getLowestPrice();
        if (lowestPrice != null) {
            stmt.bindDouble(4, lowestPrice);
        }

        Float highestPrice = entity.getHighestPrice();
        if (highestPrice != null) {
            stmt.bindDouble(5, highestPrice);
        }

        Integer volume = entity.getVolume();
        if (volume != null) {
            stmt.bindLong(6, volume);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the key is always at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Statistic readEntity(Cursor cursor, int offset) {
        Statistic entity = new Statistic( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // itemId
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // priceMedian
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // lowestPrice
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // highestPrice
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // volume
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Statistic entity, int offset) {
        // Refills an existing object in place, column for column, with the same null checks as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setItemId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPriceMedian(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setLowestPrice(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setHighestPrice(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setVolume(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(Statistic entity, long rowId) {
        // Copies the rowid SQLite returned into the entity: a Statistic inserted with id null that
        // becomes row 42 then returns 42 from getId().
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Statistic entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Statistic entity) {
        // Expects a non-null entity, unlike getKey; a Statistic with no id counts as not yet
        // stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "itemToStatistic" to-many relationship of Item. */
    public List<Statistic> _queryItem_ItemToStatistic(String itemId) {
        // Synchronized so two threads calling at the same time cannot both build the query.
        // eq(null) only reserves the placeholder that setParameter fills on each call.
        synchronized (this) {
            if (item_ItemToStatisticQuery == null) {
                QueryBuilder<Statistic> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ItemId.eq(null));
                item_ItemToStatisticQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting parameter 0 here
        // does not race with other callers. For itemId "a1" the list holds every row whose ITEM_ID
        // is "a1".
        Query<Statistic> query = item_ItemToStatisticQuery.forCurrentThread();
        query.setParameter(0, itemId);
        return query.list();
    }
}
