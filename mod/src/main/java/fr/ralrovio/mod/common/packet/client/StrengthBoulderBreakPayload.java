/*
 * Requests breaking the strength boulder at an anchor position. The position is packed into a
 * single long on write and rebuilt from readLong on read. The constructor replaces a null anchor
 * with class_2338.field_10980, so encoding never meets null, and it stores the result of
 * method_10062 otherwise.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record StrengthBoulderBreakPayload(class_2338 anchorPos) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("strength_boulder_break");
    public static final class_8710.class_9154<StrengthBoulderBreakPayload> ID =
            new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, StrengthBoulderBreakPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> buf.method_52974(payload.anchorPos().method_10063()),
            buf -> new StrengthBoulderBreakPayload(class_2338.method_10092(buf.readLong())));

    public StrengthBoulderBreakPayload {
        anchorPos = anchorPos == null ? class_2338.field_10980 : anchorPos.method_10062();
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
