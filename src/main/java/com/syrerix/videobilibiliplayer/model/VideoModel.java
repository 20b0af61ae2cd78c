/*
 * Holds a message, a boxed integer code and a list of DataBean items, each with nested UserBean
 * author details. Only the list has a getter, so msg and code can be set but not read back.
 * DataBean and UserBean are Serializable, which lets VideoBean write DataBean items into a Parcel.
 */
package com.syrerix.videobilibiliplayer.model;

import java.io.Serializable;
import java.util.List;

public class VideoModel {
    private String msg;
    /**
     * Boxed Integer, so an unset code is null rather than 0.
     */
    private Integer code;
    private List<DataBean> data;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Per-video record. video_id, video_img and video_url are public fields that also have
     * getters. isLook and is_like start at false and 0, and like likes they have setters, so they
     * can change after loading. likes, comments and watchs are boxed Integers that may be null, so
     * unboxing a getter's result into an int can throw NullPointerException.
     */
    public static class DataBean implements Serializable {
        private boolean isSupport;
        private String id;
        public String video_id;
        private String title;
        private String cate;
        private int media_height;
        private int media_width;
        private long timestamp;
        public String video_img;
        public String video_url;
        private boolean isLook = false;
        private int is_like = 0;
        private Integer likes;
        private Integer comments;
        private Integer watchs;



        private UserBean userinfo;

        public void setIsLike(int is_like) {
            this.is_like = is_like;
        }
        public void setLook(boolean look) {
            isLook = look;
        }
        public boolean isLook() {
            return isLook;
        }
        public void setLikes(Integer likes) {
            this.likes = likes;
        }
        public Integer getComments() {
            return comments;
        }

        public Integer getWatchs() {
            return watchs;
        }

        public Integer getLikes() {
            return likes;
        }
        public int getIsLike(){
            return is_like;
        }
        public int getMediaWidth() {
            return media_width;
        }
        public String getTitle() {
            return title;
        }

        public long getTimestamp() {
            return timestamp;
        }
        public String getVideoImg() {
            return video_img;
        }
        public String getVideoUrl() {
            return video_url;
        }
        public String getId() {
            return id;
        }
        public int getMediaHeight() {
            return media_height;
        }

        public String getVideoId() {
            return video_id;
        }
        public UserBean getUserinfo() {
            return userinfo;
        }

        /**
         * Author details for a video. sex is an int here, whereas RegisterDataBean keeps it as a
         * String. nickname, headpic and author_id have setters, while master_id and sex are
         * read-only.
         */
        public static class UserBean implements Serializable {
            private String author_id;
            private String nickname;
            private String headpic;
            private int sex;
            private String master_id;

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }
            public void setHeadpic(String headpic) {
                this.headpic = headpic;
            }
            public String getHeadpic() {
                return headpic;
            }
            public void setAuthorId(String author_id) {
                this.author_id = author_id;
            }
            public int getSex() {
                return sex;
            }
            public String getNickname() {
                return nickname;
            }
            public String getAuthorId() {
                return author_id;
            }
            public String getMasterId() {
                return master_id;
            }
        }
    }
}
