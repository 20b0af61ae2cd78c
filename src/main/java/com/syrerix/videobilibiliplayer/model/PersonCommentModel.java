/*
 * Wraps msg, code and a list of PersonCommentDataBean records, compared by all three. equals
 * checks msg and code first, then compares the lists element by element in order. Only the list is
 * exposed through a getter.
 */
package com.syrerix.videobilibiliplayer.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PersonCommentModel {
    private List<PersonCommentDataBean> data;
    private String msg;
    private int code;

    public final List<PersonCommentDataBean> getData() {
        return this.data;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PersonCommentModel) {
                PersonCommentModel model = (PersonCommentModel)other;
                if (Intrinsics.areEqual(this.msg, model.msg) && this.code == model.code && Intrinsics.areEqual(this.data, model.data)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Example: msg null, code 2 and data null give (0 * 31 + 2) * 31 + 0 = 62.
     */
    public int hashCode() {
        String message = this.msg;
        int hash = message != null ? message.hashCode() : 0;
        int result = (hash * 31 + this.code) * 31;
        List<PersonCommentDataBean> list = this.data;
        hash = list != null ? list.hashCode() : 0;
        return result + hash;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("PersonCommentModel(msg=").append(this.msg).append(", code=").append(this.code).append(", data=");
        builder.append(this.data).append(")");
        return builder.toString();
    }

}
