/*
 * Carries one price summary in three forms. Jackson fills it from JSON by the annotated names,
 * StatisticDao stores it as a STATISTIC row through the all-field constructor and the setters, and
 * the Parcelable methods pass it between Android components. Every field is boxed, so any of them
 * may be null in all three forms.
 */
package valsarix.market.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Price summary of one item; {@link Item#getItemToStatistic()} finds it by itemId.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Statistic implements Parcelable {
    @JsonProperty("id")
    public Long id;
    @JsonProperty("item_id")
    public String itemId;
    @JsonProperty("price_median")
    public Float priceMedian;
    @JsonProperty("lowest_price")
    public Float lowestPrice;
    @JsonProperty("highest_price")
    public Float highestPrice;
    @JsonProperty("volume")
    public Integer volume;

    public Statistic() {
    }

    /**
     * Argument order is the table's column order; StatisticDao.readEntity passes cursor columns 0
     * to 5 straight into it.
     */
    public Statistic(Long id, String itemId, Float priceMedian, Float lowestPrice,
            Float highestPrice, Integer volume) {
        this.id = id;
        this.itemId = itemId;
        this.priceMedian = priceMedian;
        this.lowestPrice = lowestPrice;
        this.highestPrice = highestPrice;
        this.volume = volume;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public Float getPriceMedian() {
        return priceMedian;
    }

    public void setPriceMedian(Float priceMedian) {
        this.priceMedian = priceMedian;
    }

    public Float getLowestPrice() {
        return lowestPrice;
    }

    public void setLowestPrice(Float lowestPrice) {
        this.lowestPrice = lowestPrice;
    }

    public Float getHighestPrice() {
        return highestPrice;
    }

    public void setHighestPrice(Float highestPrice) {
        this.highestPrice = highestPrice;
    }

    public Integer getVolume() {
        return volume;
    }

    public void setVolume(Integer volume) {
        this.volume = volume;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back one for one,
        // so reordering either side shifts every later value. writeValue tags each boxed value
        // with its type, so a null id or price comes back as null rather than zero.
        dest.writeValue(this.id);
        dest.writeString(this.itemId);
        dest.writeValue(this.priceMedian);
        dest.writeValue(this.lowestPrice);
        dest.writeValue(this.highestPrice);
        dest.writeValue(this.volume);
    }

    public Statistic(Parcel in) {
        // Each cast follows the write order above; a mismatch throws ClassCastException when the
        // parcel is read.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.itemId = in.readString();
        this.priceMedian = (Float) in.readValue(Float.class.getClassLoader());
        this.lowestPrice = (Float) in.readValue(Float.class.getClassLoader());
        this.highestPrice = (Float) in.readValue(Float.class.getClassLoader());
        this.volume = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild Statistic objects and
     * arrays from a parcel.
     */
    public static final Parcelable.Creator<Statistic> CREATOR = new Parcelable.Creator<Statistic>() {
        @Override
        public Statistic createFromParcel(Parcel source) {
            return new Statistic(source);
        }

        @Override
        public Statistic[] newArray(int size) {
            return new Statistic[size];
        }
    };
}
