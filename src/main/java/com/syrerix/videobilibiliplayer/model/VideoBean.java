/*
 * Parcelable holder of a list of VideoModel.DataBean items and a status string. writeToParcel
 * writes the list first and then the status. The Parcel constructor, reached through CREATOR, must
 * read them back in that same order.
 */
package com.syrerix.videobilibiliplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频
 */

public class VideoBean implements Parcelable {

    public List<VideoModel.DataBean> list;

    public String status;

    @Override
    public String toString() {
        return "VideoBean{" +
                "list=" + list +
                ", status='" + status + '\'' +
                '}';
    }

    /**
     * A fresh list is created before readList fills it. The DataBean class loader lets the parcel
     * rebuild the Serializable items.
     */
    public VideoBean(Parcel in) {
        list = new ArrayList<>();
        in.readList(list, VideoModel.DataBean.class.getClassLoader());
        status = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(list);
        dest.writeString(status);
    }

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {

        @Override
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };

    public VideoBean() {
    }
}
