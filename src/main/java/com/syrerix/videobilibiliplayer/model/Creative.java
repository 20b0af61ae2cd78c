/*
 * Describes one ad creative as a Serializable object, with video, campaign, app download and image
 * fields. Accessors are provided for the app-related fields: channel_id, package_name, app_name,
 * app_icon, download_url, plus a getter for app_desc. The remaining fields are private and have no
 * accessors in this class.
 */
package com.syrerix.videobilibiliplayer.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field changes it, and bytes written by the old shape can then no longer be read back.
 */
public class Creative implements Serializable {

    private long id;
    private String ad_id;
    private long space_type_id;
    private String space_type_name;

    private String video_url;
    private float video_reward_time;
    private String campaign_id;
    private String support_close;

    private String channel_id;
    private String package_name;
    private String app_name;
    private String app_icon;
    private String app_desc;
    private String download_url;

    private String image_url;
    private String desc;
    private String btn_text;

    public String getChannelId() {
        return channel_id;
    }

    public String getPackageName() {
        return package_name;
    }

    public String getAppName() {
        return app_name;
    }

    public String getAppIcon() {
        return app_icon;
    }

    public String getAppDesc() {
        return app_desc;
    }

    public String getDownloadUrl() {
        return download_url;
    }


    public void setAppIcon(String app_icon) {
        this.app_icon = app_icon;
    }

    public void setAppName(String app_name) {
        this.app_name = app_name;
    }

    public void setChannelId(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setDownloadUrl(String download_url) {
        this.download_url = download_url;
    }

    public void setPackageName(String package_name) {
        this.package_name = package_name;
    }


}
