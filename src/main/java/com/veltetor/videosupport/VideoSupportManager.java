package com.veltetor.videosupport;

/**
 * 网页视频支持的启动入口：启动后台任务时更新播放器脚本配置
 */
public class VideoSupportManager {

    public static void init() {
        VideoJsUtils.fetchConfig();
    }
}
