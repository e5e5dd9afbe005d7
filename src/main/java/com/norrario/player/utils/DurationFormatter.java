/*
 * Formats a millisecond duration as a clock string by delegating to NetworkUtils2.formatTime.
 */
package com.norrario.player.utils;

import com.norrario.player.util.NetworkUtils2;

public class DurationFormatter {

    /**
     * 视频时长（毫秒）显示为HH:mm:ss/mm:ss
     */
    public static String formatDuration(long milliseconds) {
        return NetworkUtils2.formatTime(milliseconds);
    }
}
