/*
 * Carries nine string fields (nickname, uid, gender, version, sign, avatar, file_domain, host,
 * status) between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * process the nine strings in one fixed order, which must stay identical because a Parcel is read
 * back by position. A field added or moved on only one side would shift every later value into the
 * wrong field.
 */
package com.syrerix.videobilibiliplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MyInfoBean  implements Parcelable {

    private String nickname;
    private String uid;
    private String gender;
    private String version;
    private String sign;
    private String avatar;
    private String file_domain;
    private String host;
    private String status;

    public MyInfoBean() {

    }

    /**
     * Reads the nine strings in exactly the order writeToParcel writes them; writeString and
     * readString carry null through, so a null field comes back null.
     */
    public MyInfoBean(Parcel in) {
        this.nickname = in.readString();
        this.uid = in.readString();
        this.gender = in.readString();
        this.version = in.readString();
        this.sign = in.readString();
        this.avatar = in.readString();
        this.file_domain = in.readString();
        this.host = in.readString();
        this.status = in.readString();
    }

    public static final Creator<MyInfoBean> CREATOR = new Creator<MyInfoBean>() {
        @Override
        public MyInfoBean createFromParcel(Parcel in) {
            return new MyInfoBean(in);
        }

        @Override
        public MyInfoBean[] newArray(int size) {
            return new MyInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.nickname);
        parcel.writeString(this.uid);
        parcel.writeString(this.gender);
        parcel.writeString(this.version);
        parcel.writeString(this.sign);
        parcel.writeString(this.avatar);
        parcel.writeString(this.file_domain);
        parcel.writeString(this.host);
        parcel.writeString(this.status);
    }

}
