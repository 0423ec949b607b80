/*
 * Signals a request for guild member presence using an empty record. CODEC writes nothing, and its
 * reader returns a fresh instance without consuming any bytes, so the packet identifier alone
 * carries the meaning of this message.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuildMemberPresenceRequestPayload() implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("guild_member_presence_request");
    public static final class_8710.class_9154<GuildMemberPresenceRequestPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, GuildMemberPresenceRequestPayload> CODEC = class_9139.method_56438((value, buf) -> {}, buf -> new GuildMemberPresenceRequestPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
