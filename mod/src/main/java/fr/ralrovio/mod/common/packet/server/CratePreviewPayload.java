/*
 * Carries a crate preview from server to client: a title, the key item and its count, two shop
 * identifiers, and a list of prizes each with a percentage chance. The compact constructor
 * normalizes every field, and read builds its result through that constructor, so decoded payloads
 * get the same clamping as locally built ones. write and read must handle the fields in the same
 * order, and read rejects an out-of-range prize count before allocating the list.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CratePreviewPayload(class_2561 title, class_1799 keyStack, int keyCount, String shopCategory,
                                  String shopArticle, List<PrizeEntry> prizes) implements class_8710 {
    /**
     * Upper bound on prizes: the constructor keeps only the first 512, while read throws on a
     * larger count, so any payload built here always decodes.
     */
    private static final int MAX_PRIZES = 512;
    private static final int MAX_ID_LENGTH = 80;
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("crate_preview");
    public static final class_8710.class_9154<CratePreviewPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, CratePreviewPayload> CODEC = class_9139.method_56438(
            CratePreviewPayload::write, CratePreviewPayload::read);

    /**
     * Null title and key stack fall back to defaults, negative key counts become 0, and prizes
     * become an unmodifiable copy of at most 512 entries; List.copyOf throws if any prize is null.
     */
    public CratePreviewPayload {
        title = title == null ? class_2561.method_43473() : title;
        keyStack = keyStack == null ? class_1799.field_8037 : keyStack;
        keyCount = Math.max(0, keyCount);
        shopCategory = safe(shopCategory);
        shopArticle = safe(shopArticle);
        prizes = prizes == null || prizes.isEmpty() ? List.of()
                : List.copyOf(prizes.subList(0, Math.min(MAX_PRIZES, prizes.size())));
    }

    private static void write(CratePreviewPayload payload, class_9129 buffer) {
        class_8824.field_49668.encode(buffer, payload.title);
        class_1799.field_49268.encode(buffer, payload.keyStack);
        buffer.method_10804(payload.keyCount);
        buffer.method_10788(payload.shopCategory, MAX_ID_LENGTH);
        buffer.method_10788(payload.shopArticle, MAX_ID_LENGTH);
        buffer.method_10804(payload.prizes.size());
        for (PrizeEntry prize : payload.prizes) {
            class_1799.field_49268.encode(buffer, prize.stack);
            buffer.method_52940(prize.chance);
        }
    }

    private static CratePreviewPayload read(class_9129 buffer) {
        class_2561 title = class_8824.field_49668.decode(buffer);
        class_1799 keyStack = class_1799.field_49268.decode(buffer);
        int keyCount = buffer.method_10816();
        String shopCategory = buffer.method_10800(MAX_ID_LENGTH);
        String shopArticle = buffer.method_10800(MAX_ID_LENGTH);
        int count = buffer.method_10816();
        if (count < 0 || count > MAX_PRIZES)
            throw new IllegalArgumentException("Invalid crate preview size: " + count);
        List<PrizeEntry> prizes = new ArrayList<>(count);
        for (int index = 0; index < count; index++)
            prizes.add(new PrizeEntry(class_1799.field_49268.decode(buffer), buffer.readDouble()));
        return new CratePreviewPayload(title, keyStack, keyCount, shopCategory, shopArticle, prizes);
    }

    /**
     * Trims, then keeps at most the first 80 characters, so "  shop  " becomes "shop" and null
     * becomes an empty string; this is the same MAX_ID_LENGTH bound that write and read pass to
     * the buffer.
     */
    private static String safe(String value) {
        String normalized = value == null ? "" : value.trim();
        return normalized.length() <= MAX_ID_LENGTH ? normalized : normalized.substring(0, MAX_ID_LENGTH);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public record PrizeEntry(class_1799 stack, double chance) {
        public PrizeEntry {
            stack = stack == null ? class_1799.field_8037 : stack;
            // Non-finite chances become 0 and the rest are clamped to 0..100, so 150 becomes 100
            // and -3 becomes 0.
            chance = Double.isFinite(chance) ? Math.max(0D, Math.min(100D, chance)) : 0D;
        }
    }
}
