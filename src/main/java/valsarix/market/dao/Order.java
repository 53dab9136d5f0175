/*
 * Serves three roles at once: Jackson fills it from JSON, OrderDao stores it in the ORDERS table,
 * and Android moves it between components as a Parcelable. Each relation is held as an id, as a
 * loaded object, and as the id that object was loaded for. getItem and getUser reload only when
 * these ids differ, and the setters keep all three values in step under the object's lock. The
 * session comes only from attachment and is never parcelled or written to JSON.
 */
package valsarix.market.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

/**
 * A buy or sell order. Item and user are to-one relations through itemId and userId; the loaded
 * ones travel in the parcel with their resolved keys, so an unparcelled copy still returns them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order implements Parcelable {
    @JsonProperty("id")
    public String id;
    /**
     * Boxed types let a missing JSON key or a NULL column stay null rather than becoming 0 or
     * false.
     */
    @JsonProperty("price")
    public Float price;
    @JsonProperty("quantity")
    public Integer quantity;
    @JsonProperty("mod_rank")
    public Integer modRank;
    @JsonProperty("action_type")
    public String actionType;
    @JsonProperty("platform")
    public String platform;
    @JsonProperty("subtype")
    public String subtype;
    @JsonProperty("created")
    public Date created;
    @JsonProperty("updated")
    public Date updated;
    @JsonProperty("is_tracked")
    public Boolean isTracked;
    @JsonProperty("is_recent")
    public Boolean isRecent;
    @JsonProperty("item_id")
    public String itemId;
    @JsonProperty("user_id")
    public String userId;
    /**
     * Jackson fills this field directly when the JSON embeds the item, but item__resolvedKey is
     * not set then, so the first getItem call still loads the item from the database.
     */
    @JsonProperty("item")
    public Item item;
    /** Item id for which {@link #item} was last loaded. */
    @JsonIgnore
    public String item__resolvedKey;
    @JsonProperty("user")
    public User user;
    /** User id for which {@link #user} was last loaded. */
    @JsonIgnore
    public String user__resolvedKey;

    /** Used to resolve relations */
    @JsonIgnore
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    @JsonIgnore
    public transient OrderDao myDao;

    public Order() {
    }

    /**
     * The parameter order matches the ORDERS column order, which OrderDao.readEntity relies on;
     * the relation objects are left unloaded.
     */
    public Order(String id, Float price, Integer quantity, Integer modRank, String actionType,
            String platform, String subtype, Date created, Date updated, Boolean isTracked,
            Boolean isRecent, String itemId, String userId) {
        this.id = id;
        this.price = price;
        this.quantity = quantity;
        this.modRank = modRank;
        this.actionType = actionType;
        this.platform = platform;
        this.subtype = subtype;
        this.created = created;
        this.updated = updated;
        this.isTracked = isTracked;
        this.isRecent = isRecent;
        this.itemId = itemId;
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getModRank() {
        return modRank;
    }

    public void setModRank(Integer modRank) {
        this.modRank = modRank;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public Boolean getIsTracked() {
        return isTracked;
    }

    public void setIsTracked(Boolean isTracked) {
        this.isTracked = isTracked;
    }

    public Boolean getIsRecent() {
        return isRecent;
    }

    public void setIsRecent(Boolean isRecent) {
        this.isRecent = isRecent;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** To-one relationship, resolved on first access. */
    public Item getItem() {
        // Reads the id once, so the check, the load and the stored resolved key all use the same
        // value even if itemId changes meanwhile.
        String __key = this.itemId;
        // Example: an itemId of "a" with a resolved key of "a" returns the cached item; after
        // setItemId("b") the keys differ and "b" is loaded. A null resolved key always forces a
        // load.
        if (item__resolvedKey == null || !item__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ItemDao targetDao = daoSession.getItemDao();
            // The load runs outside the lock and only the pair of assignments below is atomic, so
            // concurrent callers may both load but never leave item and its key mismatched.
            Item itemNew = targetDao.load(__key);
            synchronized (this) {
                item = itemNew;
                item__resolvedKey = __key;
            }
        }
        return item;
    }

    public void setItem(Item item) {
        synchronized (this) {
            this.item = item;
            // itemId follows the object, so a null item also clears the id. Setting the resolved
            // key to the same value marks the relation as loaded, so getItem does not query.
            itemId = item == null ? null : item.getId();
            item__resolvedKey = itemId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        // Uses the same caching scheme as getItem, keyed by userId and loaded through the UserDao.
        String __key = this.userId;
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            User userNew = targetDao.load(__key);
            synchronized (this) {
                user = userNew;
                user__resolvedKey = __key;
            }
        }
        return user;
    }

    public void setUser(User user) {
        synchronized (this) {
            this.user = user;
            // As in setItem, a null user clears userId and the relation counts as loaded.
            userId = user == null ? null : user.getId();
            user__resolvedKey = userId;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back in the same
        // order, so adding a field means changing both in step.
        dest.writeString(this.id);
        // writeValue keeps the boxed type and null, which writeFloat or writeInt could not.
        dest.writeValue(this.price);
        dest.writeValue(this.quantity);
        dest.writeValue(this.modRank);
        dest.writeString(this.actionType);
        dest.writeString(this.platform);
        dest.writeString(this.subtype);
        // Dates are written as epoch milliseconds, with -1 standing for null.
        dest.writeLong(this.created != null ? this.created.getTime() : -1);
        dest.writeLong(this.updated != null ? this.updated.getTime() : -1);
        dest.writeValue(this.isTracked);
        dest.writeValue(this.isRecent);
        dest.writeString(this.itemId);
        dest.writeString(this.userId);
        dest.writeParcelable(this.item, flags);
        dest.writeString(this.item__resolvedKey);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.user__resolvedKey);
    }

    public Order(Parcel in) {
        this.id = in.readString();
        this.price = (Float) in.readValue(Float.class.getClassLoader());
        this.quantity = (Integer) in.readValue(Integer.class.getClassLoader());
        this.modRank = (Integer) in.readValue(Integer.class.getClassLoader());
        this.actionType = in.readString();
        this.platform = in.readString();
        this.subtype = in.readString();
        long tmpCreated = in.readLong();
        // Reverses the -1 encoding used by writeToParcel.
        this.created = tmpCreated == -1 ? null : new Date(tmpCreated);
        long tmpUpdated = in.readLong();
        this.updated = tmpUpdated == -1 ? null : new Date(tmpUpdated);
        this.isTracked = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isRecent = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.itemId = in.readString();
        this.userId = in.readString();
        // The class loaders of the concrete types let the parcel rebuild the Item and User
        // instances.
        this.item = in.readParcelable(Item.class.getClassLoader());
        this.item__resolvedKey = in.readString();
        this.user = in.readParcelable(User.class.getClassLoader());
        this.user__resolvedKey = in.readString();
    }

    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Delete and update go through myDao, so an Order built by Jackson, by a constructor or
        // from a parcel throws until __setDaoSession has given it a session.
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity by clearing both the session and myDao.
        myDao = daoSession != null ? daoSession.getOrderDao() : null;
    }
}
