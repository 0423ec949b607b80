/*
 * Tracks, per world, which boulder anchor positions are loaded, and answers per-player collision
 * and occupancy questions about boulders whose position is kept per player. When world.field_9236
 * is true the questions go to a registered ClientResolver; otherwise the loaded anchors are
 * resolved to StrengthBoulderBlockEntity instances and each boulder's getPlayerProgress position
 * for that player is checked. onAnchorLoaded and onAnchorUnloaded maintain the anchor sets and
 * forward to the client listeners, and getLoadedBoulders prunes anchors that no longer resolve.
 * The anchor sets are shared static state guarded by the map's lock.
 */
package fr.ralrovio.mod.common.strengthboulder;

import fr.ralrovio.mod.common.block.StrengthBoulderBlock;
import fr.ralrovio.mod.common.block.entity.StrengthBoulderBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;

/** Tracks loaded strength boulder anchors and resolves per-player boulder positions and collisions. */
public final class StrengthBoulderVirtualState {
	/**
	 * Keys are held weakly so a world that is no longer referenced can be collected; the inner
	 * HashSets are not thread-safe, so every compound access to them is wrapped in synchronized
	 * (LOADED_ANCHORS).
	 */
	private static final Map<class_1937, Set<Long>> LOADED_ANCHORS = Collections.synchronizedMap(new WeakHashMap<>());
	private static volatile ClientResolver clientResolver;
	private static volatile AnchorListener clientLoadListener;
	private static volatile AnchorListener clientUnloadListener;

	private StrengthBoulderVirtualState() {}

	public static void setClientResolver(@Nullable ClientResolver resolver) {
		clientResolver = resolver;
	}

	public static void setClientLoadListener(@Nullable AnchorListener listener) {
		clientLoadListener = listener;
	}

	public static void setClientUnloadListener(@Nullable AnchorListener listener) {
		clientUnloadListener = listener;
	}

	public static void onAnchorLoaded(@Nullable class_1937 world, class_2338 pos) {
		if (world == null || pos == null) return;
		synchronized (LOADED_ANCHORS) {
			// Positions are stored in packed long form (method_10063) and decoded again with
			// class_2338.method_10092 in getLoadedBoulders.
			LOADED_ANCHORS.computeIfAbsent(world, ignored -> new HashSet<>()).add(pos.method_10063());
		}
		// The listener is called after the lock is released, so a listener that calls back into
		// this class cannot block on LOADED_ANCHORS.
		if (world.field_9236 && clientLoadListener != null) clientLoadListener.accept(world, pos.method_10062());
	}

	public static void onAnchorUnloaded(@Nullable class_1937 world, class_2338 pos) {
		if (world == null || pos == null) return;
		synchronized (LOADED_ANCHORS) {
			Set<Long> anchors = LOADED_ANCHORS.get(world);
			if (anchors != null) {
				anchors.remove(pos.method_10063());
				// Dropping the empty set keeps worlds without anchors out of the map.
				if (anchors.isEmpty()) LOADED_ANCHORS.remove(world);
			}
		}
		if (world.field_9236 && clientUnloadListener != null) clientUnloadListener.accept(world, pos.method_10062());
	}

	public static boolean isAnchorCollidable(class_1937 world, class_2338 anchorPos, class_1657 player) {
		// Missing arguments fall back to collidable.
		if (world == null || anchorPos == null || player == null) return true;
		if (world.field_9236) {
			ClientResolver resolver = clientResolver;
			// The volatile field is read once into a local so the null check and the call use the
			// same resolver; with no resolver every anchor counts as collidable.
			return resolver == null || resolver.isAnchorCollidable(world, player, anchorPos);
		}
		StrengthBoulderBlockEntity boulder = getBoulder(world, anchorPos);
		// A boulder counts as collidable at its anchor only while this player's progress position
		// still equals the anchor; an anchor that no longer resolves to a boulder stays
		// collidable.
		return boulder == null || boulder.getPlayerProgress(player.method_5667()).position().equals(anchorPos);
	}

	public static boolean isPositionOccupied(class_1937 world, class_2338 pos, class_1657 player) {
		if (world == null || pos == null || player == null) return false;
		if (world.field_9236) {
			ClientResolver resolver = clientResolver;
			// With no client resolver registered, nothing counts as occupied.
			return resolver != null && resolver.isPositionOccupied(world, player, pos);
		}
		for (StrengthBoulderBlockEntity boulder : getLoadedBoulders(world)) {
			class_2338 current = boulder.getPlayerProgress(player.method_5667()).position();
			// A position is occupied when it lies inside the cube of size getSize() placed at this
			// player's current boulder position, as tested by containsBlock.
			if (containsBlock(current, boulder.getSize(), pos)) return true;
		}
		return false;
	}

