/*
 * Defines an empty client request whose codec writes nothing and reads back the shared INSTANCE,
 * so every decode returns the same object.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Client request for the currently effective chat-emote permissions. Carries no data.
 */
public record ChatEmotePermissionsRequestPayload() implements class_8710 {
    public static final ChatEmotePermissionsRequestPayload INSTANCE = new ChatEmotePermissionsRequestPayload();

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("chat_emote_permissions_request");
    public static final class_9154<ChatEmotePermissionsRequestPayload> ID = new class_9154(PACKET_ID);
    /**
     * Neither side of the codec touches the buffer, so the body is empty and only the packet id
     * identifies the request.
     */
    public static final class_9139<class_9129, ChatEmotePermissionsRequestPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
            },
            buf -> INSTANCE
    );

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
