/*
 * Serializable description of a video offered at up to three qualities, each held as a VideoTypeBO
 * group, alongside a title, URL, selected type code and position.
 */
package com.norrario.player.model;

import java.io.Serializable;

public class VideoModel implements Serializable {
    /**
     * Each quality pairs an int code with a string label: NORMAL is 1, HEIGHT is 2 and SUPER is 3.
     * A code and its label are linked only by these constant names.
     */
    public static final int VIDEO_TYPE_NORMAL = 1;
    public static final String VIDEO_QUALITY_NORMAL = "noraml";

    public static final int VIDEO_TYPE_HEIGHT = 2;
    public static final String VIDEO_QUALITY_HEIGHT = "height";

    public static final int VIDEO_TYPE_SUPER = 3;
    public static final String VIDEO_QUALITY_SUPER = "super";

    private String title;
    private String url;
    /**
     * Starts at 0, which matches none of the three quality codes until setType is called.
     */
    private int type = 0;
    private int position = 0;


    /**
     * One group per quality; any of them may stay null, since nothing here creates them.
     */
    private VideoTypeBO normalType;

    private VideoTypeBO heightType;

    private VideoTypeBO superType;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public VideoTypeBO getNormalType() {
        return normalType;
    }

    public void setNormalType(VideoTypeBO normalType) {
        this.normalType = normalType;
    }

    public VideoTypeBO getHeightType() {
        return heightType;
    }

    public void setHeightType(VideoTypeBO heightType) {
        this.heightType = heightType;
    }

    public VideoTypeBO getSuperType() {
        return superType;
    }

    public void setSuperType(VideoTypeBO superType) {
        this.superType = superType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
