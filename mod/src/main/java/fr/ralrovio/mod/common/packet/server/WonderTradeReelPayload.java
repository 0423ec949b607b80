/*
 * Sends a larger list of wonder-trade entries, tied to a replyTo UUID, using
 * WonderTradeStatePayload's entry serialization. The list is limited to MAX_ENTRIES both when the
 * payload is built and when it is decoded.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record WonderTradeReelPayload(UUID replyTo, List<WonderTradeStatePayload.Entry> pool) implements class_8710 {
    /**
     * Allows more entries than WonderTradeStatePayload.WINDOW_SIZE, which is 250.
     */
    public static final int MAX_ENTRIES = 1_000;
    public static final class_8710.class_9154<WonderTradeReelPayload> ID = new class_8710.class_9154<>(RalrovioCommon.getIdentifier("wondertrade_reel"));
    public static final class_9139<class_9129, WonderTradeReelPayload> CODEC = class_9139.method_56438((p, b) -> {
        b.method_10797(p.replyTo);
        b.method_10804(p.pool.size());
        for (WonderTradeStatePayload.Entry entry : p.pool) {
            WonderTradeStatePayload.writeEntry(b, entry);
        }
    }, b -> {
        UUID replyTo = b.method_10790();
        int size = b.method_10816();
        // The count is validated before the list is allocated, so a negative or oversized count
        // never reaches new ArrayList<>(size).
        if (size < 0 || size > MAX_ENTRIES) {
            throw new IllegalArgumentException("Invalid WonderTrade reel size");
        }
        List<WonderTradeStatePayload.Entry> pool = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            pool.add(WonderTradeStatePayload.readEntry(b));
        }
        return new WonderTradeReelPayload(replyTo, pool);
    });

    public WonderTradeReelPayload {
        // List.copyOf gives an unmodifiable list and throws on a null list or null entries. A reel
        // over 1000 entries fails here on the sender rather than being rejected later by the
        // reader.
        pool = List.copyOf(pool);
        if (pool.size() > MAX_ENTRIES) {
            throw new IllegalArgumentException("Invalid WonderTrade reel size");
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
