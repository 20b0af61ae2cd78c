/*
 * Immutable holder of two ids, a nickname, a head picture string, a sex string and a long
 * timestamp, all set once through the constructor and compared by value. The constructor rejects
 * null strings, so every string field is non-null afterwards. equals and hashCode use all six
 * fields. Only the five strings have getters, so timestamp is visible only through equals,
 * hashCode and toString.
 */
package com.syrerix.videobilibiliplayer.model;

import app.util.AppUtils;

import kotlin.jvm.internal.Intrinsics;

public final class RegisterDataBean {
    private final String author_id;
    private final String master_id;
    private final String nickname;
    private final String headpic;
    private final String sex;
    private final long timestamp;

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

    public final String getSex() {
        return this.sex;
    }

    /**
     * Chains the six fields with multiplier 31 in declaration order. The timestamp contributes
     * Long.hashCode, which XORs its high and low 32 bits, so a timestamp of 1 adds 1.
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
        return (result + (value != null ? value.hashCode() : 0)) * 31 + Long.hashCode(this.timestamp);
    }

    /**
     * Two beans are equal when all five strings match under Intrinsics.areEqual and the timestamps
     * match exactly; this agrees with hashCode, which hashes the same six fields.
     */
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof RegisterDataBean) {
                RegisterDataBean other = (RegisterDataBean)o;
                if (Intrinsics.areEqual(this.author_id, other.author_id) && Intrinsics.areEqual(this.master_id, other.master_id) && Intrinsics.areEqual(this.nickname, other.nickname) && Intrinsics.areEqual(this.headpic, other.headpic) && Intrinsics.areEqual(this.sex, other.sex) && this.timestamp == other.timestamp) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public String toString() {
        StringBuilder builder = AppUtils.newStringBuilder("RegisterDataBean(author_id=");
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
        builder.append(")");
        return builder.toString();
    }

    /**
     * Each string goes through Intrinsics.checkNotNullParameter before any field is assigned, so a
     * null argument throws and no half-built object escapes; timestamp is a primitive and needs no
     * check.
     */
    public RegisterDataBean(String author_id, String master_id, String nickname, String headpic, String sex, long timestamp) {
        Intrinsics.checkNotNullParameter(author_id, "author_id");
        Intrinsics.checkNotNullParameter(master_id, "master_id");
        Intrinsics.checkNotNullParameter(nickname, "nickname");
        Intrinsics.checkNotNullParameter(headpic, "headpic");
        Intrinsics.checkNotNullParameter(sex, "sex");
        this.author_id = author_id;
        this.master_id = master_id;
        this.nickname = nickname;
        this.headpic = headpic;
        this.sex = sex;
        this.timestamp = timestamp;
    }
}
