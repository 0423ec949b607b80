/*
 * Acts out a raid boss's attacks on the client. cast() starts a Cast or queues it; frame() fires
 * the charge effects once the body has a position, fires the strike at impact, and then starts the
 * next queued cast or clears the current one after end(). The renderer reports the body through
 * drawn() and reads animate, yaw, transform, grow, offsetX/offsetZ and glow each frame, all
 * derived from current and the clock. Times are in ms, and wind-ups given in ticks convert at 50
 * ms per tick.
 */
package fr.ralrovio.mod.client.horde;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.PrimaryAnimation;

import java.util.Random;

import kotlin.Unit;

import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

/**
 * Client-side acting of the raid boss: the wind-up, impact and recovery of each cast, with the
 * matching body motion, model animation, particles and sounds.
 */
final class HordeRaidBoss {

	private static final float TAU = (float) (Math.PI * 2.0);
	private static final float PI = (float) Math.PI;

	/** Recovery after the impact, in ms. */
	private static final long RECOVER = 450L;
	/** Spiral turn, radians per tick. */
	private static final float SPIRAL_TURN = 0.065f;
	/** Peak of the dive arc as a fraction of the body height. */
	private static final float DIVE_HEIGHT = 1.1f;

	/**
	 * Shares the Random from HordeVfx; only lob() draws from it.
	 */
	private static final Random R = HordeVfx.RANDOM;

	/** Theme tint per kit. */
	private static final int[] KIT_COLOR = {
			0xFF7A2A, 0x48A8FF, 0x7CF08A, 0xA8E8FF, 0x9A5CFF, 0xFF7AD0
	};

	/** Wind-up sound per kit: fire, water, electric, ice, shadow, psychic. */
	private static final String[] KIT_CHARGE = {
			"move.lavaplume.actor", "move.waterpulse.actor", "move.thunder.actor",
			"move.icebeam.actor", "move.shadowball.actor", "move.psychic.actor"
	};

	/**
	 * Indexed by kit, like KIT_CHARGE. Since kit is clamped to KIT_COLOR's length, all kit tables
	 * must be at least that long.
	 */
	private static final String[] KIT_RELEASE = {
			"move.lavaplume.target", "fishing.splash_big", "move.thunderbolt.target",
			"move.icebeam.target_1", "move.shadowball.target", "move.confusion.target"
	};

	private static final int PHYSICAL = 0;
	private static final int SPECIAL = 1;
	private static final int ROAR = 2;
	/**
	 * start and impact are ms times. extra depends on the move: the dive length in quarter blocks
	 * for move 8, and extra active ticks for move 9.
	 */
	private record Cast(int move, float angle, long start, long impact, int extra) {
	}

	/** Casts that arrive before the current one lands wait here. */
	private final Cast[] queue = new Cast[4];
	/**
	 * When all four slots are taken, further casts are dropped until one is started.
	 */
	private int queued;
	private Cast current;
	/** The charge effects wait until the body has been drawn once and has a position. */
	private boolean charged = true;
	/**
	 * Makes strike() fire exactly once per cast.
	 */
	private boolean struck;
	private int kit;
	/**
	 * Set by begin() and consumed by the next animate() call.
	 */
	private String animation;

	/**
	 * NaN until drawn() first runs; charge, strike, lob and the dive endpoints depend on it.
	 */
	private float x = Float.NaN;
	private float y;
	private float z;
	private float height = 3f;
	private float width = 2f;
	private class_2960 species;
	/** Dive endpoints, fixed when the dive begins. */
	private float fromX;
	private float fromZ;
	private float toX;
	private float toZ;
	/** Smoothed facing. */
	private float yaw = Float.NaN;
	/**
	 * Zero means yaw() has not run yet, so the first call gets no easing time.
	 */
	private long yawAt;
	private static final float CROUCH = 0.3f;

