// Stand-in for Cobblemon: com.cobblemon.mod.common.api.scheduling.ClientTaskTracker.
package com.cobblemon.mod.common.api.scheduling;

/**
 * In this stub the tracker holds and runs no tasks, unlike Cobblemon's, which schedules and runs
 * tasks.
 */
public class ClientTaskTracker extends SchedulingTracker {
	public static final ClientTaskTracker INSTANCE = new ClientTaskTracker();
}
