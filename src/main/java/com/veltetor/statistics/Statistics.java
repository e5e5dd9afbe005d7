package com.veltetor.statistics;

/**
 * Another name callers use for {@link com.veltetor.stats.StatsReporter}.
 */
public class Statistics extends com.veltetor.stats.StatsReporter {
}
