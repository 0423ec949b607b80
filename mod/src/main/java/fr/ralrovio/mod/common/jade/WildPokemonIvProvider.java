/*
 * Shows a wild Pokémon's six IVs and their total in Jade tooltips, only for players whose skill
 * resolver reports a wild IV preview skill. Two paths feed the tooltip. The first is Jade's own
 * server data, written by appendServerData. The second is a fallback: the client asks through
 * clientDataRequester, the server answers with createDataPayload, and acceptClientData stores the
 * answer in a short-lived per-entity cache. The skill resolver and the requester are static hooks
 * installed through their setters, and the two concurrent maps are shared by the static methods.
 */
package fr.ralrovio.mod.common.jade;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.IVs;
import com.cobblemon.mod.common.pokemon.Pokemon;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.server.WildPokemonIvDataPayload;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.IntConsumer;
import java.util.function.ToIntBiFunction;

import net.minecraft.class_124;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

public enum WildPokemonIvProvider implements IEntityComponentProvider, IServerDataProvider<EntityAccessor> {
	INSTANCE;

	public static final class_2960 UID = RalrovioCommon.getIdentifier("wild_pokemon_ivs");
	private static final String SKILL_ID = "hunter_wild_iv_preview";
	private static final String LEGACY_SKILL_ID = "breeder_wild_iv_preview";

	private static final String ROOT_KEY = "RalrovioWildIvs";
	/**
	 * A cached answer is used for 2 s, and requests for the same entity are spaced at least 250 ms
	 * apart.
	 */
	private static final long CLIENT_CACHE_TTL_NANOS = TimeUnit.SECONDS.toNanos(2);
	private static final long CLIENT_REQUEST_INTERVAL_NANOS = TimeUnit.MILLISECONDS.toNanos(250);

	/**
	 * The defaults report skill level 0 and send no request, so no IVs appear until the setters
	 * install real hooks.
	 */
	private static volatile ToIntBiFunction<class_3222, String> skillLevelResolver = (player, skillId) -> 0;
	private static volatile IntConsumer clientDataRequester = entityId -> {};
	private static final ConcurrentHashMap<Integer, ClientIvSnapshot> CLIENT_CACHE = new ConcurrentHashMap<>();
	private static final ConcurrentHashMap<Integer, Long> CLIENT_REQUESTS = new ConcurrentHashMap<>();

	/**
	 * STAT_KEYS and STATS are parallel arrays: index i gives both the data key and the Cobblemon
	 * stat. The same order is used for payload values and for the two tooltip lines.
	 */
	private static final String[] STAT_KEYS = new String[] {
		"hp",
		"attack",
		"defence",
		"special_attack",
		"special_defence",
		"speed"
	};

	private static final Stats[] STATS = new Stats[] {
		Stats.HP,
		Stats.ATTACK,
		Stats.DEFENCE,
		Stats.SPECIAL_ATTACK,
		Stats.SPECIAL_DEFENCE,
		Stats.SPEED
	};

	@Override
	public void appendServerData(class_2487 data, EntityAccessor accessor) {
		if (!(accessor.getPlayer() instanceof class_3222 player) || !hasWildIvPreviewSkill(player)) {
			return;
		}

		if (!(accessor.getEntity() instanceof PokemonEntity pokemonEntity)) {
			return;
		}

		Pokemon pokemon = pokemonEntity.getPokemon();
		if (pokemon == null || !pokemon.isWild() || pokemon.isBattleClone()) {
			return;
		}

		IVs ivs = pokemon.getIvs();
		if (ivs == null) {
			return;
		}

		class_2487 root = new class_2487();
		for (int index = 0; index < STATS.length; index++) {
			// Values are written as returned; clamping to 0..31 happens when the client reads
			// them.
			root.method_10569(STAT_KEYS[index], ivs.getOrDefault(STATS[index]));
		}

		data.method_10566(ROOT_KEY, root);
	}

	@Override
	public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
		int[] values = readJadeServerValues(accessor.getServerData());
		if (values == null) {
			values = readClientValues(accessor);
		}
		if (values == null) {
			return;
		}

