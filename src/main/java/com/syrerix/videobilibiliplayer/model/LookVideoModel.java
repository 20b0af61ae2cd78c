/*
 * Wraps one video URL, which is set only through the constructor and then read back.
 */
package com.syrerix.videobilibiliplayer.model;

public class LookVideoModel {
    private String videoUrl;

    public LookVideoModel(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
