/*
 * Maps the launch source read from an Intent to a single statistics event. Codes 1, 2, 4 and 5
 * each have their own event name, and any other code, 3 included, is reported as a start by
 * another app. Code 2 is sent through reportEvents with a one-element array; the others go through
 * report.
 */
package com.veltetor;

import android.content.Intent;

import com.veltetor.stats.StatsReporter;
import com.veltetor.utils.LaunchSource;

public class LaunchSourceReporter {
    public static void reportLaunchSource(Intent intent) {
        switch (LaunchSource.getLaunchSource(intent)) {
            case 1:
                StatsReporter.report("event_started_by_launcher");
                break;
            case 2:
                StatsReporter.reportEvents(new String[]{"event_started_by_mipush"});
                break;
            case 4:
                StatsReporter.report("event_started_by_baidu_shortcut");
                break;
            case 5:
                StatsReporter.report("browserwakeup_bdkjapp");
                break;
            default:
                StatsReporter.report("event_started_by_other_app");
                break;
        }
    }
}
