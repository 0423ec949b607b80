// Stand-in for Fabric API: net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class ClientConfigurationNetworking {
	private static final Map<class_2960, ConfigurationPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();
	/** Every payload sent in the configuration phase (C2S), in order. */
	public static final List<class_8710> SENT = Collections.synchronizedList(new ArrayList<>());
	/** The response sender handed to receivers. */
	public static final PacketSender SENDER = ClientConfigurationNetworking::send;

	private ClientConfigurationNetworking() {
	}

	/** registerGlobalReceiver(type, handler): false when the id already has a receiver; refuses an id with no configuration S2C payload type. */
	public static synchronized <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, ConfigurationPayloadHandler<T> handler) {
		if (PayloadTypeRegistry.configurationS2C().get(type.comp_2242()) == null) throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.comp_2242() + "\" for S2C CONFIGURATION");
		if (RECEIVERS.containsKey(type.comp_2242())) return false;
		RECEIVERS.put(type.comp_2242(), handler);
		return true;
	}

	/** canSend(type) */
	public static boolean canSend(class_8710.class_9154<?> type) {
		// Fabric API's canSend answers whether the connected server declared that it receives this
		// payload id; this stub only checks that a configuration C2S type is registered locally.
		return PayloadTypeRegistry.configurationC2S().get(type.comp_2242()) != null;
	}

	/** send(payload): encoded through its registered codec and recorded in SENT. */
	public static void send(class_8710 payload) {
		class_8710.class_9155<? super class_2540, ? extends class_8710> type = PayloadTypeRegistry.configurationC2S().get(payload.method_56479().comp_2242());
		if (type == null) throw new IllegalArgumentException("Payload " + payload.method_56479().comp_2242() + " is not registered in the configuration C2S registry");
		encode(type.comp_2287(), payload);
		SENT.add(payload);
	}

	@SuppressWarnings("unchecked")
	private static <T extends class_8710> class_2540 encode(class_9139<? super class_2540, T> codec, class_8710 payload) {
		class_2540 buf = new class_2540(Unpooled.buffer());
		codec.encode(buf, (T) payload);
		return buf;
	}

	/** The host's (server's) side: the S2C payload through its configurationS2C codec to the registered receiver. False when none. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static boolean receive(class_8710 payload) {
		class_2960 id = payload.method_56479().comp_2242();
		class_8710.class_9155<? super class_2540, ? extends class_8710> type = PayloadTypeRegistry.configurationS2C().get(id);
		if (type == null) throw new IllegalArgumentException("Payload " + id + " is not registered in the configuration S2C registry");
		class_2540 buf = encode(type.comp_2287(), payload);
		// The game's connection fails a packet that leaves bytes unread after decoding, but this
		// stub never checks for leftover bytes here.
		class_8710 decoded = type.comp_2287().decode(buf);
		ConfigurationPayloadHandler handler;
		synchronized (ClientConfigurationNetworking.class) {
			handler = RECEIVERS.get(id);
		}
		if (handler == null) return false;
		class_310 client = class_310.method_1551();
		Context context = new ContextImpl(client, SENDER);
		client.execute(() -> handler.receive(decoded, context));
		return true;
	}

	/** ConfigurationPayloadHandler */
	@FunctionalInterface
	public interface ConfigurationPayloadHandler<T extends class_8710> {
		void receive(T payload, Context context);
	}

	/** Context */
	public interface Context {
		class_310 client();

		PacketSender responseSender();
	}

	record ContextImpl(class_310 client, PacketSender responseSender) implements Context {
	}
}
