/*
 * Mutable value record that adds four integer counters (follow, fan, is_follow and like) to the
 * same user strings and timestamp as RegisterDataBean. The counters have getters, and fan alone
 * has a setter. The strings and timestamp have no accessors here and take part only in equals,
 * hashCode and toString. All ten fields feed equals and hashCode, so changing fan through setFan
 * changes both.
 */
package com.syrerix.videobilibiliplayer.model;

import app.util.AppUtils;

import kotlin.jvm.internal.Intrinsics;

public final class UserInfoDataBean {
    private String author_id;
    private String master_id;
    private String nickname;
    private String headpic;
    private String sex;
    private long timestamp;
    private int follow;
    private int fan;
    private int is_follow;
    private int like;

    public final int getFan() {
        return this.fan;
    }

    public final int getFollow() {
        return this.follow;
    }

    public final int getLike() {
        return this.like;
    }

    public final int getIsFollow() {
        return this.is_follow;
    }

    /**
     * Because fan is part of hashCode, an instance must not be changed while it is a key in a
     * hash-based collection, or later lookups will miss it.
     */
    public final void setFan(int fan) {
        this.fan = fan;
    }

    /**
     * Uses the same 31-multiplier chain as RegisterDataBean over the first six fields, then folds
     * in follow, fan, is_follow and like in that order. Any string may be null here because only
     * the default constructor exists, and a null string counts as 0.
     */
    public int hashCode() {
        String authorId = this.author_id;
        int result = (authorId != null ? authorId.hashCode() : 0) * 31;
        String value = this.master_id;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.nickname;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.headpic;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.sex;
        return (((((result + (value != null ? value.hashCode() : 0)) * 31 + Long.hashCode(this.timestamp)) * 31 + this.follow) * 31 + this.fan) * 31 + this.is_follow) * 31 + this.like;
    }

    /**
     * Compares all ten fields: strings null-safely through Intrinsics.areEqual, and the long and
     * int fields with ==.
     */
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof UserInfoDataBean) {
                UserInfoDataBean other = (UserInfoDataBean)o;
                if (Intrinsics.areEqual(this.author_id, other.author_id) && Intrinsics.areEqual(this.master_id, other.master_id) && Intrinsics.areEqual(this.nickname, other.nickname) && Intrinsics.areEqual(this.headpic, other.headpic) && Intrinsics.areEqual(this.sex, other.sex) && this.timestamp == other.timestamp && this.follow == other.follow && this.fan == other.fan && this.is_follow == other.is_follow && this.like == other.like) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public String toString() {
        StringBuilder builder = AppUtils.newStringBuilder("UserInfoDataBean(author_id=");
        builder.append(this.author_id);
        builder.append(", master_id=");
        builder.append(this.master_id);
        builder.append(", nickname=");
        builder.append(this.nickname);
        builder.append(", headpic=");
        builder.append(this.headpic);
        builder.append(", sex=");
        builder.append(this.sex);
        builder.append(", timestamp=");
        builder.append(this.timestamp);
        builder.append(", follow=");
        builder.append(this.follow);
        builder.append(", fan=");
        builder.append(this.fan);
        builder.append(", is_follow=");
        builder.append(this.is_follow);
        builder.append(", like=");
        builder.append(this.like);
        builder.append(")");
        return builder.toString();
    }
}
