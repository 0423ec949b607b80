/*
 * Carries a warp action with an optional warp UUID, listing filters, search text, a page and an
 * image byte array. The CODEC writes each string with a length cap and reads it back with the same
 * cap. Every decoded value passes through the compact constructor. NO_WARP marks an absent warp
 * id, and hasWarpId tests against it.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlayerWarpActionPayload(
        String action,
        UUID warpId,
        String category,
        String sort,
        String text,
        int page,
        byte[] image
) implements class_8710 {
    /**
     * Upper bound on image length. The constructor uses it, and the CODEC also passes it as the
     * read limit.
     */
    public static final int MAX_IMAGE_BYTES = 28_672;
    public static final UUID NO_WARP = new UUID(0L, 0L);
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("player_warp_action");
    public static final class_8710.class_9154<PlayerWarpActionPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, PlayerWarpActionPayload> CODEC = class_9139.method_56438(
            (PlayerWarpActionPayload packet, class_9129 buf) -> {
                buf.method_10788(packet.action, 32);
                buf.method_10797(packet.warpId);
                buf.method_10788(packet.category, 32);
                buf.method_10788(packet.sort, 32);
                buf.method_10788(packet.text, 384);
                buf.method_10804(Math.max(0, packet.page));
                buf.method_10813(packet.image);
            },
            (class_9129 buf) -> new PlayerWarpActionPayload(
                    buf.method_10800(32),
                    buf.method_10790(),
                    buf.method_10800(32),
                    buf.method_10800(32),
                    buf.method_10800(384),
                    buf.method_10816(),
                    buf.method_10803(MAX_IMAGE_BYTES)
            )
    );

    public PlayerWarpActionPayload {
        // action, category and sort are stripped and lowercased with Locale.ROOT, so case mapping
        // does not depend on the default locale; " Nether " becomes "nether". A null category or
        // sort falls back to "all" or "popular".
        action = action == null ? "" : action.strip().toLowerCase(Locale.ROOT);
        warpId = warpId == null ? NO_WARP : warpId;
        category = category == null ? "all" : category.strip().toLowerCase(Locale.ROOT);
        sort = sort == null ? "popular" : sort.strip().toLowerCase(Locale.ROOT);
        text = text == null ? "" : text.strip();
        page = Math.max(0, page);
        // The array is copied on the way in and again, through the accessor, on the way out, so
        // changes to a caller's array never reach the record. An oversized array, such as one of
        // 30,000 bytes, is replaced by an empty one rather than cut short.
        image = image == null ? new byte[0] : image.clone();
        if (image.length > MAX_IMAGE_BYTES) {
            image = new byte[0];
        }
    }

    @Override
    public byte[] image() {
        return image.clone();
    }

    public boolean hasWarpId() {
        return !NO_WARP.equals(this.warpId);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
