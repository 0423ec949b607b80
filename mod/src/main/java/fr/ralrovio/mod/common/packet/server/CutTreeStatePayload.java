/*
 * Describes a block position in a dimension: whether it is passable, how many milliseconds remain,
 * whether that state is permanent and whether to animate the cut. CODEC writes the dimension
 * identifier, the position as a long and the four state fields in declaration order, and it reads
 * them back the same way. Decoded payloads also pass through the compact constructor, which keeps
 * the flags consistent.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CutTreeStatePayload(
        class_2960 dimension,
        class_2338 pos,
        boolean passable,
        long remainingMillis,
        boolean permanent,
        boolean animateCut
) implements class_8710 {
    private static final class_2960 DEFAULT_DIMENSION = class_2960.method_60655("minecraft", "overworld");
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("cut_tree_state");
    public static final class_8710.class_9154<CutTreeStatePayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, CutTreeStatePayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                buf.method_10812(payload.dimension);
                buf.method_52974(payload.pos.method_10063());
                buf.method_52964(payload.passable);
                buf.method_52974(payload.remainingMillis);
                buf.method_52964(payload.permanent);
                buf.method_52964(payload.animateCut);
            },
            buf -> new CutTreeStatePayload(
                    buf.method_10810(),
                    class_2338.method_10092(buf.readLong()),
                    buf.readBoolean(),
                    buf.readLong(),
                    buf.readBoolean(),
                    buf.readBoolean()
            )
    );

    public CutTreeStatePayload {
        dimension = dimension == null ? DEFAULT_DIMENSION : dimension;
        pos = pos == null ? class_2338.field_10980 : pos.method_10062();
        // Only a passable, non-permanent state keeps a countdown. With passable true and permanent
        // false, -200 becomes 0 and 5000 stays 5000. Any non-passable or permanent state stores 0.
        remainingMillis = passable && !permanent ? Math.max(0, remainingMillis) : 0L;
        // When passable is false, permanent and animateCut are forced false, so a non-passable
        // state never carries either flag.
        permanent = passable && permanent;
        animateCut = passable && animateCut;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
