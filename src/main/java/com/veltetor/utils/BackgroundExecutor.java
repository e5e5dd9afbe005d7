/*
 * Runs tasks off the caller's thread on one shared fixed pool of max(processor count, 3) threads,
 * queuing tasks while every thread is busy.
 */
package com.veltetor.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor
{
	private static final ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() > 3 ? Runtime.getRuntime().availableProcessors() : 3);

	public static void execute(Runnable runnable)
	{
		executor.submit(runnable);
	}
}
