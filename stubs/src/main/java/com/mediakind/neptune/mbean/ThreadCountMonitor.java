/* Stand-in for the JVM thread monitor: logs the live thread count every minute. */
package com.mediakind.neptune.mbean;

import java.lang.management.ManagementFactory;

import org.apache.log4j.Logger;

public class ThreadCountMonitor extends Thread {

	private static Logger logger = Logger.getLogger(ThreadCountMonitor.class);

	public ThreadCountMonitor() {
		super("ThreadCountMonitor");
		setDaemon(true);
	}

	public void run() {
		while (!isInterrupted()) {
			logger.info("Live thread count: " + ManagementFactory.getThreadMXBean().getThreadCount());
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
