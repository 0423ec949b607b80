/*
 * Describes an altar at a block position and the state of each of its plates, as a payload encoded
 * to a buffer and decoded back. The position travels as one long and is rebuilt from it. The plate
 * list is preceded by its count, and each plate carries an item id plus two flags. hasAllPlates
 * reports whether every listed plate is present.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ArceusAltarPayload(class_2338 pos, List<PlateEntry> plates) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("arceus_altar");
    public static final class_8710.class_9154<ArceusAltarPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, ArceusAltarPayload> CODEC = class_9139.method_56438(
            (value, buf) -> {
                // The position is packed into a single long, which the decoder turns back into a
                // position with method_10092.
                buf.method_52974(value.pos.method_10063());
                buf.method_10804(value.plates.size());
                for (PlateEntry plate : value.plates) {
                    buf.method_10812(plate.itemId());
                    buf.method_52964(plate.present());
                    buf.method_52964(plate.legacyCredit());
                }
            },
            buf -> {
                class_2338 pos = class_2338.method_10092(buf.readLong());
                int size = buf.method_10816();
                List<PlateEntry> plates = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    plates.add(new PlateEntry(buf.method_10810(), buf.readBoolean(), buf.readBoolean()));
                }
                return new ArceusAltarPayload(pos, plates);
            }
    );

    public ArceusAltarPayload {
        // A null position becomes class_2338.field_10980, and a null plate list becomes empty. The
        // list is copied unmodifiable, and List.copyOf rejects null elements.
        pos = pos == null ? class_2338.field_10980 : pos.method_10062();
        plates = List.copyOf(plates == null ? List.of() : plates);
    }

    /**
     * An empty list returns false even though allMatch on an empty stream is true, so an altar
     * with no plates never counts as complete.
     */
    public boolean hasAllPlates() {
        return !plates.isEmpty() && plates.stream().allMatch(PlateEntry::present);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public record PlateEntry(class_2960 itemId, boolean present, boolean legacyCredit) {}
}
