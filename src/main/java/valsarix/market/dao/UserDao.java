/*
 * Maps User objects to rows of the USER table for greenDAO. It creates the table, binds twelve
 * fields into insert and update statements, reads rows back into users and attaches each managed
 * user to the session. The key is the text ID held by the User, not a database rowid, so the id
 * must be set before insert and is never rewritten afterwards. Dates are stored as epoch
 * milliseconds and Booleans as 1 or 0. The Properties ordinals, the createTable column order, the
 * bind indices and the cursor offsets must all change together.
 */
package valsarix.market.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER".
 */
public class UserDao extends AbstractDao<User, String> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, and it is a String, so this DAO's key type is String
         * rather than a rowid.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(2, String.class, "icon", false, "ICON");
        public final static Property Locale = new Property(3, String.class, "locale", false, "LOCALE");
        public final static Property Platform = new Property(4, String.class, "platform", false, "PLATFORM");
        public final static Property Status = new Property(5, Integer.class, "status", false, "STATUS");
        public final static Property LastSeen = new Property(6, java.util.Date.class, "lastSeen", false, "LAST_SEEN");
        public final static Property Reputation = new Property(7, Integer.class, "reputation", false, "REPUTATION");
        public final static Property OrdersCount = new Property(8, Integer.class, "ordersCount", false, "ORDERS_COUNT");
        public final static Property IsContact = new Property(9, Boolean.class, "isContact", false, "IS_CONTACT");
        public final static Property Verification = new Property(10, Boolean.class, "verification", false, "VERIFICATION");
        public final static Property CheckCode = new Property(11, String.class, "checkCode", false, "CHECK_CODE");
    }

    /**
     * Kept so that attachEntity can hand the session to every user it attaches.
     */
    private DaoSession daoSession;

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL, so the database never supplies it, and inserting a
        // second user with the same ID fails the unique key unless the insert replaces the row.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ICON\" TEXT," + // 2: icon
                "\"LOCALE\" TEXT," + // 3: locale
                "\"PLATFORM\" TEXT," + // 4: platform
                "\"STATUS\" INTEGER," + // 5: status
                "\"LAST_SEEN\" INTEGER," + // 6: lastSeen
                "\"REPUTATION\" INTEGER," + // 7: reputation
                "\"ORDERS_COUNT\" INTEGER," + // 8: ordersCount
                "\"IS_CONTACT\" INTEGER," + // 9: isContact
                "\"VERIFICATION\" INTEGER," + // 10: verification
                "\"CHECK_CODE\" TEXT);"); // 11: checkCode
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // The statement is reused, so clearing first makes every skipped null field bind as NULL
        // instead of the last user's value.
        stmt.clearBindings();
        // There is no null check because the ID column is NOT NULL and is the key, so a user must
        // have an id before it is bound.
        stmt.bindString(1, entity.getId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(3, icon);
        }

        String locale = entity.getLocale();
        if (locale != null) {
            stmt.bindString(4, locale);
        }

        String platform = entity.getPlatform();
        if (platform != null) {
            stmt.bindString(5, platform);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }

        java.util.Date lastSeen = entity.getLastSeen();
        if (lastSeen != null) {
            // Stored as epoch milliseconds; for example, a Date of 86400000 ms binds 86400000, and
            // readEntity rebuilds the same instant.
            stmt.bindLong(7, lastSeen.getTime());
        }

        Integer reputation = entity.getReputation();
        if (reputation != null) {
            stmt.bindLong(8, reputation);
        }

        Integer ordersCount = entity.getOrdersCount();
        if (ordersCount != null) {
            stmt.bindLong(9, ordersCount);
        }

        Boolean isContact = entity.getIsContact();
        if (isContact != null) {
            // Booleans become 1 or 0 in an INTEGER column, and readEntity turns any nonzero value
            // back into true, so TRUE binds 1 and reads back as true.
            stmt.bindLong(10, isContact ? 1L: 0L);
        }

        Boolean verification = entity.getVerification();
        if (verification != null) {
            stmt.bindLong(11, verification ? 1L: 0L);
        }

        String checkCode = entity.getCheckCode();
        if (checkCode != null) {
            stmt.bindString(12, checkCode);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        stmt.clearBindings();
        stmt.bindString(1, entity.getId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(3, icon);
        }

        String locale = entity.getLocale();
        if (locale != null) {
            stmt.bindString(4, locale);
        }

        String platform = entity.getPlatform();
        if (platform != null) {
            stmt.bindString(5, platform);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }

        java.util.Date lastSeen = entity.getLastSeen();
        if (lastSeen != null) {
            stmt.bindLong(7, lastSeen.getTime());
        }

        Integer reputation = entity.getReputation();
        if (reputation != null) {
            stmt.bindLong(8, reputation);
        }

        Integer ordersCount = entity.getOrdersCount();
        if (ordersCount != null) {
            stmt.bindLong(9, ordersCount);
        }

        Boolean isContact = entity.getIsContact();
        if (isContact != null) {
            stmt.bindLong(10, isContact ? 1L: 0L);
        }

        Boolean verification = entity.getVerification();
        if (verification != null) {
            stmt.bindLong(11, verification ? 1L: 0L);
        }

        String checkCode = entity.getCheckCode();
        if (checkCode != null) {
            stmt.bindString(12, checkCode);
        }
    }

    @Override
    protected final void attachEntity(User entity) {
        // greenDAO calls this for users it loads or inserts. After the base hook runs, the session
        // is set on the user, which gives it myDao so its own delete() works.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the index of the user's first column in the cursor, so the key is column
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // The id column is read without an isNull check because the table declares it NOT NULL.
        User entity = new User( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // icon
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // locale
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // platform
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // status
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // lastSeen
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // reputation
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // ordersCount
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isContact
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // verification
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // checkCode
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refreshes an existing user in place with the same column mapping as the constructor path
        // above.
        entity.setId(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIcon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocale(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPlatform(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setLastSeen(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setReputation(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setOrdersCount(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        // getShort(...) != 0 reverses the 1/0 encoding used when binding, so any nonzero value
        // reads as true.
        entity.setIsContact(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setVerification(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setCheckCode(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected final String updateKeyAfterInsert(User entity, long rowId) {
        // rowId is ignored because the text ID already on the entity is the key: after inserting a
        // user with id "u7", the key stays "u7" whatever rowid SQLite used.
        return entity.getId();
    }

    @Override
    public String getKey(User entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(User entity) {
        // A user without an id counts as unsaved; the entity itself must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
