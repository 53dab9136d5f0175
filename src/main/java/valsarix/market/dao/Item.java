/*
 * Describes a market item as a greenDAO-style entity that is also a Parcelable and a Jackson JSON
 * target. The Category, Order and Statistic relations are loaded lazily from a DaoSession the
 * first time they are read; __setDaoSession must be called before that, or the getters, delete,
 * refresh and update throw DaoException. The DAO references are transient and are not written to
 * the Parcel, so an unparcelled Item is detached. It can still return any relation that was
 * carried in the parcel.
 */
package valsarix.market.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrivex.parsers.StringArrayToStringDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

import valsarix.market.rest.composers.StatisticDeserializer;

public class Item implements Parcelable {
    public String id;
    public String name = "";
    public String wikiLink;
    public String nameLocale;
    public String wikiLinkLocale;
    public String icon;
    public String thumb;
    public String subIcon;
    public String iconFormat;
    public Integer modMaxRank;
    public String rarity;
    /**
     * Each of these three String fields is filled from JSON through the same custom deserializer
     * instead of Jackson's default String handling.
     */
    @JsonDeserialize(using = StringArrayToStringDeserializer.class)
    public String tags;
    @JsonDeserialize(using = StringArrayToStringDeserializer.class)
    public String tagsLocale;
    @JsonDeserialize(using = StringArrayToStringDeserializer.class)
    public String drop;
    public Integer tradingTax;
    public Boolean isTradable;
    public String description;
    public String categoryId;
    public Category category;
    /** Category id for which {@link #category} was last loaded. */
    public String category__resolvedKey;
    public boolean setRoot;
    public List<Order> itemsToOrders;
    /**
     * The JSON key "statistic" fills this list through StatisticDeserializer. A non-null list here
     * also stops getItemToStatistic from querying the database.
     */
    @JsonProperty("statistic")
    @JsonDeserialize(using = StatisticDeserializer.class)
    public List<Statistic> itemToStatistic;
    public List<String> subtypes;


    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient ItemDao myDao;

    /**
     * Sets only the column fields. setRoot, the relation caches, subtypes and the DAO references
     * keep their defaults until they are set or loaded.
     */
    public Item(String id, String name, String wikiLink, String nameLocale,
            String wikiLinkLocale, String icon, String thumb, String subIcon,
            String iconFormat, Integer modMaxRank, String rarity, String tags,
            String tagsLocale, String drop, Integer tradingTax, Boolean isTradable,
            String description, String categoryId) {
        this.id = id;
        this.name = name;
        this.wikiLink = wikiLink;
        this.nameLocale = nameLocale;
        this.wikiLinkLocale = wikiLinkLocale;
        this.icon = icon;
        this.thumb = thumb;
        this.subIcon = subIcon;
        this.iconFormat = iconFormat;
        this.modMaxRank = modMaxRank;
        this.rarity = rarity;
        this.tags = tags;
        this.tagsLocale = tagsLocale;
        this.drop = drop;
        this.tradingTax = tradingTax;
        this.isTradable = isTradable;
        this.description = description;
        this.categoryId = categoryId;
    }

    public Item() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWikiLink() {
        return wikiLink;
    }

    public void setWikiLink(String wikiLink) {
        this.wikiLink = wikiLink;
    }

    public String getNameLocale() {
        return nameLocale;
    }

    public void setNameLocale(String nameLocale) {
        this.nameLocale = nameLocale;
    }

    public String getWikiLinkLocale() {
        return wikiLinkLocale;
    }

