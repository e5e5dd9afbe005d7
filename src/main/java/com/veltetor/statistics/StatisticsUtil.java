package com.veltetor.statistics;

/**
 * 转到 {@link com.veltetor.stats.StatsReporter}。
 */
public class StatisticsUtil extends com.veltetor.stats.StatsReporter {
}
