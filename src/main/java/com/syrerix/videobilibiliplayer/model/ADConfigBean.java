/*
 * Plain holder for a configuration reply: a numeric code and message wrap a DataBean, which in
 * turn holds one AppBean of display fields. Every field is public and mutable, so callers read and
 * fill them directly. Each level's toString prints the level below it through string
 * concatenation.
 */
package com.syrerix.videobilibiliplayer.model;

public class ADConfigBean {

    public int code;
    public String msg;
    public DataBean data;

    @Override
    public String toString() {
        return "ADConfigBean{" +
                "msg='" + msg + '\'' +
                ", code=" + code +
                ", data=" + data +
                '}';
    }

    public static class DataBean {
        public AppBean app;

        @Override
        public String toString() {
            return "DataBean{" +
                    "app=" + app +
                    '}';
        }
    }

    public static class AppBean {
        public int local_icon;
        public int show_num;
        public int click_limit;
        public int show_limit;
        public String title;
        public String desc;
        public String icon;
        public String url;
        public String target_type;
        public String adid;
        public String app_id;
        public String big_icon;

        /**
         * Prints only title, desc, icon, url, target_type and adid. The four int fields, app_id
         * and big_icon are left out, so two beans can log the same text yet hold different values.
         */
        @Override
        public String toString() {
            return "AppBean{" +
                    "title='" + title + '\'' +
                    ", desc='" + desc + '\'' +
                    ", icon='" + icon + '\'' +
                    ", url='" + url + '\'' +
                    ", target_type='" + target_type + '\'' +
                    ", adid='" + adid + '\'' +
                    '}';
        }
    }
}
