/*
 * Carries the set of online guild members, each with a player UUID, a name and an AFK flag, as one
 * custom payload. The encoder writes a count and then each entry's UUID, name and flag in that
 * order, and the decoder reads them back in the same order. Unlike clamping readers, the decoder
 * throws on any count outside 0 to MAX_ENTRIES. Every decoded entry passes through Entry's
 * constructor, so a payload never holds an entry without a UUID.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Snapshot of currently online guild members. */
public record GuildMemberPresencePayload(List<Entry> onlinePlayers) implements class_8710 {
    /**
     * Shared by the decoder's rejection check and the constructor's truncation.
     */
    private static final int MAX_ENTRIES = 10_000;

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("guild_member_presence");
    public static final class_8710.class_9154<GuildMemberPresencePayload> ID =
            new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, GuildMemberPresencePayload> CODEC = class_9139.method_56438(
            (payload, buffer) -> {
                buffer.method_10804(payload.onlinePlayers.size());
                for (Entry entry : payload.onlinePlayers) {
                    buffer.method_10797(entry.playerId());
                    buffer.method_10788(entry.playerName(), 64);
                    buffer.method_52964(entry.afk());
                }
            },
            buffer -> {
                // A count such as -1 or 10 001 stops decoding with an exception before any list is
                // allocated.
                int count = buffer.method_10816();
                if (count < 0 || count > MAX_ENTRIES) {
                    throw new IllegalArgumentException("Invalid guild member presence entry count: " + count);
                }
                List<Entry> entries = new ArrayList<>(count);
                for (int index = 0; index < count; index++) {
                    // Arguments are evaluated left to right, so the reads follow the written
                    // order: UUID, name, flag.
                    entries.add(new Entry(buffer.method_10790(), buffer.method_10800(64), buffer.readBoolean()));
                }
                return new GuildMemberPresencePayload(entries);
            }
    );

    /**
     * A null list becomes empty, and List.copyOf rejects null elements. A list longer than
     * MAX_ENTRIES keeps its first 10 000 entries in order.
     */
    public GuildMemberPresencePayload {
        onlinePlayers = List.copyOf(onlinePlayers == null ? List.of() : onlinePlayers);
        if (onlinePlayers.size() > MAX_ENTRIES) {
            onlinePlayers = onlinePlayers.subList(0, MAX_ENTRIES);
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public record Entry(UUID playerId, String playerName, boolean afk) {
        /**
         * A null UUID is rejected with an exception, a null name becomes "", and any other name is
         * trimmed.
         */
        public Entry {
            if (playerId == null) {
                throw new IllegalArgumentException("Guild member presence requires a player UUID");
            }
            playerName = playerName == null ? "" : playerName.trim();
        }
    }
}
