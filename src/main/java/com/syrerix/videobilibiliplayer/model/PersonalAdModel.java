/*
 * Holds a message, an integer code and a PersonalAdDataBean payload, with value-based equality,
 * hashing and toString; only the payload has a getter, so msg and code are read only inside
 * equals, hashCode and toString.
 */
package com.syrerix.videobilibiliplayer.model;

import app.util.AppUtils;

import kotlin.jvm.internal.Intrinsics;

public final class PersonalAdModel {
    private String msg;
    private int code;
    private PersonalAdDataBean data;

    public final PersonalAdDataBean getData() {
        return this.data;
    }

    /**
     * Folds the fields in declaration order with multiplier 31, and a null msg or data counts as
     * 0; for example msg null, code 5 and data null give (0*31+5)*31+0 = 155.
     */
    public int hashCode() {
        String msg = this.msg;
        int result = ((msg != null ? msg.hashCode() : 0) * 31 + this.code) * 31;
        PersonalAdDataBean data = this.data;
        return result + (data != null ? data.hashCode() : 0);
    }

    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof PersonalAdModel) {
                PersonalAdModel other = (PersonalAdModel)o;
                if (Intrinsics.areEqual(this.msg, other.msg) && this.code == other.code && Intrinsics.areEqual(this.data, other.data)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public String toString() {
        StringBuilder builder = AppUtils.newStringBuilder("PersonalAdModel(msg=");
        builder.append(this.msg);
        builder.append(", code=");
        builder.append(this.code);
        builder.append(", data=");
        builder.append(this.data);
        builder.append(")");
        return builder.toString();
    }
}
