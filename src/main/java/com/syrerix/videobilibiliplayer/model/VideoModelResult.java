/*
 * Holds a list of VideoModel.DataBean items behind getData. Its own nested DataBean and UserBean
 * are not the list's element type and declare private fields with no methods. The nested
 * DataBean's userinfo field uses VideoModel.DataBean.UserBean rather than the sibling UserBean.
 */
package com.syrerix.videobilibiliplayer.model;

import java.util.List;

public class VideoModelResult {
    private List<VideoModel.DataBean> data;

    public List<VideoModel.DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String video_id;
        private String title;
        private String cate;
        private int media_height;
        private int media_width;
        private long timestamp;
        private String video_img;
        private String video_url;
        private boolean isLook = false;

        private Integer likes;
        private Integer comments;
        private Integer watchs;
        private boolean isSupport;

        private VideoModel.DataBean.UserBean userinfo;


        public static class UserBean {
            private String author_id;
            private String nickname;
            private String headpic;
        }
    }
}
