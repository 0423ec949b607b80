// Stand-in for Fabric API: net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B extends ByteBuf> {
	private static final PayloadTypeRegistry<class_2540> CONFIGURATION_C2S = new PayloadTypeRegistry<>("configuration C2S");
	private static final PayloadTypeRegistry<class_2540> CONFIGURATION_S2C = new PayloadTypeRegistry<>("configuration S2C");
	private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>("play C2S");
	private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>("play S2C");

	private final String name;
	private final Map<class_2960, class_8710.class_9155<? super B, ? extends class_8710>> types = new LinkedHashMap<>();

	private PayloadTypeRegistry(String name) {
		this.name = name;
	}

	/** register(id, codec): refuses an id registered before. */
	public synchronized <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
		// Registering only records the type here, and nothing in this stub encodes or sends
		// packets with it; in Fabric API the registered codecs are what the networking layer uses.
		if (types.containsKey(id.comp_2242())) throw new IllegalArgumentException("Packet type " + id + " is already registered in the " + name + " registry!");
		class_8710.class_9155<? super B, T> type = new class_8710.class_9155<>(id, codec);
		types.put(id.comp_2242(), type);
		return type;
	}

	/** get(id): the type registered under the id, or null (Fabric's impl lookup). */
	public synchronized class_8710.class_9155<? super B, ? extends class_8710> get(class_2960 id) {
		return types.get(id);
	}

	/** The ids registered, in order (stand-in helper). */
	public synchronized java.util.Set<class_2960> ids() {
		return java.util.Set.copyOf(types.keySet());
	}

	/** playC2S */
	public static PayloadTypeRegistry<class_9129> playC2S() {
		return PLAY_C2S;
	}

	/** playS2C */
	public static PayloadTypeRegistry<class_9129> playS2C() {
		return PLAY_S2C;
	}

	/** configurationC2S */
	public static PayloadTypeRegistry<class_2540> configurationC2S() {
		return CONFIGURATION_C2S;
	}

	/** configurationS2C */
	public static PayloadTypeRegistry<class_2540> configurationS2C() {
		return CONFIGURATION_S2C;
	}
}
