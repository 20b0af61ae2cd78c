/*
 * Holds one row of title, time and coin count that travels through a Parcel. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, title, time, then coin. Parcel
 * values are read back by position, not by name, so a new field has to be added to both methods in
 * matching order.
 */
package com.syrerix.videobilibiliplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailedEntity implements Parcelable {

    private String title;
    private String time;
    private int coin;

    public DetailedEntity(Parcel in) {
        this.title = in.readString();
        this.time = in.readString();
        this.coin = in.readInt();
    }

    public static final Creator<DetailedEntity> CREATOR = new Creator<DetailedEntity>() {
        @Override
        public DetailedEntity createFromParcel(Parcel in) {
            return new DetailedEntity(in);
        }

        @Override
        public DetailedEntity[] newArray(int size) {
            return new DetailedEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.title);
        parcel.writeString(this.time);
        parcel.writeInt(this.coin);
    }
}
