/*
 * Wraps a list of FollowDataBean entries, and its equality and hash are just those of the list.
 * Two models match when they hold equal entries in the same order, and a null list hashes to 0 and
 * matches only another null list.
 */
package com.syrerix.videobilibiliplayer.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class FollowModel {
    private List<FollowDataBean> data;

    public final List<FollowDataBean> getData() {
        return this.data;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof FollowModel) {
                FollowModel model = (FollowModel)other;
                if (Intrinsics.areEqual(this.data, model.data)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        List<FollowDataBean> list = this.data;
        return list != null ? list.hashCode() : 0;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("FollowModel(data=").append(this.data).append(")");
        return builder.toString();
    }

}
