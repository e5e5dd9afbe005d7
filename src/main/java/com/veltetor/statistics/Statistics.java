package com.veltetor.statistics;

/**
 * 转到 {@link com.veltetor.stats.StatsReporter}。
 */
public class Statistics extends com.veltetor.stats.StatsReporter {
}
