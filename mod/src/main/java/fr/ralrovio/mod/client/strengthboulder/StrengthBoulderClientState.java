/*
 * Tracks the client's view of strength boulders, keyed by dimension and packed anchor position,
 * and uses it for rendering, collision, occupancy checks and player interaction. initialize
 * registers a resolver and load and unload listeners with StrengthBoulderVirtualState, along with
 * Fabric attack, use and end-of-tick callbacks; server payloads then arrive through accept.
 * Missing state triggers throttled requests to the server. Each tick prunes entries whose anchor
 * block is gone and reconciles client-side shadow blocks over every displaced boulder's cells,
 * keeping the replaced block states so they can be written back. Interactions are found by
 * ray-testing boulder interaction boxes and are rate-limited before being sent.
 */
package fr.ralrovio.mod.client.strengthboulder;

import fr.ralrovio.mod.common.RalrovioBlocks;
import fr.ralrovio.mod.common.block.StrengthBoulderBlock;
import fr.ralrovio.mod.common.packet.client.StrengthBoulderBreakPayload;
import fr.ralrovio.mod.common.packet.client.StrengthBoulderInteractPayload;
import fr.ralrovio.mod.common.packet.client.StrengthBoulderStateRequestPayload;
import fr.ralrovio.mod.common.packet.server.StrengthBoulderStatePayload;
import fr.ralrovio.mod.common.strengthboulder.StrengthBoulderVirtualState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

import org.jetbrains.annotations.Nullable;

public final class StrengthBoulderClientState {
	/**
	 * Minimum gap of 500 ms between two state requests for the same boulder key.
	 */
	private static final long REQUEST_COOLDOWN_NANOS = 500_000_000L;
	/**
	 * A 200 ms gap applied separately to interaction sends and break sends, each with its own
	 * timestamp.
	 */
	private static final long INTERACTION_COOLDOWN_NANOS = 200_000_000L;
	/**
	 * Length of one movement animation: progress runs from 0 to 1 over 200 ms after
	 * animationStartNanos.
	 */
	private static final long STEP_DURATION_NANOS = 200_000_000L;
	/**
	 * Compared against the squared distance to the anchor's centre, so no square root is needed: a
	 * boulder 257 blocks away gives 66049, which exceeds 65536, and is not requested.
	 */
	private static final double MAX_REQUEST_DISTANCE_SQUARED = 256.0 * 256.0;
	/**
	 * Last known state per boulder, filled by accept and emptied by forced requests, unloads,
	 * pruning in tick, and clear.
	 */
	private static final Map<BoulderKey, ClientState> STATES = new HashMap<>();
	/**
	 * Time of the last request per key; removing an entry lets the next request for that key go
	 * out at once.
	 */
	private static final Map<BoulderKey, Long> LAST_REQUESTS = new HashMap<>();
	/**
	 * Original block state of every cell currently covered by a client-side shadow block, so
	 * restoring can write it back.
	 */
	private static final Map<class_2338, class_2680> SHADOW_BACKUPS = new HashMap<>();

	/**
	 * World in which the SHADOW_BACKUPS positions were placed; when a different world is
	 * synchronized, the old shadows are restored and forgotten first.
	 */
	@Nullable
	private static class_1937 shadowWorld;
	private static long lastInteractionNanos;
	private static long lastBreakNanos;
	/**
	 * Whether the attack key was held on the previous tick, so tick sends a break only on the
	 * press edge.
	 */
	private static boolean attackWasDown;
	/**
	 * Makes initialize idempotent, so callbacks and listeners are registered once.
	 */
	private static boolean initialized;

	private StrengthBoulderClientState() {
	}

