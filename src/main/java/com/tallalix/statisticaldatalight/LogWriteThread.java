/*
 * Runs saveEventLog for one event id on its own thread, so file I/O stays off the caller's thread.
 */
package com.tallalix.statisticaldatalight;

final class LogWriteThread extends Thread {
	private final String eventId;

	LogWriteThread(String eventId) {
		this.eventId = eventId;
	}

	@Override
	public final void run() {
		StatisticalLightLogger.saveEventLog(eventId);
	}
}
