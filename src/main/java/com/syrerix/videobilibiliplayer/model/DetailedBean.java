/*
 * Carries a list of DetailedEntity rows between Android components as a Parcelable. writeToParcel
 * writes the list with writeList. The Parcel constructor, reached through CREATOR, reads it back
 * using DetailedEntity's class loader, so each row is rebuilt through DetailedEntity.CREATOR.
 */
package com.syrerix.videobilibiliplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DetailedBean implements Parcelable {

    public List<DetailedEntity> list = new ArrayList<>();

    public DetailedBean() {

    }

    /**
     * readList appends into the list it is given, so a new empty ArrayList is assigned first.
     */
    public DetailedBean(Parcel in) {
        this.list = new ArrayList<>();
        in.readList(this.list, DetailedEntity.class.getClassLoader());
    }

    public static final Creator<DetailedBean> CREATOR = new Creator<DetailedBean>() {
        @Override
        public DetailedBean createFromParcel(Parcel in) {
            return new DetailedBean(in);
        }

        @Override
        public DetailedBean[] newArray(int size) {
            return new DetailedBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(list);
    }

}