	public static void initialize() {
		if (initialized) {
			return;
		}

		initialized = true;
		// The shared virtual-state code calls back into this class; the player argument is ignored
		// by all three methods.
		StrengthBoulderVirtualState.setClientResolver(new StrengthBoulderVirtualState.ClientResolver() {
			@Override
			public boolean isAnchorCollidable(class_1937 world, class_1657 player, class_2338 anchorPos) {
				return StrengthBoulderClientState.isAnchorCollidable(world, anchorPos);
			}

			@Override
			public boolean isPositionOccupied(class_1937 world, class_1657 player, class_2338 pos) {
				return StrengthBoulderClientState.isPositionOccupied(world, pos);
			}

			@Override
			public List<class_265> collisionShapes(class_1937 world, class_1657 player, class_238 queryBox) {
				return StrengthBoulderClientState.collisionShapes(world, queryBox);
			}
		});
		// A load always forces a fresh request, dropping any cached state and throttle entry for
		// that anchor.
		StrengthBoulderVirtualState.setClientLoadListener((world, pos) -> requestState(world, pos, true));
		StrengthBoulderVirtualState.setClientUnloadListener(StrengthBoulderClientState::handleAnchorUnload);
		AttackBlockCallback.EVENT.register(StrengthBoulderClientState::handleAttackBlock);
		UseBlockCallback.EVENT.register(StrengthBoulderClientState::handleUseBlock);
		UseEntityCallback.EVENT.register(StrengthBoulderClientState::handleUseEntity);
		UseItemCallback.EVENT.register(StrengthBoulderClientState::handleUseItem);
		ClientTickEvents.END_CLIENT_TICK.register(StrengthBoulderClientState::tick);
	}

	public static void accept(StrengthBoulderStatePayload payload) {
		class_310 client = class_310.method_1551();
		if (payload == null || client.field_1687 == null) {
			return;
		}

		// Builds the same key that key() builds from a world, so payload entries and local lookups
		// match.
		BoulderKey key = new BoulderKey(payload.dimension(), payload.anchorPos().method_10063());
		ClientState previous = STATES.get(key);
		long animationStart = 0L;
		// A new animation starts when the payload asks for one. Otherwise the previous start is
		// kept if the boulder id and both positions are unchanged, so a repeated non-animating
		// payload does not cut off a running animation. In every other case the start is 0, which
		// animationProgress treats as finished.
		if (payload.animate()) {
			animationStart = System.nanoTime();
		} else if (previous != null
				&& previous.animationStartNanos() > 0L
				&& previous.boulderId().equals(payload.boulderId())
				&& previous.currentPos().equals(payload.currentPos())
				&& previous.previousPos().equals(payload.previousPos())) {
			animationStart = previous.animationStartNanos();
		}

		STATES.put(key, new ClientState(
				payload.boulderId(),
				payload.currentPos(),
				payload.previousPos(),
				payload.direction(),
				payload.stepIndex(),
				payload.size(),
				payload.moving(),
				animationStart
		));
		// The answer has arrived, so the throttle entry is dropped.
		LAST_REQUESTS.remove(key);
		// Shadows are resynchronized only for payloads about the current dimension, because
		// placement works on the loaded client world.
		if (payload.dimension().equals(client.field_1687.method_27983().method_29177())) {
			synchronizeShadowBlocks(client.field_1687);
		}

		if (payload.animate() && payload.dimension().equals(client.field_1687.method_27983().method_29177())) {
			spawnMovementParticles(client.field_1687, payload.currentPos(), payload.size());
		}
	}

	/**
	 * With no world, or no cached state for this boulder id, returns a stationary state at origin
	 * with field_11043 and step 0. On an id mismatch the non-forced request is skipped, because a
	 * state is already cached under the key.
	 */
	public static RenderState getRenderState(
			@Nullable class_1937 world,
			class_2338 anchorPos,
			UUID boulderId,
			class_2338 origin,
			int size
	) {
		if (world == null) {
			return RenderState.stationary(origin, class_2350.field_11043, 0, size);
		}

		BoulderKey key = key(world, anchorPos);
		ClientState state = STATES.get(key);
		if (state == null || !state.boulderId().equals(boulderId)) {
			requestState(world, anchorPos, false);
			return RenderState.stationary(origin, class_2350.field_11043, 0, size);
		}

		// While progress is below 1, previousPos is the start of the interpolation; once it
		// reaches 1, both positions are currentPos.
		float progress = animationProgress(state);
		boolean animating = progress < 1.0F;
		return new RenderState(
				state.currentPos(),
				animating ? state.previousPos() : state.currentPos(),
				state.direction(),
				state.stepIndex(),
				state.size(),
				state.moving(),
				animating,
				progress
		);
	}

