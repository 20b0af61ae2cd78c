/*
 * Wraps one UserInfoDataBean, returned by getData, and passes equals, hashCode and toString
 * through to that bean. A null bean hashes to 0 and is printed as null.
 */
package com.syrerix.videobilibiliplayer.model;

import app.util.AppUtils;

import kotlin.jvm.internal.Intrinsics;

public final class UserInfo {
    private UserInfoDataBean data;

    public final UserInfoDataBean getData() {
        return this.data;
    }

    public int hashCode() {
        UserInfoDataBean data = this.data;
        return data != null ? data.hashCode() : 0;
    }

    /**
     * Identity is checked first. Otherwise the other object must be a UserInfo whose bean is
     * null-safely equal to this one, and two null beans count as equal.
     */
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof UserInfo) {
                UserInfo other = (UserInfo)o;
                if (Intrinsics.areEqual(this.data, other.data)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public String toString() {
        StringBuilder builder = AppUtils.newStringBuilder("UserInfo(data=");
        builder.append(this.data);
        builder.append(")");
        return builder.toString();
    }
}
