/*
 * Holds the quoted parent of a CommentDataBean: its text and the user info of whoever wrote it.
 * Both fields take part in equals and hashCode. Equality and hashing of userinfo are handed to
 * CommentUserInfo, so a change there alters this reply's hash and, in turn, the hash of the
 * comment that holds it.
 */
package com.syrerix.videobilibiliplayer.model;

import kotlin.jvm.internal.Intrinsics;

public final class CommentReply {
    private String content;
    private CommentUserInfo userinfo;

    public final String getContent() {
        return this.content;
    }

    public final CommentUserInfo getUserinfo() {
        return this.userinfo;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CommentReply) {
                CommentReply reply = (CommentReply)other;
                if (Intrinsics.areEqual(this.content, reply.content) && Intrinsics.areEqual(this.userinfo, reply.userinfo)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * A null content adds 0, leaving just the user info hash. A null userinfo leaves content's
     * hash times 31.
     */
    public int hashCode() {
        String text = this.content;
        int hash = text != null ? text.hashCode() : 0;
        hash *= 31;
        CommentUserInfo userInfo = this.userinfo;
        int result = hash + (userInfo != null ? userInfo.hashCode() : 0);
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("CommentReply(content=").append(this.content).append(", userinfo=");
        builder.append(this.userinfo).append(")");
        return builder.toString();
    }

}
