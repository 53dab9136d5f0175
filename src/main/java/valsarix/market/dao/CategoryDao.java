/*
 * greenDAO data access for Category, mapping name to the NAME primary key column and nameLocale to
 * NAME_LOCALE. The bindValues methods fill insert and update statements. The readEntity and
 * readKey methods read cursor rows starting at a given column offset. The key methods make name
 * both the row key and the entity's key.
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
 * DAO for table "CATEGORY".
 */
public class CategoryDao extends AbstractDao<Category, String> {

    public static final String TABLENAME = "CATEGORY";

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark name as the primary key.
         */
        public final static Property Name = new Property(0, String.class, "name", true, "NAME");
        public final static Property NameLocale = new Property(1, String.class, "nameLocale", false, "NAME_LOCALE");
    }

    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NAME is a text primary key, not a row id, so the caller supplies every key.
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY\" (" + //
                "\"NAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: name
                "\"NAME_LOCALE\" TEXT);"); // 1: nameLocale
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Category entity) {
        // Clearing first leaves NAME_LOCALE unbound, and so NULL, when nameLocale is null.
        stmt.clearBindings();
        // Name is bound without a null check, so an entity needs a name before it is written.
        stmt.bindString(1, entity.getName());

        String nameLocale = entity.getNameLocale();
        if (nameLocale != null) {
            stmt.bindString(2, nameLocale);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Category entity) {
        // Same binding as the DatabaseStatement version, for a plain SQLite statement.
        stmt.clearBindings();
        stmt.bindString(1, entity.getName());

        String nameLocale = entity.getNameLocale();
        if (nameLocale != null) {
            stmt.bindString(2, nameLocale);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Returns a null key when the NAME column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // The offset lets the row be read from a cursor that holds other columns before these.
        Category entity = new Category( //
            cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // nameLocale
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        entity.setName(cursor.getString(offset + 0));
        entity.setNameLocale(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(Category entity, long rowId) {
        // Ignores the insert's row id, because the key is the name that is already set.
        return entity.getName();
    }

    @Override
    public String getKey(Category entity) {
        if(entity != null) {
            return entity.getName();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Category entity) {
        // Unlike getKey, assumes a non-null entity.
        return entity.getName() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
