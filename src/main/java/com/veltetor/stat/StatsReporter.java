package com.veltetor.stat;

/**
 * The name some callers use for {@link com.veltetor.stats.StatsReporter}.
 */
public class StatsReporter extends com.veltetor.stats.StatsReporter {
}
