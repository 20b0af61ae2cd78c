/*
 * Wraps a list of image strings, with equality and hash taken straight from that list. Two beans
 * match when their lists hold equal strings in the same order, and a null list hashes to 0.
 */
package com.syrerix.videobilibiliplayer.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PersonalAdDataBean {
    private List<String> imgs;

    /**
     * Keeps the caller's list itself, not a copy, so later edits through either reference change
     * this bean's contents and its hash.
     */
    public PersonalAdDataBean(List<String> imgs) {
        this.imgs = imgs;
    }

    public final List<String> getImgs() {
        return this.imgs;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PersonalAdDataBean) {
                PersonalAdDataBean bean = (PersonalAdDataBean)other;
                if (Intrinsics.areEqual(this.imgs, bean.imgs)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        List<String> list = this.imgs;
        return list != null ? list.hashCode() : 0;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("PersonalAdDataBean(imgs=").append(this.imgs).append(")");
        return builder.toString();
    }

}