	/**
	 * Start an attack whose impact lands {@code windup} ticks from now, or queue it behind the
	 * current one if that has not landed yet.
	 */
	void cast(HordeClientState state, int move, float angle, int windup, int kitId, int extra, long now) {
		// Out-of-range kit ids clamp, so 9 becomes 5 and -1 becomes 0. The kit changes at once
		// even when the cast is only queued.
		kit = Math.max(0, Math.min(KIT_COLOR.length - 1, kitId));

		// A wind-up of 20 ticks puts the impact 1000 ms after now.
		Cast cast = new Cast(move, angle, now, now + windup * 50L, extra);
		// Once the current cast has landed, a new one starts immediately and cuts short its
		// recovery.
		if (current == null || now >= current.impact) {
			begin(state, cast, now);
		} else if (queued < queue.length) {
			queue[queued++] = cast;
		}
	}

	/**
	 * Answer a server telegraph while the raid is in state 2. Only style 0, shape 1 telegraphs
	 * get an effect here, chosen by the boss's kit.
	 */
	void telegraph(HordeClientState state, HordeClientState.RaidTelegraph t) {
		if (state.raidState != 2 || t.style() != 0 || t.shape() != 1) {
			return;
		}
		float ticks = (t.end() - t.start()) / 50f;
		float gy = (float) state.groundY(t.x(), t.z());
		switch (kit) {
			case 2 -> HordeMoveFx.bossStorm(state, t.x(), gy, t.z(), t.a(), ticks);
			case 3 -> HordeMoveFx.bossHail(state, t.x(), gy, t.z(), t.a(), ticks);
			// Lob an attack of the boss's own at the target.
			default -> {
				if (!Float.isNaN(x)) {
					lob(state, t.x(), gy, t.z(), t.a(), ticks);
				}
			}
		}
	}

	private void begin(HordeClientState state, Cast cast, long now) {
		// A late cast shrinks its wind-up instead of playing a hollow telegraph.
		current = new Cast(cast.move, cast.angle, Math.min(now, cast.impact), cast.impact, cast.extra);
		struck = false;
		animation = switch (motion(cast.move)) {
			case PHYSICAL -> "physical";
			case ROAR -> "cry";
			default -> "special";
		};
		if (cast.move == 8) {
			// The dive runs extra / 4 blocks along the cast angle.
			fromX = x;
			fromZ = z;
			float reach = cast.extra / 4f;
			// An extra of 12 gives a reach of 3 blocks.
			toX = x + class_3532.method_15362(cast.angle) * reach;
			toZ = z + class_3532.method_15374(cast.angle) * reach;
		}
		// Lets frame() play the charge effects once, as soon as a position is known.
		charged = false;
	}

	private int motion(int move) {
		return switch (move) {
			// Move 6 is special only for kit 0; every other unlisted move is special.
			case 0, 11 -> ROAR;
			case 3, 4, 8 -> PHYSICAL;
			case 6 -> kit == 0 ? SPECIAL : PHYSICAL;
			default -> SPECIAL;
		};
	}

	/** When a cast is over: its impact, the extra ticks of move 9, then the recovery. */
	private static long end(Cast cast) {
		// An impact at 1000 ms on move 9 with extra 20 ends at 1000 + 1000 + 450 = 2450 ms.
		return cast.impact + (cast.move == 9 ? cast.extra * 50L : 0L) + RECOVER;
	}

	/** Advance the current attack. */
	void frame(HordeClientState state, long now) {
		if (current == null) {
			return;
		}

		// Charge is checked before strike, so a late cast still gets both in the same frame.
		if (!charged && !Float.isNaN(x)) {
			charged = true;
			charge(state, current);
		}
		if (!struck && now >= current.impact) {
			struck = true;
			strike(state, current);
		}

		// The next queued cast starts as soon as the current one lands, which skips the rest of
		// the current recovery; the queue shifts down one slot.
		if (now >= current.impact && queued > 0) {
			Cast next = queue[0];
			System.arraycopy(queue, 1, queue, 0, --queued);
			queue[queued] = null;
			begin(state, next, now);
		} else if (now > end(current)) {
			current = null;
		}
	}