    public void setWikiLinkLocale(String wikiLinkLocale) {
        this.wikiLinkLocale = wikiLinkLocale;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getSubIcon() {
        return subIcon;
    }

    public void setSubIcon(String subIcon) {
        this.subIcon = subIcon;
    }

    public String getIconFormat() {
        return iconFormat;
    }

    public void setIconFormat(String iconFormat) {
        this.iconFormat = iconFormat;
    }

    public Integer getModMaxRank() {
        return modMaxRank;
    }

    public void setModMaxRank(Integer modMaxRank) {
        this.modMaxRank = modMaxRank;
    }

    public String getRarity() {
        return rarity;
    }

    public void setRarity(String rarity) {
        this.rarity = rarity;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTagsLocale() {
        return tagsLocale;
    }

    public void setTagsLocale(String tagsLocale) {
        this.tagsLocale = tagsLocale;
    }

    public String getDrop() {
        return drop;
    }

    public void setDrop(String drop) {
        this.drop = drop;
    }

    public Integer getTradingTax() {
        return tradingTax;
    }

    public void setTradingTax(Integer tradingTax) {
        this.tradingTax = tradingTax;
    }

    public Boolean getIsTradable() {
        return isTradable;
    }

    public void setIsTradable(Boolean isTradable) {
        this.isTradable = isTradable;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isSetRoot() {
        return setRoot;
    }

    public void setSetRoot(boolean setRoot) {
        this.setRoot = setRoot;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in Item(Parcel) exactly, because Parcel
        // data carries no field names.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.wikiLink);
        dest.writeString(this.nameLocale);
        dest.writeString(this.wikiLinkLocale);
        dest.writeString(this.icon);
        dest.writeString(this.thumb);
        dest.writeString(this.subIcon);
        dest.writeString(this.iconFormat);
        // writeValue is used for boxed Integer and Boolean fields so that null survives the trip.
        // Plain writeInt would unbox and fail on null.
        dest.writeValue(this.modMaxRank);
        dest.writeString(this.rarity);
        dest.writeString(this.tags);
        dest.writeString(this.tagsLocale);
        dest.writeString(this.drop);
        dest.writeValue(this.tradingTax);
        dest.writeValue(this.isTradable);
        dest.writeString(this.description);
        dest.writeString(this.categoryId);
        // The resolved category travels with the item together with its resolved key, so
        // getCategory on the receiving side can return it without a DaoSession while categoryId
        // still matches.
        dest.writeParcelable(this.category, flags);
        dest.writeString(this.category__resolvedKey);
        // The primitive is boxed here and read back as a Boolean at the matching position, so the
        // unboxing on read always gets a non-null value.
        dest.writeValue(this.setRoot);
        // Orders are written typed and read with Order.CREATOR. A null list is written as null and
        // comes back null.
        dest.writeTypedList(this.itemsToOrders);
        // writeList writes each element through writeValue, so every Statistic and subtype entry
        // must be a type Parcel can write.
        dest.writeList(this.itemToStatistic);
        dest.writeList(this.subtypes);
    }

    public Item(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.wikiLink = in.readString();
        this.nameLocale = in.readString();
        this.wikiLinkLocale = in.readString();
        this.icon = in.readString();
        this.thumb = in.readString();
        this.subIcon = in.readString();
        this.iconFormat = in.readString();
        this.modMaxRank = (Integer) in.readValue(Integer.class.getClassLoader());
        this.rarity = in.readString();
        this.tags = in.readString();
        this.tagsLocale = in.readString();
        this.drop = in.readString();
        this.tradingTax = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isTradable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.description = in.readString();
        this.categoryId = in.readString();
        this.category = in.readParcelable(Category.class.getClassLoader());
        this.category__resolvedKey = in.readString();
        this.setRoot = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.itemsToOrders = in.createTypedArrayList(Order.CREATOR);
        // The read side always creates a list here, even if the written list was null, so after
        // unparcelling getItemToStatistic never queries the database.
        this.itemToStatistic = new ArrayList<Statistic>();
        in.readList(this.itemToStatistic, Statistic.class.getClassLoader());
        this.subtypes = new ArrayList<String>();
        in.readList(this.subtypes, String.class.getClassLoader());
    }

    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    /**
     * To-one relationship, resolved on first access.
     */
    public Category getCategory() {
        // The cache is valid only while categoryId equals the key it was loaded for. For example,
        // after loading with categoryId "x", changing categoryId to "y" makes the next call
        // reload. Whatever load returns, including null, is cached under the new key.
        String __key = this.categoryId;
        if (category__resolvedKey == null
                || !category__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CategoryDao targetDao = daoSession.getCategoryDao();
            // The load runs outside the lock. Only the pair of assignments below is made atomic,
            // so the object and its key always change together.
            Category categoryNew = targetDao.load(__key);
            synchronized (this) {
                category = categoryNew;
                category__resolvedKey = __key;
            }
        }
        return category;
    }

    public void setCategory(Category category) {
        if (category == null) {
            throw new DaoException(
                    "To-one property 'categoryId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.category = category;
            // The foreign key is taken from the category's name, and the resolved key is set to
            // the same value, so the next getCategory returns this object without reloading.
            categoryId = category.getName();
            category__resolvedKey = categoryId;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<Order> getItemsToOrders() {
        // Double-checked: the query runs unlocked, and inside the lock the first result to be
        // stored wins. A concurrent second result is discarded, so all callers see the same list.
        if (itemsToOrders == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OrderDao targetDao = daoSession.getOrderDao();
            List<Order> itemsToOrdersNew = targetDao
                    ._queryItem_ItemsToOrders(id);
            synchronized (this) {
                if (itemsToOrders == null) {
                    itemsToOrders = itemsToOrdersNew;
                }
            }
        }
        return itemsToOrders;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetItemsToOrders() {
        // Clearing the cache makes the next getItemsToOrders run the query again. This requires an
        // attached DaoSession at that time.
        itemsToOrders = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<Statistic> getItemToStatistic() {
        // Follows the same lazy, double-checked pattern as getItemsToOrders, but queries
        // StatisticDao by this item's id.
        if (itemToStatistic == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StatisticDao targetDao = daoSession.getStatisticDao();
            List<Statistic> itemToStatisticNew = targetDao
                    ._queryItem_ItemToStatistic(id);
            synchronized (this) {
                if (itemToStatistic == null) {
                    itemToStatistic = itemToStatisticNew;
                }
            }
        }
        return itemToStatistic;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetItemToStatistic() {
        // After a reset, a detached item throws on the next getItemToStatistic instead of
        // returning the old list.
        itemToStatistic = null;
    }

    public List<String> getSubtypes() {
        return this.subtypes;
    }

    public void setSubtypes(List<String> subtypes) {
        this.subtypes = subtypes;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // delete, refresh and update all require myDao, which only __setDaoSession sets.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity and clears both references. The item DAO is always
        // taken from the same session, so the two stay consistent.
        myDao = daoSession != null ? daoSession.getItemDao() : null;
    }

    /**
     * Sets only the id. Useful as a key holder; every other field keeps its default.
     */
    public Item(String id) {
        this.id = id;
    }
}
