package com.norrario.player.util;

/**
 * 全屏播放器的统计监听，由浏览器的播放页实现
 */
public interface StatisticsListener extends StatisticsInterface {
}
