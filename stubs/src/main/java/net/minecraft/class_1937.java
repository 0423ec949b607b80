// Stand-in for Minecraft: net.minecraft.class_1937.
package net.minecraft;

public abstract class class_1937 implements class_1936 {

	/** The entities in the world, by id (a host adds them). */
	protected final java.util.Map<Integer, class_1297> entitiesById = new java.util.LinkedHashMap<>();

	/** getEntityById */
	public class_1297 method_8469(int id) {
		return entitiesById.get(id);
	}

	/** Adds an entity (the host's spawn). */
	public void addEntity(class_1297 entity) {
		entitiesById.put(entity.method_5628(), entity);
	}
	/** The world's age in ticks. */
	protected long time;

	/** getTime */
	public long method_8510() {
		return time;
	}
	/** The dimension key (minecraft:overworld unless the host sets another). */
	protected class_5321<class_1937> registryKey = class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("dimension")), class_2960.method_60656("overworld"));

	/** getRegistryKey */
	public class_5321<class_1937> method_27983() {
		return registryKey;
	}
	/** The block states placed; positions never set hold air (absent here). */
	protected final java.util.Map<class_2338, class_2680> blockStates = new java.util.HashMap<>();

	/** getBlockState: air where nothing was set */
	public class_2680 method_8320(class_2338 pos) {
		class_2680 state = blockStates.get(pos);
		return state != null ? state : class_2246.field_10124.method_9564();
	}
	/** raycast: walks from start to end in 1/32-block steps and stops in the first block that is set. */
	public class_3965 method_17742(class_3959 context) {
		class_243 start = context.method_17750();
		class_243 end = context.method_17747();
		double length = Math.sqrt(start.method_1025(end));
		int steps = Math.max(1, (int) Math.ceil(length * 32));
		for (int i = 0; i <= steps; i++) {
			double t = (double) i / steps;
			class_243 at = new class_243(start.field_1352 + (end.field_1352 - start.field_1352) * t, start.field_1351 + (end.field_1351 - start.field_1351) * t, start.field_1350 + (end.field_1350 - start.field_1350) * t);
			class_2338 pos = class_2338.method_49638(at);
			if (blockStates.get(pos) != null) return new class_3965(at, class_2350.field_11036, pos, false);
		}
		return class_3965.method_17778(end, class_2350.field_11036, class_2338.method_49638(end));
	}

	/** isClient: set by a client world */
	public final boolean field_9236 = this instanceof class_638;
	/** The block entities made for the blocks placed, by position. */
	protected final java.util.Map<class_2338, class_2586> blockEntities = new java.util.HashMap<>();
	private final class_2784 worldBorder = new class_2784();

	/** isClient */
	public boolean method_8608() { return field_9236; }

	/** getBlockEntity */
	public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); }

	/** setBlockState: replaces the block (the old one hears of it), and makes the new block's entity */
	public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
		if (!method_24794(pos)) return false;
		class_2338 key = pos.method_10062();
		class_2680 old = method_8320(key);
		if (old == state) return false;
		if (state.method_26215()) blockStates.remove(key);
		else blockStates.put(key, state);
		old.method_26204().method_9536(old, this, key, state, false);
		if (state.method_26204() instanceof class_2343 provider) {
			class_2586 existing = blockEntities.get(key);
			if (existing == null) {
				class_2586 created = provider.method_10123(key, state);
				if (created != null) {
					blockEntities.put(key, created);
					created.method_31662(this);
				}
			} else {
				existing.method_31664(state);
			}
		}
		return true;
	}

	/** setBlockState with flags 3 (notify and update listeners) */
	public boolean method_8501(class_2338 pos, class_2680 state) { return method_8652(pos, state, 3); }

	/** removeBlockEntity */
	public void method_8544(class_2338 pos) {
		class_2586 removed = blockEntities.remove(pos);
		if (removed != null) removed.method_11012();
	}

	/** markDirty: the stand-in world saves nothing, so there is nothing to mark */
	public void method_8524(class_2338 pos) { }

	/** updateListeners: the stand-in world has no renderer or players to tell */
	public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) { }

	/** updateNeighbors: no neighbour reacts in the stand-in world */
	public void method_8455(class_2338 pos, class_2248 block) { }

	/** getBottomY */
	public int method_31607() { return -64; }

	/** getTopY */
	public int method_31600() { return 320; }

	/** isInBuildLimit: inside the height range and the horizontal limits */
	public boolean method_24794(class_2338 pos) {
		return pos.method_10264() >= method_31607() && pos.method_10264() < method_31600()
			&& Math.abs(pos.method_10263()) < 30000000 && Math.abs(pos.method_10260()) < 30000000;
	}

	/** getWorldBorder */
	public class_2784 method_8621() { return worldBorder; }

	/** canPlace: no entity in the world stands where the state would collide */
	public boolean method_8628(class_2680 state, class_2338 pos, class_3726 context) {
		class_265 shape = state.method_26194(this, pos, context);
		if (shape.method_1110()) return true;
		for (class_238 box : shape.method_1096(pos.method_10263(), pos.method_10264(), pos.method_10260()).method_1090()) {
			for (class_1297 entity : entitiesById.values()) {
				double half = entity.method_17681() / 2;
				if (entity.method_23317() + half > box.field_1323 && entity.method_23317() - half < box.field_1320
					&& entity.method_23318() + entity.method_17682() > box.field_1322 && entity.method_23318() < box.field_1325
					&& entity.method_23321() + half > box.field_1321 && entity.method_23321() - half < box.field_1324) return false;
			}
		}
		return true;
	}
	/** getPlayerByUuid: the player among the world's entities with this UUID, or null */
	public class_1657 method_18470(java.util.UUID uuid) { for (class_1297 entity : entitiesById.values()) if (entity instanceof class_1657 player && uuid.equals(player.method_5667())) return player; return null; }
	/** The stacks dropped in the world (item entities in the game), in order. */
	public final java.util.List<class_1799> droppedStacks = new java.util.ArrayList<>();
	/** The biome set at each position (a host sets them); positions never set are plains. */
	protected final java.util.Map<class_2338, class_6880<class_1959>> biomes = new java.util.HashMap<>();
	/** getBiome */
	public class_6880<class_1959> method_23753(class_2338 pos) { class_6880<class_1959> biome = biomes.get(pos); return biome != null ? biome : new class_6880.class_6883<>(class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("worldgen/biome")), class_2960.method_60656("plains")), null); }
	/** isChunkLoaded: the stand-in world keeps every chunk in memory */
	public boolean method_8393(int chunkX, int chunkZ) { return true; }
	/** isOutOfHeightLimit */
	public boolean method_31606(class_2338 pos) { return pos.method_10264() < method_31607() || pos.method_10264() >= method_31600(); }
	/** getTopY(heightmap, x, z): one above the highest block the heightmap counts, or the bottom */
	public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
		int top = method_31607();
		for (java.util.Map.Entry<class_2338, class_2680> entry : blockStates.entrySet()) {
			class_2338 pos = entry.getKey();
			if (pos.method_10263() != x || pos.method_10260() != z || pos.method_10264() + 1 <= top || entry.getValue().method_26215()) continue;
			if (heightmap != class_2902.class_2903.field_13202 && entry.getValue().method_26220(this, pos).method_1110()) continue;
			top = pos.method_10264() + 1;
		}
		return top;
	}
	/** getBlockCollisions(entity, box): the collision shapes of the blocks that meet the box */
	public Iterable<class_265> method_20812(class_1297 entity, class_238 box) {
		java.util.List<class_265> shapes = new java.util.ArrayList<>();
		for (java.util.Map.Entry<class_2338, class_2680> entry : blockStates.entrySet()) {
			class_2338 pos = entry.getKey();
			class_265 shape = entry.getValue().method_26220(this, pos).method_1096(pos.method_10263(), pos.method_10264(), pos.method_10260());
			for (class_238 part : shape.method_1090()) {
				if (part.method_994(box)) { shapes.add(shape); break; }
			}
		}
		return shapes;
	}
	/** (entity, box): whether no block collision shape meets the box */
	public boolean method_52569(class_1297 entity, class_238 box) { return !method_20812(entity, box).iterator().hasNext(); }
	private final class_5455 registryManager = new class_5455();
	/** getRegistryManager */
	public class_5455 method_30349() { return registryManager; }
	/** random */
	public final class_5819 field_9229 = new class_5819(0L);
	/** The chunks loaded (chunk x and z packed as in ChunkPos.toLong). */
	protected final java.util.Set<Long> loadedChunks = new java.util.HashSet<>();
	/** Marks the chunk at chunk coordinates x, z loaded, as chunk loading does. */
	public void loadChunk(int chunkX, int chunkZ) { loadedChunks.add((long) chunkX & 0xFFFFFFFFL | ((long) chunkZ & 0xFFFFFFFFL) << 32); }
	/** isChunkLoaded(pos) */
	public boolean method_22340(class_2338 pos) { return loadedChunks.contains((long) (pos.method_10263() >> 4) & 0xFFFFFFFFL | ((long) (pos.method_10260() >> 4) & 0xFFFFFFFFL) << 32); }
	/** The particles added, in order (stand-in record). */
	public final java.util.List<class_2394> addedParticles = new java.util.ArrayList<>();
	/** addParticle */
	public void method_8406(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ) { addedParticles.add(parameters); }
	private final class_269 scoreboard = new class_269();
	/** getScoreboard */
	public class_269 method_8428() { return scoreboard; }
}