	public static void clear() {
		// Shadows are restored before the maps are emptied, while shadowWorld still names the
		// world they were placed in.
		clearShadowBlocks();
		STATES.clear();
		LAST_REQUESTS.clear();
		lastInteractionNanos = 0L;
		lastBreakNanos = 0L;
		attackWasDown = false;
	}

	@Nullable
	public static class_2338 getLookedAtAnchor(boolean includeAnchored) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null || client.field_1687 == null) {
			return null;
		}

		LookedAtBoulder lookedAt = findLookedAtBoulder(client.field_1724, client.field_1687, includeAnchored);
		return lookedAt == null ? null : lookedAt.anchorPos();
	}

	/**
	 * Unknown state counts as collidable and triggers a request; otherwise the anchor collides
	 * only while the boulder sits on it.
	 */
	private static boolean isAnchorCollidable(class_1937 world, class_2338 anchorPos) {
		ClientState state = STATES.get(key(world, anchorPos));
		if (state == null) {
			requestState(world, anchorPos, false);
			return true;
		}

		return state.currentPos().equals(anchorPos);
	}

	/**
	 * Considers only boulders in this world's dimension whose anchor is loaded and still a
	 * StrengthBoulderBlock. Boulders resting at their anchor count too.
	 */
	private static boolean isPositionOccupied(class_1937 world, class_2338 pos) {
		class_2960 dimension = world.method_27983().method_29177();
		for (Map.Entry<BoulderKey, ClientState> entry : STATES.entrySet()) {
			if (!entry.getKey().dimension().equals(dimension)) {
				continue;
			}

			class_2338 anchor = class_2338.method_10092(entry.getKey().anchorPos());
			if (!world.method_22340(anchor) || !(world.method_8320(anchor).method_26204() instanceof StrengthBoulderBlock)) {
				continue;
			}

			ClientState state = entry.getValue();
			if (StrengthBoulderVirtualState.containsBlock(state.currentPos(), state.size(), pos)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Boulders resting at their anchor are skipped; each displaced boulder contributes one box
	 * shape when its box passes the check against queryBox.
	 */
	private static List<class_265> collisionShapes(class_1937 world, class_238 queryBox) {
		class_2960 dimension = world.method_27983().method_29177();
		List<class_265> shapes = new ArrayList<>();
		for (Map.Entry<BoulderKey, ClientState> entry : STATES.entrySet()) {
			if (!entry.getKey().dimension().equals(dimension)) {
				continue;
			}

			ClientState state = entry.getValue();
			class_2338 anchor = class_2338.method_10092(entry.getKey().anchorPos());
			if (state.currentPos().equals(anchor)) {
				continue;
			}

			class_238 collisionBox = StrengthBoulderVirtualState.collisionBox(state.currentPos(), state.size());
			if (queryBox.method_994(collisionBox)) {
				shapes.add(class_259.method_1078(collisionBox));
			}
		}

		return shapes;
	}

	/**
	 * Sends nothing unless the world is the client's current world with a player present, the
	 * anchor is within range, the channel is sendable, and the key is outside its cooldown.
	 */
	private static void requestState(class_1937 world, class_2338 anchorPos, boolean force) {
		class_310 client = class_310.method_1551();
		if (world == null || anchorPos == null || client.field_1724 == null || client.field_1687 != world) {
			return;
		}

		BoulderKey key = key(world, anchorPos);
		// A forced request discards cached state and the throttle entry; a non-forced one stops
		// whenever any state is cached.
		if (force) {
			STATES.remove(key);
			LAST_REQUESTS.remove(key);
		} else if (STATES.containsKey(key)) {
			return;
		}

		if (client.field_1724.method_5649(
				anchorPos.method_10263() + 0.5,
				anchorPos.method_10264() + 0.5,
				anchorPos.method_10260() + 0.5
		) > MAX_REQUEST_DISTANCE_SQUARED) {
			return;
		}

		if (!ClientPlayNetworking.canSend(StrengthBoulderStateRequestPayload.ID)) {
			return;
		}

		// Because the throttle time is recorded only when a request is sent, a repeat 300 ms later
		// is dropped and one at 600 ms goes out.
		long now = System.nanoTime();
		long lastRequest = LAST_REQUESTS.getOrDefault(key, 0L);
		if (now - lastRequest < REQUEST_COOLDOWN_NANOS) {
			return;
		}

		LAST_REQUESTS.put(key, now);
		ClientPlayNetworking.send(new StrengthBoulderStateRequestPayload(anchorPos));
	}

	/**
	 * Forgets the boulder and resynchronizes shadows only if they were placed in this world, so
	 * its displaced cells get restored.
	 */
	private static void handleAnchorUnload(class_1937 world, class_2338 anchorPos) {
		if (world == null || anchorPos == null) {
			return;
		}

		BoulderKey key = key(world, anchorPos);
		STATES.remove(key);
		LAST_REQUESTS.remove(key);
		if (shadowWorld == world) {
			synchronizeShadowBlocks(world);
		}
	}

	/**
	 * Claims the use only for the local player's main hand. Boulders at their anchor are included
	 * here, unlike the attack and entity paths.
	 */
	private static class_1269 handleUseBlock(
			class_1657 player,
			class_1937 world,
			class_1268 hand,
			class_3965 blockHit
	) {
		if (!isLocalMainHand(player, world, hand)) {
			return class_1269.field_5811;
		}

		LookedAtBoulder lookedAt = findLookedAtBoulder(player, world, true);
		if (lookedAt == null) {
			return class_1269.field_5811;
		}

		// The boulder wins only if its hit point is no farther than the block hit point, with a
		// 0.0001 tolerance for squared-distance rounding.
		double vanillaDistance = player.method_5836(1.0F).method_1025(blockHit.method_17784());
		if (lookedAt.distanceSquared() > vanillaDistance + 0.0001) {
			return class_1269.field_5811;
		}

		// sendInteraction returns true even when throttled, so a use within the cooldown is still
		// claimed without sending a packet.
		return sendInteraction(lookedAt.anchorPos()) ? class_1269.field_5812 : class_1269.field_5811;
	}

	/**
	 * Uses the two-argument lookup, so a boulder resting at its anchor is never claimed here.
	 */
	private static class_1269 handleAttackBlock(
			class_1657 player,
			class_1937 world,
			class_1268 hand,
			class_2338 pos,
			class_2350 direction
	) {
		if (!isLocalMainHand(player, world, hand)) {
			return class_1269.field_5811;
		}

		LookedAtBoulder lookedAt = findLookedAtBoulder(player, world);
		return lookedAt != null && sendBreak(lookedAt.anchorPos()) ? class_1269.field_5812 : class_1269.field_5811;
	}

	private static class_1269 handleUseEntity(
			class_1657 player,
			class_1937 world,
			class_1268 hand,
			class_1297 entity,
			class_3966 entityHit
	) {
		if (!isLocalMainHand(player, world, hand)) {
			return class_1269.field_5811;
		}

		LookedAtBoulder lookedAt = findLookedAtBoulder(player, world);
		if (lookedAt == null) {
			return class_1269.field_5811;
		}

		// The same distance test as handleUseBlock, but against the entity hit point.
		double vanillaDistance = player.method_5836(1.0F).method_1025(entityHit.method_17784());
		if (lookedAt.distanceSquared() > vanillaDistance + 0.0001) {
			return class_1269.field_5811;
		}

		return sendInteraction(lookedAt.anchorPos()) ? class_1269.field_5812 : class_1269.field_5811;
	}

	/**
	 * There is no extra hit-point comparison here; only the world ray test inside
	 * findLookedAtBoulder decides whether something blocks the boulder.
	 */
	private static class_1271<class_1799> handleUseItem(class_1657 player, class_1937 world, class_1268 hand) {
		class_1799 stack = player.method_5998(hand);
		if (!isLocalMainHand(player, world, hand)) {
			return class_1271.method_22430(stack);
		}

		LookedAtBoulder lookedAt = findLookedAtBoulder(player, world);
		return lookedAt != null && sendInteraction(lookedAt.anchorPos())
				? class_1271.method_22427(stack)
				: class_1271.method_22430(stack);
	}

	private static void tick(class_310 client) {
		// Without a world or player, the edge state is reset so stale key state does not carry
		// over.
		if (client.field_1687 == null || client.field_1724 == null) {
			attackWasDown = false;
			return;
		}

		// Entries in the current dimension are dropped when their anchor is loaded but no longer
		// holds a StrengthBoulderBlock; entries with unloaded anchors are kept.
		Iterator<Map.Entry<BoulderKey, ClientState>> iterator = STATES.entrySet().iterator();
		class_2960 dimension = client.field_1687.method_27983().method_29177();
		while (iterator.hasNext()) {
			Map.Entry<BoulderKey, ClientState> entry = iterator.next();
			if (!entry.getKey().dimension().equals(dimension)) {
				continue;
			}

			class_2338 anchor = class_2338.method_10092(entry.getKey().anchorPos());
			if (client.field_1687.method_22340(anchor) && !(client.field_1687.method_8320(anchor).method_26204() instanceof StrengthBoulderBlock)) {
				iterator.remove();
				LAST_REQUESTS.remove(entry.getKey());
			}
		}

		// Runs every tick so shadows follow pruning and state changes even when no payload
		// arrives.
		synchronizeShadowBlocks(client.field_1687);

		// Sends a break on the tick the attack key goes down. handleAttackBlock may send too, but
		// both share lastBreakNanos, so at most one goes out per 200 ms.
		boolean attacking = client.field_1690.field_1886.method_1434();
		if (attacking && !attackWasDown) {
			LookedAtBoulder lookedAt = findLookedAtBoulder(client.field_1724, client.field_1687);
			if (lookedAt != null) {
				sendBreak(lookedAt.anchorPos());
			}
		}
		attackWasDown = attacking;
	}

	/**
	 * True only for the client's own player in the client's current world, with the world's
	 * field_9236 flag set and the main hand.
	 */
	private static boolean isLocalMainHand(class_1657 player, class_1937 world, class_1268 hand) {
		class_310 client = class_310.method_1551();
		return world != null
				&& world.field_9236
				&& client.field_1724 == player
				&& client.field_1687 == world
				&& hand == class_1268.field_5808;
	}

	/**
	 * Returns false only when the channel cannot be sent; inside the cooldown it returns true
	 * without sending, so callers still treat the input as handled.
	 */
	private static boolean sendInteraction(class_2338 anchorPos) {
		if (!ClientPlayNetworking.canSend(StrengthBoulderInteractPayload.ID)) {
			return false;
		}

		long now = System.nanoTime();
		if (now - lastInteractionNanos < INTERACTION_COOLDOWN_NANOS) {
			return true;
		}

		lastInteractionNanos = now;
		ClientPlayNetworking.send(new StrengthBoulderInteractPayload(anchorPos));
		return true;
	}

	private static boolean sendBreak(class_2338 anchorPos) {
		if (!ClientPlayNetworking.canSend(StrengthBoulderBreakPayload.ID)) {
			return false;
		}

		long now = System.nanoTime();
		if (now - lastBreakNanos < INTERACTION_COOLDOWN_NANOS) {
			return true;
		}

		lastBreakNanos = now;
		ClientPlayNetworking.send(new StrengthBoulderBreakPayload(anchorPos));
		return true;
	}

	@Nullable
	private static LookedAtBoulder findLookedAtBoulder(class_1657 player, class_1937 world) {
		return findLookedAtBoulder(player, world, false);
	}

	@Nullable
	private static LookedAtBoulder findLookedAtBoulder(class_1657 player, class_1937 world, boolean includeAnchored) {
		if (player == null || world == null) {
			return null;
		}

		class_243 start = player.method_5836(1.0F);
		class_243 end = start.method_1019(player.method_5828(1.0F).method_1021(player.method_55754()));
		class_2960 dimension = world.method_27983().method_29177();
		LookedAtBoulder closest = null;

		for (Map.Entry<BoulderKey, ClientState> entry : STATES.entrySet()) {
			if (!entry.getKey().dimension().equals(dimension)) {
				continue;
			}

			class_2338 anchor = class_2338.method_10092(entry.getKey().anchorPos());
			ClientState state = entry.getValue();
			// Skips boulders at their anchor unless includeAnchored is set, and any whose anchor
			// is unloaded or no longer a StrengthBoulderBlock.
			if ((!includeAnchored && state.currentPos().equals(anchor)) || !world.method_22340(anchor)
					|| !(world.method_8320(anchor).method_26204() instanceof StrengthBoulderBlock)) {
				continue;
			}

			class_243 hit = StrengthBoulderVirtualState.interactionBox(state.currentPos(), state.size())
					.method_992(start, end)
					.orElse(null);
			if (hit == null) {
				continue;
			}

			// Keeps the boulder with the smallest squared distance to its hit point; on a tie, the
			// first one found stays.
			double distanceSquared = start.method_1025(hit);
			if (closest == null || distanceSquared < closest.distanceSquared()) {
				closest = new LookedAtBoulder(anchor, distanceSquared);
			}
		}

		if (closest == null) {
			return null;
		}

		// Only the closest boulder is checked against a world ray; if the world hit is nearer
		// (beyond the tolerance), null is returned rather than trying the next boulder.
		class_239 worldHit = world.method_17742(new class_3959(
				start,
				end,
				class_3959.class_3960.field_17558,
				class_3959.class_242.field_1348,
				player
		));
		if (worldHit.method_17783() != class_239.class_240.field_1333
				&& start.method_1025(worldHit.method_17784()) + 0.0001 < closest.distanceSquared()) {
			return null;
		}

		return closest;
	}

	private static void spawnMovementParticles(class_1937 world, class_2338 pos, int size) {
		// Particle count grows with size: size 2 gives 14, and size 0 or less still gives 7. Each
		// particle is scattered over the footprint just above the base.
		int count = 7 * Math.max(1, size);
		for (int index = 0; index < count; index++) {
			double x = pos.method_10263() + world.field_9229.method_43058() * size;
			double y = pos.method_10264() + 0.04 + world.field_9229.method_43058() * 0.12;
			double z = pos.method_10260() + world.field_9229.method_43058() * size;
			world.method_8406(
					new class_2388(class_2398.field_11217, class_2246.field_27165.method_9564()),
					x,
					y,
					z,
					(world.field_9229.method_43058() - 0.5) * 0.05,
					world.field_9229.method_43058() * 0.04,
					(world.field_9229.method_43058() - 0.5) * 0.05
			);
		}
	}

	private static float animationProgress(ClientState state) {
		if (state.animationStartNanos() <= 0L) {
			return 1.0F;
		}

		// Elapsed time is clamped at 0 and the ratio at 1: 50 ms after the start gives 0.25, and
		// 300 ms gives 1.
		long elapsed = Math.max(0L, System.nanoTime() - state.animationStartNanos());
		return (float) Math.min(1.0, elapsed / (double) STEP_DURATION_NANOS);
	}

	/**
	 * Restores cells that are no longer wanted before placing new ones, so a cell that leaves and
	 * re-enters the set keeps a single backup.
	 */
	private static void synchronizeShadowBlocks(class_1937 world) {
		if (world == null || !world.field_9236) {
			return;
		}

		if (shadowWorld != world) {
			clearShadowBlocks();
			shadowWorld = world;
		}

		Set<class_2338> desired = desiredShadowPositions(world);
		Iterator<Map.Entry<class_2338, class_2680>> existing = SHADOW_BACKUPS.entrySet().iterator();
		while (existing.hasNext()) {
			Map.Entry<class_2338, class_2680> entry = existing.next();
			if (desired.contains(entry.getKey())) {
				continue;
			}

			restoreShadowBlock(world, entry.getKey(), entry.getValue());
			existing.remove();
		}

		class_2680 shadowState = RalrovioBlocks.STRENGTH_BOULDER_SHADOW.method_9564();
		for (class_2338 pos : desired) {
			if (!world.method_22340(pos)) {
				continue;
			}

			class_2680 current = world.method_8320(pos);
			// A shadow block that is not tracked gets a backup of field_10124's default state if
			// none exists, so it is cleared on restore.
			if (current.method_27852(RalrovioBlocks.STRENGTH_BOULDER_SHADOW)) {
				SHADOW_BACKUPS.putIfAbsent(pos, class_2246.field_10124.method_9564());
				continue;
			}

			// A real boulder block is never overwritten; any backup for that cell is dropped
			// instead.
			if (current.method_26204() instanceof StrengthBoulderBlock) {
				SHADOW_BACKUPS.remove(pos);
				continue;
			}

			// Backs up the current state before overwriting it. An entry that already exists is
			// replaced with the current block, which is not a shadow block at this point.
			SHADOW_BACKUPS.put(pos, current);
			world.method_8652(pos, shadowState, shadowUpdateFlags());
		}
	}

	/**
	 * Collects the cells of displaced boulders whose anchor is loaded and intact. Size is clamped
	 * to 1..3, so a size-2 boulder gives 8 cells stretching +x, +y and +z from currentPos.
	 */
	private static Set<class_2338> desiredShadowPositions(class_1937 world) {
		class_2960 dimension = world.method_27983().method_29177();
		Set<class_2338> desired = new HashSet<>();

		for (Map.Entry<BoulderKey, ClientState> entry : STATES.entrySet()) {
			if (!entry.getKey().dimension().equals(dimension)) {
				continue;
			}

			class_2338 anchor = class_2338.method_10092(entry.getKey().anchorPos());
			ClientState state = entry.getValue();
			if (state.currentPos().equals(anchor) || !world.method_22340(anchor) || !(world.method_8320(anchor).method_26204() instanceof StrengthBoulderBlock)) {
				continue;
			}

			int size = Math.max(1, Math.min(3, state.size()));
			for (int offsetY = 0; offsetY < size; offsetY++) {
				for (int offsetX = 0; offsetX < size; offsetX++) {
					for (int offsetZ = 0; offsetZ < size; offsetZ++) {
						desired.add(state.currentPos().method_10069(offsetX, offsetY, offsetZ).method_10062());
					}
				}
			}
		}

		return desired;
	}

	/**
	 * Restores only if a shadow world is known; the backups and the world reference are cleared
	 * either way.
	 */
	private static void clearShadowBlocks() {
		class_1937 world = shadowWorld;
		if (world != null) {
			for (Map.Entry<class_2338, class_2680> entry : SHADOW_BACKUPS.entrySet()) {
				restoreShadowBlock(world, entry.getKey(), entry.getValue());
			}
		}

		SHADOW_BACKUPS.clear();
		shadowWorld = null;
	}

	private static void restoreShadowBlock(class_1937 world, class_2338 pos, class_2680 state) {
		// Writes the backup only where a shadow block still stands, so a block changed since
		// placement is left alone.
		if (world.method_22340(pos) && world.method_8320(pos).method_27852(RalrovioBlocks.STRENGTH_BOULDER_SHADOW)) {
			world.method_8652(pos, state, shadowUpdateFlags());
		}
	}

	private static int shadowUpdateFlags() {
		// Block update flags used when placing and restoring client-side shadow blocks.
		return 50;
	}

	/**
	 * Dimension identifier plus the anchor packed into a long; accept builds the same pair from
	 * payload fields.
	 */
	private static BoulderKey key(class_1937 world, class_2338 anchorPos) {
		return new BoulderKey(world.method_27983().method_29177(), anchorPos.method_10063());
	}

	/**
	 * Record equality on both fields makes this usable as a map key.
	 */
	private record BoulderKey(class_2960 dimension, long anchorPos) {
	}

	/**
	 * animationStartNanos of 0 or less means no animation is running.
	 */
	private record ClientState(
			UUID boulderId,
			class_2338 currentPos,
			class_2338 previousPos,
			class_2350 direction,
			int stepIndex,
			int size,
			boolean moving,
			long animationStartNanos
	) {
	}

	/**
	 * distanceSquared is measured from the ray start to the interaction-box hit point, and is used
	 * to pick the closest boulder and to compare against vanilla hits.
	 */
	private record LookedAtBoulder(class_2338 anchorPos, double distanceSquared) {
	}

	/**
	 * previousPos equals currentPos whenever animating is false.
	 */
	public record RenderState(
			class_2338 currentPos,
			class_2338 previousPos,
			class_2350 direction,
			int stepIndex,
			int size,
			boolean moving,
			boolean animating,
			float progress
	) {
		/**
		 * Not moving, not animating, progress 1, and both positions equal.
		 */
		private static RenderState stationary(class_2338 position, class_2350 direction, int stepIndex, int size) {
			return new RenderState(position, position, direction, stepIndex, size, false, false, 1.0F);
		}
	}
}
