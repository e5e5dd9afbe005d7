package com.veltetor.stat;

/**
 * 转到 {@link com.veltetor.stats.StatsReporter}。
 */
public class StatsReporter extends com.veltetor.stats.StatsReporter {
}
