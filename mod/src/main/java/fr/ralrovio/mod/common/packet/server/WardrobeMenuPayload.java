/*
 * Sends the wardrobe menu state to the client: revision, active index, modified flag, outfits,
 * equipped armor, current cosmetics, skin layers and a message. No counts are written for the
 * lists. The decoder reads exactly six outfits with four armor stacks each and then four equipped
 * stacks, so the sender must supply exactly those sizes or the rest of the stream is misread.
 * Cosmetics maps are converted with WardrobeData.writeCosmetics and read back with readCosmetics.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.wardrobe.WardrobeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record WardrobeMenuPayload(long revision, int active, boolean modified,
        List<Entry> outfits, List<class_1799> equipped, Map<String, String> cosmetics,
        int skinLayers, String message) implements class_8710 {

    public static final class_8710.class_9154<WardrobeMenuPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("ralrovio", "wardrobe_menu_v3"));
    public static final class_9139<class_9129, WardrobeMenuPayload> CODEC =
            class_9139.method_56438((value, buf) -> {
                buf.method_10791(value.revision);
                buf.method_10804(value.active);
                buf.method_52964(value.modified);
                // There is no count prefix, so outfits must hold exactly six entries and each
                // armor list exactly four stacks, to match the reader's fixed loops.
                for (Entry entry : value.outfits) {
                    buf.method_52964(entry.saved);
                    // The 32 cap matches the decoder's read of the name.
                    buf.method_10788(entry.name, 32);
                    for (class_1799 stack : entry.armor) {
                        class_1799.field_49268.encode(buf, stack);
                    }
                    buf.method_10794(WardrobeData.writeCosmetics(entry.cosmetics));
                    // Written as a single byte. The reader keeps only its low seven bits.
                    buf.method_52997(entry.skinLayers);
                }
                // Must be exactly four stacks, to match the reader's loop.
                for (class_1799 stack : value.equipped) {
                    class_1799.field_49268.encode(buf, stack);
                }
                buf.method_10794(WardrobeData.writeCosmetics(value.cosmetics));
                buf.method_52997(value.skinLayers);
                buf.method_10788(value.message, 64);
            }, buf -> {
                long revision = buf.method_10792();
                int active = buf.method_10816();
                boolean modified = buf.readBoolean();
                List<Entry> outfits = new ArrayList<>();
                // Reads the six outfits in the order they were written. A different outfit count
                // on the sender misaligns every later read.
                for (int i = 0; i < 6; i++) {
                    boolean saved = buf.readBoolean();
                    String name = buf.method_10800(32);
                    List<class_1799> armor = new ArrayList<>();
                    for (int s = 0; s < 4; s++) {
                        armor.add(class_1799.field_49268.decode(buf));
                    }
                    // Masking the unsigned byte with 0x7F keeps values 0 to 127. For example, a
                    // sent 200 (0xC8) reads back as 0x48, which is 72.
                    outfits.add(new Entry(saved, name, armor, WardrobeData.readCosmetics(buf.method_10798()),
                            buf.readUnsignedByte() & 0x7F));
                }
                List<class_1799> equipped = new ArrayList<>();
                for (int s = 0; s < 4; s++) {
                    equipped.add(class_1799.field_49268.decode(buf));
                }
                // Arguments are evaluated left to right, so cosmetics, then skin layers, then the
                // 64-capped message are read in the writer's order.
                return new WardrobeMenuPayload(revision, active, modified, List.copyOf(outfits), List.copyOf(equipped),
                        WardrobeData.readCosmetics(buf.method_10798()), buf.readUnsignedByte() & 0x7F, buf.method_10800(64));
            });

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public record Entry(boolean saved, String name, List<class_1799> armor,
            Map<String, String> cosmetics, int skinLayers) {
    }
}
