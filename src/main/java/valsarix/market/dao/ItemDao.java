/*
 * Maps Item entities to and from the ITEM table, keyed by a text ID. Writes go through bindValues,
 * which binds each field at its property ordinal plus one. Reads go through readEntity, which
 * reads the column at offset plus ordinal. Properties, the CREATE TABLE column order, both
 * bindValues overloads and both readEntity overloads must therefore list the columns in the same
 * order. Null fields become SQL NULL, only ID and CATEGORY_ID are always bound, and loaded or
 * inserted items receive the session through attachEntity.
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
 * DAO for table "ITEM".
 */
public class ItemDao extends AbstractDao<Item, String> {

    public static final String TABLENAME = "ITEM";

    /**
     * Properties of entity Item.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds the ordinal, Java type, field name, primary-key flag and column
         * name; the ordinal is the column's position in the table and in cursor reads.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property WikiLink = new Property(2, String.class, "wikiLink", false, "WIKI_LINK");
        public final static Property NameLocale = new Property(3, String.class, "nameLocale", false, "NAME_LOCALE");
        public final static Property WikiLinkLocale = new Property(4, String.class, "wikiLinkLocale", false, "WIKI_LINK_LOCALE");
        public final static Property Icon = new Property(5, String.class, "icon", false, "ICON");
        public final static Property Thumb = new Property(6, String.class, "thumb", false, "THUMB");
        public final static Property SubIcon = new Property(7, String.class, "subIcon", false, "SUB_ICON");
        public final static Property IconFormat = new Property(8, String.class, "iconFormat", false, "ICON_FORMAT");
        /**
         * Integer properties are stored in INTEGER columns, bound with bindLong and read back with
         * getInt.
         */
        public final static Property ModMaxRank = new Property(9, Integer.class, "modMaxRank", false, "MOD_MAX_RANK");
        public final static Property Rarity = new Property(10, String.class, "rarity", false, "RARITY");
        public final static Property Tags = new Property(11, String.class, "tags", false, "TAGS");
        public final static Property TagsLocale = new Property(12, String.class, "tagsLocale", false, "TAGS_LOCALE");
        public final static Property Drop = new Property(13, String.class, "drop", false, "DROP");
        public final static Property TradingTax = new Property(14, Integer.class, "tradingTax", false, "TRADING_TAX");
        /**
         * Boolean has no SQL type here and is stored as INTEGER 1 or 0.
         */
        public final static Property IsTradable = new Property(15, Boolean.class, "isTradable", false, "IS_TRADABLE");
        public final static Property Description = new Property(16, String.class, "description", false, "DESCRIPTION");
        /**
         * This is the only non-key property whose column is NOT NULL.
         */
        public final static Property CategoryId = new Property(17, String.class, "categoryId", false, "CATEGORY_ID");
    }

    /**
     * Kept so that attachEntity can hand the session to each Item.
     */
    private DaoSession daoSession;

    public ItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, an existing ITEM table is left as is instead of causing an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Properties ordinals, because reads and binds
        // address columns by position.
        db.execSQL("CREATE TABLE " + constraint + "\"ITEM\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"WIKI_LINK\" TEXT," + // 2: wikiLink
                "\"NAME_LOCALE\" TEXT," + // 3: nameLocale
                "\"WIKI_LINK_LOCALE\" TEXT," + // 4: wikiLinkLocale
                "\"ICON\" TEXT," + // 5: icon
                "\"THUMB\" TEXT," + // 6: thumb
                "\"SUB_ICON\" TEXT," + // 7: subIcon
                "\"ICON_FORMAT\" TEXT," + // 8: iconFormat
                "\"MOD_MAX_RANK\" INTEGER," + // 9: modMaxRank
                "\"RARITY\" TEXT," + // 10: rarity
                "\"TAGS\" TEXT," + // 11: tags
                "\"TAGS_LOCALE\" TEXT," + // 12: tagsLocale
                "\"DROP\" TEXT," + // 13: drop
                "\"TRADING_TAX\" INTEGER," + // 14: tradingTax
                "\"IS_TRADABLE\" INTEGER," + // 15: isTradable
                "\"DESCRIPTION\" TEXT," + // 16: description
                "\"CATEGORY_ID\" TEXT NOT NULL);"); // 17: categoryId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Item entity) {
        // Clearing first matters because the statement is reused. A field that is null now must
        // not keep the value bound for an earlier entity, and a skipped bind leaves the slot as
        // NULL.
        stmt.clearBindings();
        // SQLite parameters count from 1, so ordinal 0 (id) binds at 1. The key and categoryId are
        // bound with no null check, so both must be set before an insert or update.
        stmt.bindString(1, entity.getId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String wikiLink = entity.getWikiLink();
        if (wikiLink != null) {
            stmt.bindString(3, wikiLink);
        }

        String nameLocale = entity.getNameLocale();
        if (nameLocale != null) {
            stmt.bindString(4, nameLocale);
        }

        String wikiLinkLocale = entity.getWikiLinkLocale();
        if (wikiLinkLocale != null) {
            stmt.bindString(5, wikiLinkLocale);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(6, icon);
        }

        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(7, thumb);
        }

        String subIcon = entity.getSubIcon();
        if (subIcon != null) {
            stmt.bindString(8, subIcon);
        }

        String iconFormat = entity.getIconFormat();
        if (iconFormat != null) {
            stmt.bindString(9, iconFormat);
        }

        Integer modMaxRank = entity.getModMaxRank();
        if (modMaxRank != null) {
            // Example: a modRank of 3 is bound as the long 3 at parameter 10, which is ordinal 9
            // plus one.
            stmt.bindLong(10, modMaxRank);
        }

        String rarity = entity.getRarity();
        if (rarity != null) {
            stmt.bindString(11, rarity);
        }

        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(12, tags);
        }

        String tagsLocale = entity.getTagsLocale();
        if (tagsLocale != null) {
            stmt.bindString(13, tagsLocale);
        }

        String drop = entity.getDrop();
        if (drop != null) {
            stmt.bindString(14, drop);
        }

        Integer tradingTax = entity.getTradingTax();
        if (tradingTax != null) {
            stmt.bindLong(15, tradingTax);
        }

        Boolean isTradable = entity.getIsTradable();
        if (isTradable != null) {
            // True binds 1 and false binds 0, while null leaves the slot NULL, so all three states
            // survive the round trip.
            stmt.bindLong(16, isTradable ? 1L: 0L);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(17, description);
        }
        // Parameter 18 is ordinal 17, the last column; because the table declares it NOT NULL, a
        // null categoryId cannot be stored.
        stmt.bindString(18, entity.getCategoryId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Item entity) {
        // Performs the same bindings as the DatabaseStatement overload, for Android's own
        // statement type, so a column change has to be made in both.
        stmt.clearBindings();
        stmt.bindString(1, entity.getId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String wikiLink = entity.getWikiLink();
        if (wikiLink != null) {
            stmt.bindString(3, wikiLink);
        }

        String nameLocale = entity.getNameLocale();
        if (nameLocale != null) {
            stmt.bindString(4, nameLocale);
        }

        String wikiLinkLocale = entity.getWikiLinkLocale();
        if (wikiLinkLocale != null) {
            stmt.bindString(5, wikiLinkLocale);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(6, icon);
        }

        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(7, thumb);
        }

        String subIcon = entity.getSubIcon();
        if (subIcon != null) {
            stmt.bindString(8, subIcon);
        }

        String iconFormat = entity.getIconFormat();
        if (iconFormat != null) {
            stmt.bindString(9, iconFormat);
        }

        Integer modMaxRank = entity.getModMaxRank();
        if (modMaxRank != null) {
            stmt.bindLong(10, modMaxRank);
        }

        String rarity = entity.getRarity();
        if (rarity != null) {
            stmt.bindString(11, rarity);
        }

        String tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(12, tags);
        }

        String tagsLocale = entity.getTagsLocale();
        if (tagsLocale != null) {
            stmt.bindString(13, tagsLocale);
        }

        String drop = entity.getDrop();
        if (drop != null) {
            stmt.bindString(14, drop);
        }

        Integer tradingTax = entity.getTradingTax();
        if (tradingTax != null) {
            stmt.bindLong(15, tradingTax);
        }

        Boolean isTradable = entity.getIsTradable();
        if (isTradable != null) {
            // Uses the same 1/0 encoding as the other overload, which readEntity decodes with
            // getShort.
            stmt.bindLong(16, isTradable ? 1L: 0L);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(17, description);
        }
        stmt.bindString(18, entity.getCategoryId());
    }

    @Override
    protected final void attachEntity(Item entity) {
        // After the base class's handling, gives the entity this DAO's session, so the Item holds
        // the session that loaded or inserted it.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and a NULL ID column
        // yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Item readEntity(Cursor cursor, int offset) {
        // The arguments follow the constructor order, which matches the ordinals. The id and
        // categoryId are read without isNull because their columns are NOT NULL. offset is nonzero
        // when this entity's columns follow others in a joined row, and isTradable turns any
        // nonzero stored value into true.
        Item entity = new Item( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // wikiLink
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nameLocale
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // wikiLinkLocale
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // icon
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // thumb
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // subIcon
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // iconFormat
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // modMaxRank
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // rarity
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // tags
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // tagsLocale
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // drop
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // tradingTax
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // isTradable
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // description
            cursor.getString(offset + 17) // categoryId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Item entity, int offset) {
        // Refills an existing instance in place, column by column, with the same mapping as the
        // constructor-based readEntity, so the two must change together.
        entity.setId(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWikiLink(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNameLocale(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWikiLinkLocale(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIcon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setThumb(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSubIcon(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIconFormat(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setModMaxRank(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setRarity(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTags(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTagsLocale(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDrop(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTradingTax(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        // A stored 1 reads back as true, 0 as false, and NULL as null.
        entity.setIsTradable(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setDescription(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // Read without an isNull check, like the id, because the column is NOT NULL.
        entity.setCategoryId(cursor.getString(offset + 17));
    }

    @Override
    protected final String updateKeyAfterInsert(Item entity, long rowId) {
        // The key is the text ID the entity already carries, so the SQLite rowId is ignored.
        return entity.getId();
    }

    @Override
    public String getKey(Item entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Item entity) {
        // Expects a non-null Item and returns true once any ID has been set, whatever its value.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true makes the base class set the key through updateKeyAfterInsert and attach
        // the entity after an insert.
        return true;
    }
}
