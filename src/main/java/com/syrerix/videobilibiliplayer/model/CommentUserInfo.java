/*
 * Holds the user fields attached to comments and replies: nickname, headpic, a sex code and two
 * identifiers. The fields are read-only through getters. All five take part in equals and hashCode
 * in the same order, so an instance behaves as a value inside CommentDataBean and CommentReply
 * comparisons.
 */
package com.syrerix.videobilibiliplayer.model;

import kotlin.jvm.internal.Intrinsics;

public final class CommentUserInfo {
    private String nickname;
    private String headpic;
    private int sex;
    private String author_id;
    private String master_id;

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

    /**
     * Returns the raw int code; nothing here maps it to a label.
     */
    public final int getSex() {
        return this.sex;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CommentUserInfo) {
                CommentUserInfo info = (CommentUserInfo)other;
                if (Intrinsics.areEqual(this.nickname, info.nickname) && Intrinsics.areEqual(this.headpic, info.headpic) && this.sex == info.sex && Intrinsics.areEqual(this.author_id, info.author_id) && Intrinsics.areEqual(this.master_id, info.master_id)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Folds nickname, headpic, sex, author_id and master_id in that order, with a null string
     * adding 0. Example: with all strings null and sex 1, sex is added as 1, then multiplied by 31
     * once for author_id and once for master_id, giving 961.
     */
    public int hashCode() {
        String text = this.nickname;
        int hash = text != null ? text.hashCode() : 0;
        int result = hash * 31;
        text = this.headpic;
        hash = text != null ? text.hashCode() : 0;
        hash = (result + hash) * 31 + this.sex;
        result = hash * 31;
        text = this.author_id;
        hash = text != null ? text.hashCode() : 0;
        result = (result + hash) * 31;
        text = this.master_id;
        return result + (text != null ? text.hashCode() : 0);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("CommentUserInfo(nickname=").append(this.nickname).append(", headpic=");
        builder.append(this.headpic).append(", sex=").append(this.sex).append(", author_id=").append(this.author_id).append(", master_id=");
        builder.append(this.master_id).append(")");
        return builder.toString();
    }

}
