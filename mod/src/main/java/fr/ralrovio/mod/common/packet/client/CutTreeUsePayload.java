/*
 * Sends the position of a cut tree being used, encoded as one long and rebuilt from it on read.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CutTreeUsePayload(class_2338 pos) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("cut_tree_use");
    public static final class_9154<CutTreeUsePayload> ID = new class_9154(PACKET_ID);
    public static final class_9139<class_9129, CutTreeUsePayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                buf.method_52974(payload.pos.method_10063());
            },
            buf -> new CutTreeUsePayload(class_2338.method_10092(buf.readLong()))
    );

    public CutTreeUsePayload {
        // Null is replaced by class_2338.field_10980 before the encoder calls method_10063 on pos,
        // and other positions go through method_10062.
        pos = pos == null ? class_2338.field_10980 : pos.method_10062();
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