	/** Remember where and how the body was last drawn. */
	void drawn(float footX, float footY, float footZ, float drawnHeight, float drawnWidth, class_2960 drawnSpecies) {
		x = footX;
		y = footY;
		z = footZ;
		height = drawnHeight;
		width = drawnWidth;
		species = drawnSpecies;
	}

	/**
	 * Play the pending move animation on the model. Names are tried in order of preference, so a
	 * species that lacks the wanted one falls back to the next.
	 */
	void animate(PosableModel model, PosableState state) {
		if (animation == null) {
			return;
		}
		String wanted = animation;
		// Cleared before the lookup, so a missing animation is not retried every frame.
		animation = null;

		String[] names = switch (wanted) {
			case "physical" -> new String[]{"physical", "special"};
			case "special" -> new String[]{"special", "physical"};
			default -> new String[]{"cry", "special"};
		};
		for (String name : names) {
			try {
				// A thrown exception ends the search instead of trying the next name.
				ActiveAnimation found = model.getAnimation(state, name, state.getRuntime());
				if (found == null) {
					continue;
				}
				if (found instanceof PrimaryAnimation primary) {
					state.addPrimaryAnimation(primary);
				} else {
					state.addActiveAnimation(found, ignored -> Unit.INSTANCE);
				}
				return;
			} catch (RuntimeException ignored) {
				return;
			}
		}
	}

	/** Eased 0..1 growth since {@code bornAt}; full at once during a dive. */
	float grow(long now, long bornAt) {
		if (current != null && current.move == 8) {
			return 1f;
		}
		// Cubic ease-out over 300 ms; at 150 ms, t = 0.5 gives 0.875.
		float t = class_3532.method_15363((now - bornAt) / 300f, 0f, 1f);
		return 1f - (1f - t) * (1f - t) * (1f - t);
	}

	/** World-space offset of the body from the drawn actor, toward the dive point. */
	float offsetX(long now, float at) {
		// The offset is a fraction of the distance from the actor to the dive point: at flight
		// 0.5, an actor at 10 with toX at 14 is drawn 2 further along.
		float flight = flight(now);
		return flight <= 0f ? 0f : (toX - at) * flight;
	}

	float offsetZ(long now, float at) {
		float flight = flight(now);
		return flight <= 0f ? 0f : (toZ - at) * flight;
	}

	/** How far out the diving body is: rises through the wind-up, 1 from the impact until the cast ends. */
	private float flight(long now) {
		Cast c = current;
		// No dive target, no length or no position means the body is never moved.
		if (c == null || c.move != 8 || c.extra == 0 || Float.isNaN(toX)) {
			return 0f;
		}
		if (now >= c.impact) {
			// The body stays at the dive point through the recovery, then returns at once to the
			// actor.
			return now < end(c) ? 1f : 0f;
		}
		return airborne(windup(c, now));
	}

	/** Dive progress: nothing for the first 30% of the wind-up, then 0..1. */
	private static float airborne(float windup) {
		// A wind-up of 0.3 gives 0, 0.65 gives 0.5, and 1 gives 1.
		return class_3532.method_15363((windup - 0.3f) / 0.7f, 0f, 1f);
	}

