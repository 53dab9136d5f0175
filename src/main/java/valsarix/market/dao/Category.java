/*
 * A category read from JSON, with unknown fields ignored, and stored by CategoryDao. It can also
 * be passed between Android components as a Parcelable.
 */
package valsarix.market.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keyed by name: items point at their category through {@link Item#categoryId}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category implements Parcelable {
    @JsonProperty("name")
    public String name;
    @JsonProperty("name_locale")
    public String nameLocale;

    /**
     * No-argument constructor, so that Jackson can create the object before setting its fields.
     */
    public Category() {
    }

    /**
     * Used by CategoryDao.readEntity with the two column values.
     */
    public Category(String name, String nameLocale) {
        this.name = name;
        this.nameLocale = nameLocale;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameLocale() {
        return nameLocale;
    }

    public void setNameLocale(String nameLocale) {
        this.nameLocale = nameLocale;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reading constructor: name, then nameLocale.
        dest.writeString(this.name);
        dest.writeString(this.nameLocale);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    public Category(Parcel in) {
        this.name = in.readString();
        this.nameLocale = in.readString();
    }

    /**
     * Required by Parcelable to rebuild categories and arrays of them from a parcel.
     */
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
