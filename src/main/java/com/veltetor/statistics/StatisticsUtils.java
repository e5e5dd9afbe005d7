package com.veltetor.statistics;

/**
 * 转到 {@link com.veltetor.stats.StatsReporter}。
 */
public class StatisticsUtils extends com.veltetor.stats.StatsReporter {
}
