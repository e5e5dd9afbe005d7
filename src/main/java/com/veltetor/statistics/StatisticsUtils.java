package com.veltetor.statistics;

/**
 * Another name callers use for {@link com.veltetor.stats.StatsReporter}.
 */
public class StatisticsUtils extends com.veltetor.stats.StatsReporter {
}