	public static List<class_265> collisionShapes(class_1937 world, class_1297 movingEntity, class_238 queryBox) {
		// The player is either the moving entity itself or its first player passenger, so an
		// entity carrying a player collides with that player's boulders.
		class_1657 player = findPlayer(movingEntity);
		if (world == null || player == null || queryBox == null) return List.of();
		if (world.field_9236) {
			ClientResolver resolver = clientResolver;
			return resolver == null ? List.of() : resolver.collisionShapes(world, player, queryBox);
		}
		List<class_265> shapes = new ArrayList<>();
		for (StrengthBoulderBlockEntity boulder : getLoadedBoulders(world)) {
			class_2338 current = boulder.getPlayerProgress(player.method_5667()).position();
			// Boulders whose per-player position equals method_11016 are skipped, so only boulders
			// displaced for this player add virtual boxes here.
			if (current.equals(boulder.method_11016())) continue;
			class_238 collisionBox = collisionBox(current, boulder.getSize());
			// A box is added only when queryBox.method_994 holds for it, wrapped through
			// class_259.method_1078.
			if (queryBox.method_994(collisionBox)) shapes.add(class_259.method_1078(collisionBox));
		}
		return shapes;
	}

	public static List<StrengthBoulderBlockEntity> getLoadedBoulders(class_1937 world) {
		if (world == null) return List.of();
		List<Long> packedPositions;
		synchronized (LOADED_ANCHORS) {
			Set<Long> anchors = LOADED_ANCHORS.get(world);
			if (anchors == null || anchors.isEmpty()) return List.of();
			// The anchors are copied into a list under the lock so block-entity lookups below run
			// without holding it.
			packedPositions = new ArrayList<>(anchors);
		}
		List<StrengthBoulderBlockEntity> boulders = new ArrayList<>(packedPositions.size());
		List<Long> stale = new ArrayList<>();
		for (long packedPos : packedPositions) {
			class_2338 pos = class_2338.method_10092(packedPos);
			StrengthBoulderBlockEntity boulder = getBoulder(world, pos);
			// Anchors that no longer resolve to a root boulder entity, or whose entity returns
			// true from method_11015, are collected as stale and removed from the set afterwards
			// in a second locked step.
			if (boulder == null || boulder.method_11015()) stale.add(packedPos);
			else boulders.add(boulder);
		}
		if (!stale.isEmpty()) {
			synchronized (LOADED_ANCHORS) {
				Set<Long> anchors = LOADED_ANCHORS.get(world);
				if (anchors != null) anchors.removeAll(stale);
			}
		}
		return boulders;
	}

	@Nullable
	private static StrengthBoulderBlockEntity getBoulder(class_1937 world, class_2338 pos) {
		if (!world.method_22340(pos)) return null;
		class_2680 state = world.method_8320(pos);
		// Only the root position of a StrengthBoulderBlock resolves; any other cell of the same
		// boulder returns null because getRootPos differs from pos.
		if (!(state.method_26204() instanceof StrengthBoulderBlock) || !StrengthBoulderBlock.getRootPos(state, pos).equals(pos)) return null;
		return world.method_8321(pos) instanceof StrengthBoulderBlockEntity boulder ? boulder : null;
	}

	@Nullable
	private static class_1657 findPlayer(class_1297 entity) {
		if (entity instanceof class_1657 player) return player;
		if (entity == null) return null;
		for (class_1297 passenger : entity.method_5736()) if (passenger instanceof class_1657 player) return player;
		return null;
	}

	public static class_238 collisionBox(class_2338 position, int size) {
		// Size is clamped to 1..3, so 0 acts as 1 and 5 as 3; for size 1 at (10, 64, -3) the box
		// spans 10.03125..10.96875, 64..65 and -2.96875..-2.03125, inset by 1/32 on the first and
		// third axes only.
		int clampedSize = Math.max(1, Math.min(3, size));
		double inset = clampedSize == 1 ? 0.03125D : 0.0D;
		return new class_238(position.method_10263() + inset, position.method_10264(), position.method_10260() + inset,
			position.method_10263() + clampedSize - inset, position.method_10264() + clampedSize, position.method_10260() + clampedSize - inset);
	}

	public static class_238 interactionBox(class_2338 position, int size) {
		class_238 collision = collisionBox(position, size);
		// Every bound of the collision box widens by 0.125 except field_1322, which is kept, e.g.
		// a size-2 box at (0, 0, 0) becomes -0.125..2.125, 0..2.125, -0.125..2.125.
		double margin = 0.125D;
		return new class_238(collision.field_1323 - margin, collision.field_1322, collision.field_1321 - margin,
			collision.field_1320 + margin, collision.field_1325 + margin, collision.field_1324 + margin);
	}

	public static boolean containsBlock(class_2338 origin, int size, class_2338 pos) {
		if (origin == null || pos == null) return false;
		int clampedSize = Math.max(1, Math.min(3, size));
		// Bounds are half-open per axis: for origin (0, 0, 0) and size 2, (1, 1, 1) is inside
		// while (2, 0, 0) is not.
		return pos.method_10263() >= origin.method_10263() && pos.method_10263() < origin.method_10263() + clampedSize
			&& pos.method_10264() >= origin.method_10264() && pos.method_10264() < origin.method_10264() + clampedSize
			&& pos.method_10260() >= origin.method_10260() && pos.method_10260() < origin.method_10260() + clampedSize;
	}

	@FunctionalInterface
	public interface AnchorListener {
		void accept(class_1937 world, class_2338 pos);
	}

	public interface ClientResolver {
		boolean isAnchorCollidable(class_1937 world, class_1657 player, class_2338 anchorPos);
		boolean isPositionOccupied(class_1937 world, class_1657 player, class_2338 pos);
		List<class_265> collisionShapes(class_1937 world, class_1657 player, class_238 queryBox);
	}
}
