/*
 * Wraps a status code and message around a list of CommentDataBean records and compares them by
 * value. equals and hashCode both use msg, code and data, so two wrappers match when their lists
 * hold equal comments in the same order. Only data has a getter; code and msg show up only in
 * equals, hashCode and toString.
 */
package com.syrerix.videobilibiliplayer.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CommentItem {
    private List<CommentDataBean> data;
    private int code;
    private String msg;

    public final List<CommentDataBean> getData() {
        return this.data;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CommentItem) {
                CommentItem item = (CommentItem)other;
                if (Intrinsics.areEqual(this.msg, item.msg) && this.code == item.code && Intrinsics.areEqual(this.data, item.data)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Example: msg null, code 1 and data null give (0 * 31 + 1) * 31 + 0 = 31.
     */
    public int hashCode() {
        String message = this.msg;
        int hash = message != null ? message.hashCode() : 0;
        int result = (hash * 31 + this.code) * 31;
        List<CommentDataBean> list = this.data;
        hash = list != null ? list.hashCode() : 0;
        return result + hash;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("CommentItem(msg=").append(this.msg).append(", code=").append(this.code).append(", data=");
        builder.append(this.data).append(")");
        return builder.toString();
    }
}
