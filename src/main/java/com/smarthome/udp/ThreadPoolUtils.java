/*
 * Runs each task on one shared cached pool, which reuses idle threads and adds new ones when
 * needed.
 */
package com.smarthome.udp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池，网络请求在这里执行
 */
public class ThreadPoolUtils {
	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}
