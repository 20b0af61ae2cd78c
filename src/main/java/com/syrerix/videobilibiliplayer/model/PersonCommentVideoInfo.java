/*
 * Describes the video linked to a user's comment through four strings: video_id, video_img,
 * video_url and title, each with a getter. All four take part in equals and hashCode in the same
 * order, so an instance acts as a value inside PersonCommentDataBean comparisons.
 */
package com.syrerix.videobilibiliplayer.model;

import kotlin.jvm.internal.Intrinsics;

public final class PersonCommentVideoInfo {
    private String video_id;
    private String video_img;
    private String video_url;
    private String title;

    public final String getTitle() {
        return this.title;
    }

    public final String getVideoId() {
        return this.video_id;
    }

    public final String getVideoImg() {
        return this.video_img;
    }

    public final String getVideoUrl() {
        return this.video_url;
    }

    /**
     * Compares all four strings with null-safe equality, so a field that is null on both sides
     * counts as a match.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PersonCommentVideoInfo) {
                PersonCommentVideoInfo info = (PersonCommentVideoInfo)other;
                if (Intrinsics.areEqual(this.video_id, info.video_id) && Intrinsics.areEqual(this.video_img, info.video_img) && Intrinsics.areEqual(this.video_url, info.video_url) && Intrinsics.areEqual(this.title, info.title)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Folds the fields in the order video_id, video_img, video_url, title, with a null string
     * counting as 0. Example: if only title is set, the result is the title's hash unchanged. If
     * only video_id is set, its hash is multiplied by 31 three times.
     */
    public int hashCode() {
        String text = this.video_id;
        int hash = text != null ? text.hashCode() : 0;
        int result = hash * 31;
        text = this.video_img;
        hash = text != null ? text.hashCode() : 0;
        result = (result + hash) * 31;
        text = this.video_url;
        hash = text != null ? text.hashCode() : 0;
        result = (result + hash) * 31;
        text = this.title;
        hash = text != null ? text.hashCode() : 0;
        return result + hash;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("PersonCommentVideoInfo(video_id=").append(this.video_id).append(", video_img=").append(this.video_img).append(", video_url=");
        builder.append(this.video_url).append(", title=").append(this.title).append(")");
        return builder.toString();
    }

}