	/** Where the boss faces, eased toward the target rather than snapped. */
	float yaw(float base, long now) {
		// The elapsed time is capped at 0.1 s, so after a stall one step covers at most about 67%
		// of the turn.
		float seconds = yawAt == 0L ? 0f : Math.min(0.1f, (now - yawAt) / 1000f);
		yawAt = now;

		float target = Float.isNaN(base) ? 0f : base;
		Cast c = current;
		if (c != null && now < end(c)) {
			// The spiral advances 0.065 rad per 50 ms tick, about 1.3 rad per second. It sets yaw
			// directly, without easing.
			if (c.move == 9) {
				// Keep turning along the spiral for the whole cast.
				yaw = yawOf(c.angle + SPIRAL_TURN * Math.max(0L, now - c.start) / 50f);
				return yaw;
			}
			// Face the cast; late in a non-physical wind-up, jitter slightly.
			target = yawOf(c.angle);
			float w = windup(c, now);
			// The jitter is up to ±2.2 degrees and only appears after 55% of the wind-up.
			if (motion(c.move) != PHYSICAL && now < c.impact && w > 0.55f) {
				target += 2.2f * class_3532.method_15374(now / 22f);
			}
		}
		if (Float.isNaN(yaw)) {
			yaw = target;
		}

		// wrap takes the short way round: with the target at 170 and yaw at -170, the step is -20,
		// not 340.
		float step = wrap(target - yaw);
		// Exponential approach at a rate of 11 per second; a 60 fps frame covers about 17% of the
		// remaining turn.
		yaw = wrap(yaw + step * (1f - (float) Math.exp(-seconds * 11f)));
		return yaw;
	}

	/**
	 * Physically move the body for the live attack: rear back and lunge for a physical move,
	 * gather and release for a special one, rear up on a roar, arc through a dive. Returns the lift
	 * off the floor.
	 */
	float transform(class_4587 matrices, long now, float drawnHeight) {
		Cast c = current;
		if (c == null || now >= end(c)) {
			return 0f;
		}

		float w = windup(c, now);
		// Runs 0..1 across the recovery after the impact.
		float after = class_3532.method_15363((now - c.impact) / (float) RECOVER, 0f, 1f);
		boolean landed = now >= c.impact;

		float lean = 0f;
		float lift = 0f;
		float lunge = 0f;
		float swell = 1f;
		float squash = 0f;

		switch (c.move) {
			case 8 -> {
				if (!landed) {
					float u = airborne(w);
					// Gather crouching, then lift and drive headfirst.
					squash = u > 0f ? 0f : 0.12f * class_3532.method_15363(w / 0.3f, 0f, 1f);
					// The parabola 4u(1-u) peaks at u = 0.5, so a body 3 high lifts 3.3 at the top
					// of the arc.
					lift = DIVE_HEIGHT * drawnHeight * 4f * u * (1f - u);
					// In the air the lean sweeps from +22 to -22 degrees; before take-off it eases
					// into a -6 degree crouch.
					lean = u > 0f ? 22f * (1f - 2f * u) : -6f * class_3532.method_15363(w / 0.3f, 0f, 1f);
				} else {
					squash = 0.22f * (1f - after) * (1f - after);
					lean = -10f * (1f - after);
				}
			}
			case 9 -> {
				// Rise and lean in at the start, ease back over the final recovery.
				float spin = class_3532.method_15363((now - c.start) / 300f, 0f, 1f)
						* (1f - class_3532.method_15363((now - end(c) + RECOVER) / (float) RECOVER, 0f, 1f));
				// spin ramps up over the first 300 ms and back down over the last RECOVER ms
				// before end().
				lift = 0.08f * drawnHeight * spin;
				lean = 6f * spin;
				swell = 1f + 0.04f * spin;
			}
			default -> {
				switch (motion(c.move)) {
					case PHYSICAL -> {
						// Move 4 rears back further and hits harder.
						float rear = c.move == 4 ? 20f : 14f;
						if (!landed) {
							lean = rear * easeOut(w);
							lift = (c.move == 4 ? 0.14f : 0.06f) * drawnHeight * easeOut(w);
						} else {
							// blow rises to 1 over the first 18% of the recovery and falls to 0 by
							// its end: 0.5 at after = 0.09.
							float blow = after < 0.18f ? (after / 0.18f) : 1f - (after - 0.18f) / 0.82f;
							lean = -11f * smooth(blow);
							lunge = 0.14f * drawnHeight * smooth(blow);
							squash = (c.move == 4 ? 0.2f : 0.13f) * (1f - after) * (1f - after);
						}
					}
					case ROAR -> {
						// Reaches full height by 35% of the wind-up, holds until impact and fades
						// over the recovery.
						float up = easeOut(class_3532.method_15363(w / 0.35f, 0f, 1f));
						float hold = landed ? 1f - after : 1f;
						lean = 18f * up * hold;
						lift = 0.05f * drawnHeight * up * hold;
						swell = 1f + 0.05f * up * hold;
					}
					default -> {
						// Gather and swell, then release; moves 1 and 2 lean back further.
						boolean sky = c.move == 1 || c.move == 2;
						if (!landed) {
							lift = 0.10f * drawnHeight * smooth(w);
							swell = 1f + 0.07f * w;
							lean = (sky ? 14 : 6) * smooth(w);
						} else {
							float blow = after < 0.15f ? after / 0.15f : 1f - (after - 0.15f) / 0.85f;
							lift = 0.10f * drawnHeight * (1f - after);
							lean = (sky ? 14 : 6) * (1f - after) - 6f * smooth(blow);
							lunge = 0.10f * drawnHeight * smooth(blow);
							swell = 1f + 0.10f * (1f - after) * (1f - after);
						}
					}
				}
			}
		}

		if (lift != 0f || lunge != 0f) {
			// The lunge is applied along negative Z of the current matrix, before the pitch and
			// the scale.
			matrices.method_46416(0f, lift, -lunge);
		}
		if (lean != 0f) {
			// Pitch about the chest, not the feet, so the head leads instead of the whole body tipping over.
			float pivot = drawnHeight * 0.35f;
			matrices.method_46416(0f, pivot, 0f);
			matrices.method_22907(class_7833.field_40714.rotationDegrees(lean));
			matrices.method_46416(0f, -pivot, 0f);
		}
		if (swell != 1f || squash != 0f) {
			// squash widens X and Z and shortens Y by the same fraction: 0.2 gives 1.2, 0.8 and
			// 1.2 times swell.
			matrices.method_22905(swell * (1f + squash), swell * (1f - squash), swell * (1f + squash));
		}
		return lift;
	}

