package com.statsdk.core;

import android.app.Application;
import android.util.Log;

/**
 * Plain stand-in for a statistics SDK's start-up: nothing is collected.
 */
public class StatisticsHelper {

    public static void init(Application app) {
        Log.d("StatisticsHelper", "init");
    }
}