		// For example, IVs 31, 31, 0, 15, 20, 10 give a title total of 107, followed by the lines
		// hp / attack / defence and special_attack / special_defence / speed.
		int total = 0;
		for (int value : values) {
			total += value;
		}
		tooltip.add(class_2561.method_43469("jade.ralrovio.wild_ivs.title", total)
			.method_27692(class_124.field_1076));
		tooltip.add(buildStatsLine(values, 0, 3));
		tooltip.add(buildStatsLine(values, 3, values.length));
	}

	@Override
	public class_2960 getUid() {
		return UID;
	}

	@Override
	public boolean isRequired() {
		return true;
	}

	public static void setSkillLevelResolver(ToIntBiFunction<class_3222, String> resolver) {
		skillLevelResolver = Objects.requireNonNull(resolver, "resolver");
	}

	public static void setClientDataRequester(IntConsumer requester) {
		clientDataRequester = Objects.requireNonNull(requester, "requester");
	}

	/**
	 * A payload with visible set to false drops any cached entry for that entity, so the tooltip
	 * stops showing old IVs.
	 */
	public static void acceptClientData(WildPokemonIvDataPayload payload) {
		if (payload == null) {
			return;
		}
		if (!payload.visible()) {
			CLIENT_CACHE.remove(payload.entityId());
			return;
		}
		CLIENT_CACHE.put(payload.entityId(), new ClientIvSnapshot(payload.values(), System.nanoTime() + CLIENT_CACHE_TTL_NANOS));
	}

	public static void clearClientData() {
		CLIENT_CACHE.clear();
		CLIENT_REQUESTS.clear();
	}

	public static WildPokemonIvDataPayload createDataPayload(class_3222 player, int entityId) {
		if (player == null || !hasWildIvPreviewSkill(player)) {
			return WildPokemonIvDataPayload.unavailable(entityId);
		}
		// Rejects ids that do not resolve to a PokemonEntity in the player's world, and entities
		// whose method_5858 value against the player is above 1024.0.
		if (!(player.method_37908().method_8469(entityId) instanceof PokemonEntity pokemonEntity) || player.method_5858(pokemonEntity) > 1024.0D) {
			return WildPokemonIvDataPayload.unavailable(entityId);
		}
		Pokemon pokemon = pokemonEntity.getPokemon();
		if (pokemon == null || !pokemon.isWild() || pokemon.isBattleClone() || pokemon.getIvs() == null) {
			return WildPokemonIvDataPayload.unavailable(entityId);
		}
		int[] values = readPokemonValues(pokemon.getIvs());
		return new WildPokemonIvDataPayload(entityId, true, values[0], values[1], values[2], values[3], values[4], values[5]);
	}

	private static int[] readJadeServerValues(class_2487 serverData) {
		if (serverData == null || !serverData.method_10573(ROOT_KEY, 10)) {
			return null;
		}
		class_2487 root = serverData.method_10562(ROOT_KEY);
		int[] values = new int[STAT_KEYS.length];
		for (int index = 0; index < STAT_KEYS.length; index++) {
			values[index] = clampIv(root.method_10550(STAT_KEYS[index]));
		}
		return values;
	}

	/**
	 * Throttles requests per entity id: with frames at 0, 100 and 260 ms, requests go out at 0 and
	 * 260 only. If the requester throws, the timestamp is removed, but only if it is still this
	 * one, so the next frame retries. An expired snapshot is removed only if it has not already
	 * been replaced.
	 */
	private static int[] readClientValues(EntityAccessor accessor) {
		if (accessor == null || !(accessor.getEntity() instanceof PokemonEntity pokemonEntity)) {
			return null;
		}

		int entityId = pokemonEntity.method_5628();
		long now = System.nanoTime();
		Long lastRequest = CLIENT_REQUESTS.get(entityId);
		if (lastRequest == null || now - lastRequest >= CLIENT_REQUEST_INTERVAL_NANOS) {
			CLIENT_REQUESTS.put(entityId, now);
			try {
				clientDataRequester.accept(entityId);
			} catch (RuntimeException ignored) {
				CLIENT_REQUESTS.remove(entityId, now);
			}
		}

		ClientIvSnapshot snapshot = CLIENT_CACHE.get(entityId);
		if (snapshot == null) {
			return null;
		}
		if (snapshot.expiresAtNanos() <= now) {
			CLIENT_CACHE.remove(entityId, snapshot);
			return null;
		}
		// Cloned so callers cannot alter the cached array.
		return snapshot.values().clone();
	}

	private static int[] readPokemonValues(IVs ivs) {
		int[] values = new int[STATS.length];
		for (int index = 0; index < STATS.length; index++) {
			values[index] = clampIv(ivs.getOrDefault(STATS[index]));
		}
		return values;
	}

	/**
	 * For example, 40 becomes 31 and -3 becomes 0.
	 */
	private static int clampIv(int value) {
		return Math.max(0, Math.min(31, value));
	}

	private static class_5250 buildStatsLine(int[] values, int startIndex, int endIndex) {
		class_5250 line = class_2561.method_43473();
		for (int index = startIndex; index < endIndex; index++) {
			// Separators go only between entries, so a range of three yields two " / " parts.
			if (index > startIndex) {
				line.method_10852(class_2561.method_43470(" / ").method_27692(class_124.field_1063));
			}
			line.method_10852(class_2561.method_43469("jade.ralrovio.wild_ivs.stat." + STAT_KEYS[index], values[index])
				.method_27692(class_124.field_1068));
		}
		return line;
	}

	private static boolean hasWildIvPreviewSkill(class_3222 player) {
		try {
			// A level above 0 for either the current or the legacy skill id grants the preview. A
			// resolver that throws counts as no skill.
			return skillLevelResolver.applyAsInt(player, SKILL_ID) > 0 || skillLevelResolver.applyAsInt(player, LEGACY_SKILL_ID) > 0;
		} catch (RuntimeException | LinkageError ignored) {
			return false;
		}
	}

	private record ClientIvSnapshot(int[] values, long expiresAtNanos) {
		private ClientIvSnapshot {
			// The array is copied on construction, so later changes to the payload's array do not
			// reach the cache.
			values = values.clone();
		}
	}
}
