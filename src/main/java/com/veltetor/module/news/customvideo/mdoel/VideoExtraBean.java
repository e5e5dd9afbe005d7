/*
 * Plain public-field holder with no logic; an unset playCnt reads as 0 and unset strings as null.
 */
package com.veltetor.module.news.customvideo.mdoel;

import com.veltetor.INoProGuard;

/**
 * exData 解码后的视频信息：封面、取播放地址的链接、播放次数、时长文字
 */
public class VideoExtraBean implements INoProGuard {
    public String picUrl;
    public String playLink;
    public int playCnt;
    public String totalTimeStr;
}
