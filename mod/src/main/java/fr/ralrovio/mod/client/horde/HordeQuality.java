/*
 * Chooses one of four render-quality levels from measured frame times and hands the renderer the
 * caps and distances for that level. frame() must run once per rendered frame. It updates static
 * state shared by every getter: the smoothed frame time, the slow and steady timers, the settle
 * window, the probe length and the time since the last raise. Each call moves the level by at most
 * one step. The getters only index their tables by level, so nothing else changes between frames.
 */
package fr.ralrovio.mod.client.horde;

import net.minecraft.class_310;
import net.minecraft.class_315;

/**
 * Adaptive render quality. The smoothed frame time (an EMA, so one hitch does nothing) is
 * compared against the frame budget from the player's frame-rate limit, and the caps below are
 * chosen by the resulting level.
 *
 * <p><b>Two rules keep this from oscillating.</b> Falling is fast and rising is slow: 0.8s over
 * budget steps down a level, but a level is only restored after a sustained stretch of headroom,
 * and a drop soon after a raise doubles that stretch (capped at 90s). After any change there is
 * also a settle window during which no further change is made.
 */
public final class HordeQuality {
	/** 0 = full, 3 = heavily reduced. */
	static final int FULL = 0;
	static final int LOW = 3;

	/**
	 * Every table is indexed by level, so each needs exactly LOW + 1 entries; adding a level means
	 * extending all of them.
	 */
	private static final int[] MODEL_CAP = {420, 260, 170, 110};
	private static final float[] MODEL_DISTANCE = {80f, 64f, 52f, 42f};
	/** Particle flush buckets. */
	private static final int[] BUCKETS = {3, 3, 2, 1};

	private static final int[] SHADOW_CAP = {420, 300, 200, 120};
	private static final float[] SHADOW_DISTANCE = {50f, 44f, 36f, 28f};
	/** Effect multiplier. */
	private static final float[] EFFECTS = {1f, 0.8f, 0.6f, 0.4f};
	private static final int[] ORB_CAP = {320, 200, 120, 60};
	private static final float[] ORB_DISTANCE = {48f, 40f, 32f, 26f};
	private static final int[] COIN_CAP = {160, 110, 70, 40};
	private static final int[] NUMBER_CAP = {90, 60, 36, 20};

	private static final float DOWN_AFTER = 0.8f; // seconds over budget before stepping down
	private static final float SETTLE_DOWN = 1.5f; // fast — react to pressure
	private static final float SETTLE_UP = 3f; // slow — caps visibly change the world
	private static final float FIRST_PROBE = 6f;
	private static final float LONGEST_PROBE = 90f;
	private static final float FAIL_WINDOW = 12f; // a drop this soon after the last raise means it "failed"

	/**
	 * Stays within FULL..LOW because frame() only increments below LOW and only decrements above
	 * 0.
	 */
	private static int level;
	/**
	 * Zero means no frame has been seen yet, so the first frame() call only records the time.
	 */
	private static long lastNanos;
	/**
	 * Starts near one 60 fps frame so the average does not have to climb up from zero.
	 */
	private static float frameMs = 16.7f;
	private static float slowFor;
	private static float steadyFor;
	private static float settle;
	/**
	 * Seconds of steady frames needed before a raise; each failed raise doubles it: 6, 12, 24, 48,
	 * then capped at 90.
	 */
	private static float probe = FIRST_PROBE;
	/**
	 * Starts huge so the first drop is never counted as a failed raise.
	 */
	private static float sinceUp = Float.MAX_VALUE;

	private HordeQuality() {}

	static int level() {
		return level;
	}

	static int modelCap() {
		return MODEL_CAP[level];
	}

	static float modelDistance() {
		return MODEL_DISTANCE[level];
	}

	static int buckets() {
		return BUCKETS[level];
	}

	static int shadowCap() {
		return SHADOW_CAP[level];
	}

	static float shadowDistance() {
		return SHADOW_DISTANCE[level];
	}

	static float effects() {
		return EFFECTS[level];
	}

	static int orbCap() {
		return ORB_CAP[level];
	}

	static float orbDistance() {
		return ORB_DISTANCE[level];
	}

	static int coinCap() {
		return COIN_CAP[level];
	}

	static int numberCap() {
		return NUMBER_CAP[level];
	}

	/** Whether pickups are drawn with outlines. */
	static boolean pickupOutlines() {
		return level <= 1;
	}

	static void frame() {
		long now = System.nanoTime();
		long last = lastNanos;
		lastNanos = now;

		if (last == 0L) {
			return;
		}
		float ms = (now - last) / 1_000_000f;
		// A gap over 500 ms, such as a pause or a load, would swamp the average, and a gap of zero
		// or less cannot be a frame.
		if (ms <= 0f || ms > 500f) {
			return; // implausible frame gap
		}

		// Outside this state nothing is measured and both counters restart.
		if (!class_310.method_1551().method_1569()) {
			steadyFor = 0f;
			slowFor = 0f;
			return;
		}
		// A weight of 0.08 damps hitches: one 100 ms frame on a 16.7 ms average only lifts it to
		// about 23.4 ms.
		frameMs += (ms - frameMs) * 0.08f;

		float dt = ms / 1000f;
		// Frame budget in ms; a limit of 60 gives 54 fps, so about 18.5 ms.
		float target = 1000f / targetFps();
		settle -= dt;
		sinceUp += dt;

		// Hysteresis: slow means above 112% of budget and steady means at or below 102%. With an
		// 18.5 ms budget that is above 20.7 ms and at or below 18.9 ms. Between the two, slowFor
		// decays at half speed and steadyFor holds.
		if (frameMs > target * 1.12f) {
			slowFor += dt;
			steadyFor = 0f;
		} else {
			slowFor = Math.max(0f, slowFor - dt * 0.5f);
			if (frameMs <= target * 1.02f) {
				steadyFor += dt;
			}
		}

		// The timers keep accumulating during the settle window, so a change can happen on the
		// first frame after it ends.
		if (settle > 0f) {
			return;
		}

		// For example, with a probe of 6 s, a drop 5 s after a raise doubles the probe to 12 s
		// before stepping down.
		if (slowFor >= DOWN_AFTER && level < LOW) {
			if (sinceUp < FAIL_WINDOW) {
				// The last restore did not stick: probe the next one later, not immediately.
				probe = Math.min(LONGEST_PROBE, probe * 2f);
			}
			level++;
			steadyFor = 0f;
			slowFor = 0f;
			settle = SETTLE_DOWN;
		} else if (steadyFor >= probe && level > 0) {
			// Resetting sinceUp opens the FAIL_WINDOW in which a drop counts against this raise.
			level--;
			steadyFor = 0f;
			slowFor = 0f;
			settle = SETTLE_UP;
			sinceUp = 0f;
		} else if (sinceUp > FAIL_WINDOW * 4f && probe > FIRST_PROBE && level == 0) {
			// Stable for a long while at full quality: forget past failures.
			probe = FIRST_PROBE;
		}
	}

	/** The budget the player asked for, less a margin for normal frame-time variance. */
	private static float targetFps() {
		class_315 options = class_310.method_1551().field_1690;
		int limit = options.method_42524().method_41753();
		// With vsync on, budget for at most 60 fps.
		if (options.method_42433().method_41753()) {
			limit = Math.min(limit, 60);
		}
		// Clamped to 20..60 and then given 10% headroom: a limit of 144 gives 54 fps, and a limit
		// of 10 gives 18 fps.
		return Math.max(20, Math.min(60, limit)) * 0.9f;
	}
}