	int glow(long now) {
		Cast c = current;
		// White means no tint: the kit colour shows only during a wind-up, and never for move 9.
		if (c == null || now >= c.impact || c.move == 9) {
			return 0xFFFFFFFF;
		}
		return KIT_COLOR[kit];
	}

	private void charge(HordeClientState state, Cast cast) {
		if (Float.isNaN(x)) {
			return;
		}
		float gy = (float) state.groundY(x, z);
		// Wind-up length in ticks; zero for a cast begun after its impact.
		float ticks = Math.max(0f, (cast.impact - cast.start) / 50f);

		switch (cast.move) {
			case 0, 11 -> roar(state, gy, cast.move == 0);
			case 8 -> {
				// The dust duration is 0.3 of the wind-up ticks, at least 2, divided by 20.
				HordeMoveFx.bossDust(state, x, gy, z, width, Math.max(2f, ticks * 0.3f) / 20f);
				if (HordeSounds.allow(49, 300L)) {
					HordeSounds.later("animation.leather.wing_flap.medium", 3f, 0.7f, ticks * 0.3f);
				}
			}
			case 9 -> {
				// Move 9 passes its extra ticks plus 6 instead of the wind-up length.
				HordeMoveFx.bossCharge(state, kit, x, y, z, width, height, cast.extra + 6);
				if (HordeSounds.allow(50, 300L)) {
					HordeSounds.event("move.kinesis.actor", 0f, 0.8f);
				}
			}
			default -> {
				HordeMoveFx.bossCharge(state, kit, x, y, z, width, height, Math.max(6f, ticks));
				if (!HordeSounds.allow(51, 400L)) {
					return;
				}
				if (motion(cast.move) == PHYSICAL) {
					HordeSounds.event("move.bodyslam.actor_1", 0f, 0.8f);
				} else {
					HordeSounds.event(KIT_CHARGE[kit], 0f, 0.85f);
				}
			}
		}
	}

