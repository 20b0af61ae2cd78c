/*
 * Holds one followed-user entry with profile fields, a follow flag and a timestamp, compared by
 * value. All seven fields feed equals and hashCode. setIsFollow changes is_follow, which hashCode
 * reads, so toggling the follow state changes the hash. A bean held in a hash-based collection
 * must be removed before that call and re-added afterwards. timestamp has no getter and appears
 * only in equals, hashCode and toString.
 */
package com.syrerix.videobilibiliplayer.model;

import kotlin.jvm.internal.Intrinsics;

public final class FollowDataBean {
    private String master_id;
    private String nickname;
    private String headpic;
    private int sex;
    private int is_follow;
    private long timestamp;
    private String author_id;

    public final String getAuthorId() {
        return this.author_id;
    }

    public final String getHeadpic() {
        return this.headpic;
    }

    public final String getMasterId() {
        return this.master_id;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final int getSex() {
        return this.sex;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof FollowDataBean) {
                FollowDataBean bean = (FollowDataBean)other;
                if (Intrinsics.areEqual(this.master_id, bean.master_id) && Intrinsics.areEqual(this.nickname, bean.nickname) && Intrinsics.areEqual(this.headpic, bean.headpic) && this.sex == bean.sex && this.is_follow == bean.is_follow && this.timestamp == bean.timestamp && Intrinsics.areEqual(this.author_id, bean.author_id)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public final int getIsFollow() {
        return this.is_follow;
    }

    public final void setIsFollow(int isFollow) {
        this.is_follow = isFollow;
    }

    /**
     * Uses the same field order as equals, with a null string counting as 0. Long.hashCode folds
     * the 64-bit timestamp into an int by XOR of its high and low halves. Example: with all
     * strings null, sex 0, is_follow 1 and timestamp 0, is_follow becomes 31, then (31 + 0) * 31 =
     * 961, and the null author_id adds 0, giving 961.
     */
    public int hashCode() {
        String text = this.master_id;
        int hash = text != null ? text.hashCode() : 0;
        int result = hash * 31;
        text = this.nickname;
        hash = text != null ? text.hashCode() : 0;
        result = (result + hash) * 31;
        text = this.headpic;
        hash = text != null ? text.hashCode() : 0;
        hash = (result + hash) * 31 + this.sex;
        hash = (hash * 31 + this.is_follow) * 31;
        int timestampHash = Long.hashCode(this.timestamp);
        result = (hash + timestampHash) * 31;
        text = this.author_id;
        hash = text != null ? text.hashCode() : 0;
        return result + hash;
    }

    public String toString() {
        return "FollowDataBean(master_id=" +
                this.master_id +
                ", nickname=" +
                this.nickname +
                ", headpic=" +
                this.headpic +
                ", sex=" +
                this.sex +
                ", " + "is_follow=" +
                this.is_follow +
                ", timestamp=" +
                this.timestamp +
                ", author_id=" +
                this.author_id +
                ')';
    }
}
