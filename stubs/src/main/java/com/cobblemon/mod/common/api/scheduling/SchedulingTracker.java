// Stand-in for Cobblemon: com.cobblemon.mod.common.api.scheduling.SchedulingTracker.
package com.cobblemon.mod.common.api.scheduling;

public class SchedulingTracker {
}
