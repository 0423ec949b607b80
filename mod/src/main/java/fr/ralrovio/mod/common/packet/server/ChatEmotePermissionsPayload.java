/*
 * Carries an allowed-emote mask and at most MAX_TABS emote tabs in one payload, each tab holding
 * an id, a name, its own mask and an unlocked flag. CODEC writes the mask, a tab count, then each
 * tab's four fields, and its reader consumes them in that same order, so a change on one side must
 * be mirrored on the other.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ChatEmotePermissionsPayload(long allowedMask, List<Tab> tabs) implements class_8710 {
    private static final int MAX_TABS = 8;
    private static final int MAX_TAB_ID_LENGTH = 32;
    private static final int MAX_TAB_NAME_LENGTH = 64;
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("chat_emote_permissions");
    public static final class_8710.class_9154<ChatEmotePermissionsPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, ChatEmotePermissionsPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                buf.method_52974(payload.allowedMask);
                // Only the first MAX_TABS tabs are sent: a list of 11 tabs writes a count of 8 and
                // drops the last 3.
                int count = Math.min(payload.tabs.size(), MAX_TABS);
                buf.method_10804(count);
                for (int i = 0; i < count; i++) {
                    Tab tab = payload.tabs.get(i);
                    buf.method_10788(tab.id, MAX_TAB_ID_LENGTH);
                    buf.method_10788(tab.name, MAX_TAB_NAME_LENGTH);
                    buf.method_52974(tab.emoteMask);
                    buf.method_52964(tab.unlocked);
                }
            },
            buf -> {
                long allowedMask = buf.readLong();
                // The received count is clamped to 0..MAX_TABS before the list is sized, so a
                // count of -4 reads no tabs and a count of 50 reads only 8.
                int count = Math.max(0, Math.min(buf.method_10816(), MAX_TABS));
                List<Tab> tabs = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    tabs.add(new Tab(
                            buf.method_10800(MAX_TAB_ID_LENGTH),
                            buf.method_10800(MAX_TAB_NAME_LENGTH),
                            buf.readLong(),
                            buf.readBoolean()
                    ));
                }
                return new ChatEmotePermissionsPayload(allowedMask, tabs);
            }
    );

    public ChatEmotePermissionsPayload {
        // A null list becomes empty, and List.copyOf stores an immutable copy that throws
        // NullPointerException on a null element.
        tabs = tabs == null ? List.of() : List.copyOf(tabs);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public record Tab(String id, String name, long emoteMask, boolean unlocked) {
        public Tab {
            // Null id or name become empty strings, so the bounded string writes in CODEC get a
            // value.
            id = id == null ? "" : id;
            name = name == null ? "" : name;
        }
    }
}
