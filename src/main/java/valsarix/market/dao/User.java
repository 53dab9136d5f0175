/*
 * Carries one user's profile as Jackson JSON, as an Android parcel and as a greenDAO row of the
 * USER table. When UserDao loads or inserts a row it calls __setDaoSession, which keeps the
 * session and the DAO so that delete() can act on the object itself. A User built by Jackson or
 * from a parcel has neither, so it cannot delete itself. The parcel writer and the Parcel
 * constructor must keep the same field order.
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
 * Stored rows are the contacts and the owners of tracked orders. The signed-in user is kept as
 * JSON in preferences instead, so the session fields are left out of JSON and of the parcel.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Parcelable {
    @JsonProperty("id")
    public String id;
    @JsonProperty("name")
    public String name;
    @JsonProperty("icon")
    public String icon;
    @JsonProperty("locale")
    public String locale;
    @JsonProperty("platform")
    public String platform;
    /**
     * Boxed, so a missing JSON value, a NULL column or a null parcel value all stay null instead
     * of becoming 0.
     */
    @JsonProperty("status")
    public Integer status;
    /**
     * Jackson maps last_seen onto a Date, and UserDao stores it as epoch milliseconds.
     */
    @JsonProperty("last_seen")
    public Date lastSeen;
    @JsonProperty("reputation")
    public Integer reputation;
    @JsonProperty("orders_count")
    public Integer ordersCount;
    /**
     * UserDao stores this as INTEGER 1 or 0, and null stays NULL.
     */
    @JsonProperty("is_contact")
    public Boolean isContact;
    @JsonProperty("verification")
    public Boolean verification;
    @JsonProperty("check_code")
    public String checkCode;

    /** Used to resolve relations */
    @JsonIgnore
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    @JsonIgnore
    public transient UserDao myDao;

    public User() {
    }

    /**
     * Parameter order matches the USER column order, which UserDao.readEntity relies on when it
     * passes columns 0 to 11 in sequence.
     */
    public User(String id, String name, String icon, String locale, String platform,
            Integer status, Date lastSeen, Integer reputation, Integer ordersCount,
            Boolean isContact, Boolean verification, String checkCode) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.locale = locale;
        this.platform = platform;
        this.status = status;
        this.lastSeen = lastSeen;
        this.reputation = reputation;
        this.ordersCount = ordersCount;
        this.isContact = isContact;
        this.verification = verification;
        this.checkCode = checkCode;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(Date lastSeen) {
        this.lastSeen = lastSeen;
    }

    public Integer getReputation() {
        return reputation;
    }

    public void setReputation(Integer reputation) {
        this.reputation = reputation;
    }

    public Integer getOrdersCount() {
        return ordersCount;
    }

    public void setOrdersCount(Integer ordersCount) {
        this.ordersCount = ordersCount;
    }

    public Boolean getIsContact() {
        return isContact;
    }

    public void setIsContact(Boolean isContact) {
        this.isContact = isContact;
    }

    public Boolean getVerification() {
        return verification;
    }

    public void setVerification(Boolean verification) {
        this.verification = verification;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go through writeString, and boxed numbers and flags go through writeValue, so
        // nulls survive. The order here is the exact read order of the Parcel constructor.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.locale);
        dest.writeString(this.platform);
        dest.writeValue(this.status);
        // lastSeen travels as epoch milliseconds, with -1 standing for null; for example, a Date
        // of 1500 ms is written as 1500 and rebuilt as new Date(1500).
        dest.writeLong(this.lastSeen != null ? this.lastSeen.getTime() : -1);
        dest.writeValue(this.reputation);
        dest.writeValue(this.ordersCount);
        dest.writeValue(this.isContact);
        dest.writeValue(this.verification);
        dest.writeString(this.checkCode);
    }

    public User(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.locale = in.readString();
        this.platform = in.readString();
        // Each readValue cast must match the type written at the same position, or it throws
        // ClassCastException.
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        long tmpLastSeen = in.readLong();
        this.lastSeen = tmpLastSeen == -1 ? null : new Date(tmpLastSeen);
        this.reputation = (Integer) in.readValue(Integer.class.getClassLoader());
        this.ordersCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isContact = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.verification = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.checkCode = in.readString();
    }

    /**
     * Android finds this static field by the name CREATOR to unmarshal User objects and arrays.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only through __setDaoSession, so a User that never passed through UserDao
        // has none and throws here instead of deleting.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Deletes by this object's key through the DAO that attached it.
        myDao.delete(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null, and a later delete() throws.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getUserDao() : null;
    }
}
