/*
 * Holds one comment record with its author, attached media, quoted parent reply and like state,
 * compared by value. equals and hashCode both read all ten fields in the same order. They hand
 * nested parts to CommentMedia, CommentUserInfo and CommentReply, so two records match only when
 * every nested value matches too. setLikes and setIsLike change fields that hashCode reads. A bean
 * kept as a key in a hash map or set must be taken out before either call and put back afterwards.
 */
package com.syrerix.videobilibiliplayer.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CommentDataBean {
    private String comment_id;
    /**
     * 评论内容
     */
    private String content;
    /**
     * 评论时间
     */
    private String create_time;
    /**
     * 点赞数
     */
    private int likes;
    private String master_id;
    /**
     * 评论图片的url
     */
    private List<CommentMedia> media;
    /**
     * 回复内容
     */
    private CommentReply parent_comment;
    /**
     * 回复数量
     */
    private int reply_num;
    /**
     * 评论的用户信息
     */
    private CommentUserInfo userinfo;
    private int is_like;

    public final String getCommentId() {
        return this.comment_id;
    }

    public final String getContent() {
        return this.content;
    }

    public final int getLikes() {
        return this.likes;
    }

    public final List<CommentMedia> getMedia() {
        return this.media;
    }

    public final CommentReply getParentComment() {
        return this.parent_comment;
    }

    /**
     * Intrinsics.areEqual counts two nulls as equal, so a field that is null on both sides is a
     * match. The media lists are compared through List.equals, element by element and in order.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CommentDataBean) {
                CommentDataBean bean = (CommentDataBean)other;
                if (Intrinsics.areEqual(this.master_id, bean.master_id) && Intrinsics.areEqual(this.content, bean.content) && this.likes == bean.likes && Intrinsics.areEqual(this.create_time, bean.create_time) && Intrinsics.areEqual(this.comment_id, bean.comment_id) && this.reply_num == bean.reply_num && Intrinsics.areEqual(this.media, bean.media) && Intrinsics.areEqual(this.userinfo, bean.userinfo) && Intrinsics.areEqual(this.parent_comment, bean.parent_comment) && this.is_like == bean.is_like) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public final int getReplyNum() {
        return this.reply_num;
    }

    public final CommentUserInfo getUserinfo() {
        return this.userinfo;
    }

    public final int getIsLike() {
        return this.is_like;
    }

    /**
     * Folds the fields with the usual multiplier of 31, in the same order as equals, and a null
     * reference adds 0. Int overflow wraps silently, which is harmless for a hash. Example: with
     * all references null, likes and reply_num 0 and is_like 1, every earlier term is 0 and the
     * result is 1.
     */
    public int hashCode() {
        String text = this.master_id;
        int hash = text != null ? text.hashCode() : 0;
        int result = hash * 31;
        text = this.content;
        hash = text != null ? text.hashCode() : 0;
        hash = (result + hash) * 31 + this.likes;
        text = this.create_time;
        int createTimeHash = text != null ? text.hashCode() : 0;
        result = (hash * 31 + createTimeHash) * 31;
        text = this.comment_id;
        hash = text != null ? text.hashCode() : 0;
        hash = (result + hash) * 31 + this.reply_num;
        result = hash * 31;
        List<CommentMedia> mediaList = this.media;
        hash = mediaList != null ? mediaList.hashCode() : 0;
        hash = (result + hash) * 31;
        CommentUserInfo userInfo = this.userinfo;
        hash = (hash + (userInfo != null ? userInfo.hashCode() : 0)) * 31;
        CommentReply parentComment = this.parent_comment;
        return (hash + (parentComment != null ? parentComment.hashCode() : 0)) * 31 + this.is_like;
    }

    /**
     * Stores any int as given, including negative values, with no check against the current like
     * state.
     */
    public final void setLikes(int likeCount) {
        this.likes = likeCount;
    }

    public final void setIsLike(int isLike) {
        this.is_like = isLike;
    }

    /**
     * Builds the text with three chained appends in the same field order as equals. Nested objects
     * print through their own toString, and null references print as "null".
     */
    public String toString() {
        StringBuilder builder = new StringBuilder("CommentDataBean(master_id=").append(this.master_id).append(", content=").append(this.content).append(", likes=").append(this.likes).append(", ")
                .append("create_time=").append(this.create_time).append(", comment_id=");
        builder.append(this.comment_id).append(", reply_num=").append(this.reply_num).append(", media=").append(this.media).append(", userinfo=").append(this.userinfo)
                .append(", ");
        builder.append("parent_comment=").append(this.parent_comment).append(", is_like=").append(this.is_like).append(')');
        return builder.toString();
    }

}
