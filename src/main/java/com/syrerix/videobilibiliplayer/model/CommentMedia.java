/*
 * Holds one media entry of a comment as a URL plus width and height, compared by value. equals and
 * hashCode use all three fields, but only the URL has a getter. Two entries with the same URL and
 * different sizes are therefore unequal.
 */
package com.syrerix.videobilibiliplayer.model;

import kotlin.jvm.internal.Intrinsics;

public final class CommentMedia {
    private String media_url;
    private int media_width;
    private int media_height;

    public final String getMediaUrl() {
        return this.media_url;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CommentMedia) {
                CommentMedia media = (CommentMedia)other;
                if (Intrinsics.areEqual(this.media_url, media.media_url) && this.media_width == media.media_width && this.media_height == media.media_height) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Example: a null URL, width 2 and height 3 give (0 * 31 + 2) * 31 + 3 = 65.
     */
    public int hashCode() {
        String url = this.media_url;
        int hash = url != null ? url.hashCode() : 0;
        return (hash * 31 + this.media_width) * 31 + this.media_height;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("CommentMedia(media_url=").append(this.media_url).append(", media_width=").append(this.media_width).append(", ");
        builder.append("media_height=").append(this.media_height).append(")");
        return builder.toString();
    }

}
