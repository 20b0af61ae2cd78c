/*
 * Holds one comment from a user's own comment list: its text, like count, timestamp and the video
 * it belongs to. equals and hashCode cover all four fields in the same order and hand the video
 * part to PersonCommentVideoInfo. likes and timestamp have no getters and appear only in
 * comparisons and toString.
 */
package com.syrerix.videobilibiliplayer.model;

import kotlin.jvm.internal.Intrinsics;

public final class PersonCommentDataBean {
    private String content;
    private int likes;
    private long timestamp;
    private PersonCommentVideoInfo videoinfo;

    public final String getContent() {
        return this.content;
    }

    public final PersonCommentVideoInfo getVideoinfo() {
        return this.videoinfo;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PersonCommentDataBean) {
                PersonCommentDataBean bean = (PersonCommentDataBean)other;
                if (Intrinsics.areEqual(this.content, bean.content) && this.likes == bean.likes && this.timestamp == bean.timestamp && Intrinsics.areEqual(this.videoinfo, bean.videoinfo)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Long.hashCode folds the timestamp into an int. Example: content null, likes 1, timestamp 0
     * and videoinfo null give (0 * 31 + 1) * 31 = 31, then (31 + 0) * 31 = 961, plus 0, giving
     * 961.
     */
    public int hashCode() {
        String text = this.content;
        int hash = text != null ? text.hashCode() : 0;
        hash = (hash * 31 + this.likes) * 31;
        int timestampHash = Long.hashCode(this.timestamp);
        hash = (hash + timestampHash) * 31;
        PersonCommentVideoInfo videoInfo = this.videoinfo;
        int result = hash + (videoInfo != null ? videoInfo.hashCode() : 0);
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("PersonCommentDataBean(content=").append(this.content).append(", likes=").append(this.likes).append(", timestamp=");
        builder.append(this.timestamp).append(", videoinfo=").append(this.videoinfo).append(")");
        return builder.toString();
    }
}
