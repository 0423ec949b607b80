// Stand-in for Fabric API: net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {
	private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();
	/** Every payload the client sent (C2S), in order: the stand-in's wire to the server. */
	public static final List<class_8710> SENT = Collections.synchronizedList(new ArrayList<>());
	/** The response sender handed to receivers: sends as the client does. */
	public static final PacketSender SENDER = ClientPlayNetworking::send;

	private ClientPlayNetworking() {
	}

	/** registerGlobalReceiver(type, handler): false when the id already has a receiver; refuses an id with no play S2C payload type. */
	public static synchronized <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
		if (PayloadTypeRegistry.playS2C().get(type.comp_2242()) == null) throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.comp_2242() + "\" for S2C PLAY");
		if (RECEIVERS.containsKey(type.comp_2242())) return false;
		RECEIVERS.put(type.comp_2242(), handler);
		return true;
	}

	/** unregisterGlobalReceiver(id): the handler removed, or null. */
	public static synchronized PlayPayloadHandler<?> unregisterGlobalReceiver(class_2960 id) {
		return RECEIVERS.remove(id);
	}

	/** getGlobalReceivers */
	public static synchronized Set<class_2960> getGlobalReceivers() {
		return Set.copyOf(RECEIVERS.keySet());
	}

	/** canSend(type): the server side (the stand-in) takes every payload type registered C2S. */
	public static boolean canSend(class_8710.class_9154<?> type) {
		return canSend(type.comp_2242());
	}

	/** canSend(id) */
	public static boolean canSend(class_2960 id) {
		return PayloadTypeRegistry.playC2S().get(id) != null;
	}

	/** send(payload): encoded through its registered C2S codec (as the connection does) and recorded in SENT. */
	public static void send(class_8710 payload) {
		class_8710.class_9155<? super class_9129, ? extends class_8710> type = PayloadTypeRegistry.playC2S().get(payload.method_56479().comp_2242());
		if (type == null) throw new IllegalArgumentException("Payload " + payload.method_56479().comp_2242() + " is not registered in the play C2S registry");
		encode(type.comp_2287(), payload);
		SENT.add(payload);
	}

	/** The payloads sent of the given class (stand-in helper). */
	public static <T extends class_8710> List<T> sent(Class<T> type) {
		synchronized (SENT) {
			return SENT.stream().filter(type::isInstance).map(type::cast).toList();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends class_8710> class_9129 encode(class_9139<? super class_9129, T> codec, class_8710 payload) {
		class_9129 buf = new class_9129(Unpooled.buffer());
		codec.encode(buf, (T) payload);
		return buf;
	}

	/**
	 * The host's (server's) side: hands the S2C payload to the receiver registered for its id, as the connection does:
	 * encoded and decoded through the codec registered in playS2C, then run on the client thread with a Context.
	 * False when no receiver is registered for the id.
	 */
	public static boolean receive(class_8710 payload) {
		class_2960 id = payload.method_56479().comp_2242();
		class_8710.class_9155<? super class_9129, ? extends class_8710> type = PayloadTypeRegistry.playS2C().get(id);
		if (type == null) throw new IllegalArgumentException("Payload " + id + " is not registered in the play S2C registry");
		class_9129 buf = encode(type.comp_2287(), payload);
		class_8710 decoded = type.comp_2287().decode(buf);
		if (buf.isReadable()) throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
		return deliver(decoded);
	}

	/** Hands the payload object to its receiver as it is (no codec round trip). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static boolean deliver(class_8710 payload) {
		PlayPayloadHandler handler;
		synchronized (ClientPlayNetworking.class) {
			handler = RECEIVERS.get(payload.method_56479().comp_2242());
		}
		if (handler == null) return false;
		class_310 client = class_310.method_1551();
		Context context = new ContextImpl(client, client.field_1724, SENDER);
		client.execute(() -> handler.receive(payload, context));
		return true;
	}

	/** PlayPayloadHandler */
	@FunctionalInterface
	public interface PlayPayloadHandler<T extends class_8710> {
		void receive(T payload, Context context);
	}

	/** Context */
	public interface Context {
		class_310 client();

		class_746 player();

		PacketSender responseSender();
	}

	record ContextImpl(class_310 client, class_746 player, PacketSender responseSender) implements Context {
	}
}