	private void strike(HordeClientState state, Cast cast) {
		if (Float.isNaN(x)) {
			return;
		}
		float gy = (float) state.groundY(x, z);

		switch (motion(cast.move)) {
			// A roar's effects all come with its charge.
			case ROAR -> {
			}
			case PHYSICAL -> {
				// A body 2 wide gives a blow radius of 5.8 for move 4 and 4.3 otherwise.
				HordeMoveFx.bossBlow(state, kit, x, gy, z, width * 1.4f + (cast.move == 4 ? 3f : 1.5f), width);
				boolean big = cast.move == 4 || cast.move == 8;
				// Move 4 and the dive shake harder and longer.
				HordeClient.shake(big ? 0.7f : 0.4f, big ? 12 : 7);
				if (HordeSounds.allow(52, 250L)) {
					HordeSounds.event("move.bulldoze.target", 3f, 0.85f);
				}
			}
			default -> {
				HordeMoveFx.bossRelease(state, kit, x, y, z, width, height);
				if (cast.move == 5 || cast.move == 10) {
					HordeClient.shake(0.35f, 6);
				}
				if (!HordeSounds.allow(53, 250L)) {
					return;
				}
				HordeSounds.event(KIT_RELEASE[kit], 0f, 0.85f);
			}
		}
	}

	private void roar(HordeClientState state, float gy, boolean loud) {
		HordeMoveFx.bossRoar(state, kit, x, gy, z, width);
		HordeClient.shake(loud ? 0.6f : 0.35f, loud ? 18 : 10);
		if (!HordeSounds.allow(54, 600L)) {
			return;
		}
		// Move 0 is the loud roar and move 11 the quieter one.
		cry(loud ? 1f : 0.8f, 0.9f);
	}

	/** A roar sound, plus the species' own cry once the body has been drawn. */
	void cry(float volume, float pitch) {
		HordeSounds.event("move.bulldoze.actor", 0f, pitch);
		if (species != null) {
			// Only plays once drawn() has supplied a species.
			HordeSounds.cry(species.toString(), volume, pitch);
		}
	}

	private void lob(HordeClientState state, float gx, float gy, float gz, float radius, float ticks) {
		// The flight lasts 15 to 21 ticks but ends a tick before the telegraph, so a telegraph of
		// under 5 ticks gets no lob.
		float flight = Math.min(ticks - 1f, 15f + R.nextFloat() * 6f);
		if (flight < 4f) {
			return;
		}
		float a = R.nextFloat() * TAU;
		// Launch points are scattered within 30% of the body width around its centre, at 85% of
		// its height.
		float spread = width * 0.3f;
		HordeMoveFx.bossLob(state, kit, x + class_3532.method_15362(a) * spread, y + height * 0.85f,
				z + class_3532.method_15374(a) * spread, gx, gy, gz, radius, ticks, flight);
	}

	private static float windup(Cast cast, long now) {
		// A cast with no wind-up counts as fully wound.
		return cast.impact <= cast.start ? 1f
				: class_3532.method_15363((float) (now - cast.start) / (cast.impact - cast.start), 0f, 1f);
	}

	private static float smooth(float t) {
		return t * t * (3f - 2f * t);
	}

	private static float easeOut(float t) {
		return 1f - (1f - t) * (1f - t);
	}

	private static float yawOf(float angle) {
		// Minecraft yaw runs the other way and is 0 on +Z.
		return (float) Math.toDegrees(Math.atan2(-class_3532.method_15362(angle), class_3532.method_15374(angle)));
	}

	private static float wrap(float degrees) {
		// Maps any angle into -180..180, so 190 becomes -170.
		return ((degrees % 360f) + 540f) % 360f - 180f;
	}

	private static int lighten(int rgb, float amount) {
		int r = (rgb >> 16) & 0xFF;
		int g = (rgb >> 8) & 0xFF;
		int b = rgb & 0xFF;
		r += Math.round((255 - r) * amount);
		g += Math.round((255 - g) * amount);
		b += Math.round((255 - b) * amount);
		return (r << 16) | (g << 8) | b;
	}
}
