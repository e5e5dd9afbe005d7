/*
 * Serializable record of one video file in a quality group: URL, title, type code, file size as a
 * long and duration as an int. VideoTypeBO keeps a list of these records.
 */
package com.norrario.player.model;

import java.io.Serializable;

public class VideoItemBO implements Serializable{
    private String url;
    private String title;

    private int type;
    private long fileSize;
    private int duration;


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
