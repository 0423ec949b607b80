/*
 * Adds a trainer-level line to Jade tooltips for class_3222 entities. On the server,
 * appendServerData asks the server trainer service for the level through reflection and stores it
 * in the Jade data. On the client, appendTooltip reads that value. When the value is missing or
 * not positive, it falls back to a client-side cache found by reflection, and it skips the line if
 * both give nothing.
 */
package fr.ralrovio.mod.common.jade;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

public enum TrainerLevelProvider implements IEntityComponentProvider, IServerDataProvider<EntityAccessor> {
	INSTANCE;

	public static final class_2960 UID = RalrovioCommon.getIdentifier("trainer_level");

	private static final String ROOT_KEY = "RalrovioTrainerLevel";
	private static final String LEVEL_KEY = "level";

	@Override
	public void appendServerData(class_2487 data, EntityAccessor accessor) {
		if (!(accessor.getEntity() instanceof class_3222 target)) {
			return;
		}

		int level = resolveTrainerLevel(target);
		class_2487 root = new class_2487();
		// Clamped to at least 1, so a failed lookup, which yields 1, still sends a usable level.
		root.method_10569(LEVEL_KEY, Math.max(1, level));
		data.method_10566(ROOT_KEY, root);
	}

	@Override
	public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
		class_2487 serverData = accessor.getServerData();
		int level = 0;
		if (serverData.method_10573(ROOT_KEY, 10)) {
			level = serverData.method_10562(ROOT_KEY).method_10550(LEVEL_KEY);
		}
		// Reached when the server sent nothing, for example because the target was not a
		// class_3222 or the entry is absent.
		if (level <= 0) {
			level = resolveCachedClientLevel(accessor);
		}
		if (level <= 0) {
			return;
		}

		tooltip.add(class_2561.method_43469("jade.ralrovio.trainer_level", Math.max(1, level))
			.method_27692(class_124.field_1065));
	}

	@Override
	public class_2960 getUid() {
		return UID;
	}

	/**
	 * Walks getInstance, then getTrainerService, then getTrainerLevel(class_3222), on classes
	 * found by name at runtime. A null step, a non-Number result or any reflective or linkage
	 * failure yields 1.
	 */
	private static int resolveTrainerLevel(class_3222 target) {
		try {
			Class<?> serverClass = Class.forName("fr.ralrovio.mod.server.RalrovioServer");
			Object server = serverClass.getMethod("getInstance").invoke(null);
			if (server == null) {
				return 1;
			}

			Object trainerService = serverClass.getMethod("getTrainerService").invoke(server);
			if (trainerService == null) {
				return 1;
			}

			Method getTrainerLevel = trainerService.getClass().getMethod("getTrainerLevel", class_3222.class);
			Object result = getTrainerLevel.invoke(trainerService, target);
			return result instanceof Number number ? number.intValue() : 1;
		} catch (ReflectiveOperationException | LinkageError | SecurityException ignored) {
			return 1;
		}
	}

	/**
	 * Looks up the entity's UUID through TrainerNametagLevels.get by reflection. It returns 0,
	 * meaning no level, on null input, a non-Number result or any reflective failure.
	 */
	private static int resolveCachedClientLevel(EntityAccessor accessor) {
		try {
			if (accessor == null || accessor.getEntity() == null) {
				return 0;
			}
			UUID uuid = accessor.getEntity().method_5667();
			Class<?> cacheClass = Class.forName("fr.ralrovio.mod.client.trainer.TrainerNametagLevels");
			Method get = cacheClass.getMethod("get", UUID.class);
			Object result = get.invoke(null, uuid);
			return result instanceof Number number ? number.intValue() : 0;
		} catch (ReflectiveOperationException | LinkageError | SecurityException ignored) {
			return 0;
		}
	}
}
