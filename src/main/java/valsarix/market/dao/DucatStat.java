/*
 * Holds one item's ducat and platinum market figures, optionally with the Item itself, so it can
 * be passed between Android components as a Parcelable. writeToParcel writes the fields in a fixed
 * order, and the Parcel constructor reads them back in that same order through CREATOR.
 */
package valsarix.market.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class DucatStat implements Parcelable {
    public String id;
    public int volume;
    public int ducats;
    public double plat;
    public Date datetime;
    public double ducPerPla;
    public int platWorth;
    public int ducatsTotal;
    public double profitIndex;
    public int positionChangeDay;
    public int positionChangeWeek;
    /**
     * Starts as an empty string rather than null, but reading from a Parcel replaces it with
     * whatever was written.
     */
    public String itemId="";
    public Item item;

    public DucatStat(){
        //Empty initializer
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in DucatStat(Parcel) exactly, because
        // Parcel data carries no field names.
        dest.writeString(id);
        dest.writeInt(volume);
        dest.writeInt(ducats);
        dest.writeDouble(plat);
        // A null date is written as -1 and turned back into null when read.
        dest.writeLong(datetime != null ? datetime.getTime() : -1);
        dest.writeDouble(ducPerPla);
        dest.writeInt(platWorth);
        dest.writeInt(ducatsTotal);
        dest.writeDouble(profitIndex);
        dest.writeInt(positionChangeDay);
        dest.writeInt(positionChangeWeek);
        dest.writeString(itemId);
        dest.writeParcelable(item,flags);
    }

    public DucatStat(Parcel in) {
        id = in.readString();
        volume = in.readInt();
        ducats = in.readInt();
        plat = in.readDouble();
        long tmpDatetime = in.readLong();
        datetime = tmpDatetime == -1 ? null : new Date(tmpDatetime);
        ducPerPla = in.readDouble();
        platWorth = in.readInt();
        ducatsTotal = in.readInt();
        profitIndex = in.readDouble();
        positionChangeDay = in.readInt();
        positionChangeWeek = in.readInt();
        itemId=in.readString();
        // The nested Item is rebuilt with Item's class loader, which calls Item.CREATOR and so the
        // full Item parcel layout.
        item = in.readParcelable(Item.class.getClassLoader());
    }

    public static final Creator<DucatStat> CREATOR = new Creator<DucatStat>() {
        @Override
        public DucatStat createFromParcel(Parcel source) {
            return new DucatStat(source);
        }

        @Override
        public DucatStat[] newArray(int size) {
            return new DucatStat[size];
        }
    };
}
