/*
 * Describes one boulder's state in a dimension: anchor, id, current and previous positions,
 * direction, step index, size, and the moving and animate flags. The codec writes the fields in
 * declaration order, using an unsigned byte for the direction and another for the size. The
 * constructor fills and clamps every field, so encoded and decoded instances meet the same bounds.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record StrengthBoulderStatePayload(
    class_2960 dimension,
    class_2338 anchorPos,
    UUID boulderId,
    class_2338 currentPos,
    class_2338 previousPos,
    class_2350 direction,
    int stepIndex,
    int size,
    boolean moving,
    boolean animate
) implements class_8710 {
    /**
     * Fallback used by the constructor when the dimension identifier is null.
     */
    private static final class_2960 DEFAULT_DIMENSION = class_2960.method_60655("minecraft", "overworld");
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("strength_boulder_state");
    public static final class_9154<StrengthBoulderStatePayload> ID = new class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, StrengthBoulderStatePayload> CODEC = class_9139.method_56438(
        (payload, buffer) -> {
            buffer.method_10812(payload.dimension);
            buffer.method_52974(payload.anchorPos.method_10063());
            buffer.method_10797(payload.boulderId);
            buffer.method_52974(payload.currentPos.method_10063());
            buffer.method_52974(payload.previousPos.method_10063());
            // The direction goes out as its method_10146 value in one unsigned byte and is rebuilt
            // with class_2350.method_10143. The size shares this one-byte form, which its 1..3
            // clamp keeps within range.
            buffer.method_52997(payload.direction.method_10146());
            buffer.method_10804(payload.stepIndex);
            buffer.method_52997(payload.size);
            buffer.method_52964(payload.moving);
            buffer.method_52964(payload.animate);
        },
        buffer -> new StrengthBoulderStatePayload(
            buffer.method_10810(),
            class_2338.method_10092(buffer.readLong()),
            buffer.method_10790(),
            class_2338.method_10092(buffer.readLong()),
            class_2338.method_10092(buffer.readLong()),
            class_2350.method_10143(buffer.readUnsignedByte()),
            buffer.method_10816(),
            buffer.readUnsignedByte(),
            buffer.readBoolean(),
            buffer.readBoolean()
        )
    );

    /**
     * Fallbacks chain in declaration order: currentPos defaults to the normalised anchorPos, and
     * previousPos to the normalised currentPos. Given only anchorPos, all three positions come out
     * equal.
     */
    public StrengthBoulderStatePayload {
        dimension = dimension == null ? DEFAULT_DIMENSION : dimension;
        anchorPos = anchorPos == null ? class_2338.field_10980 : anchorPos.method_10062();
        boulderId = boulderId == null ? new UUID(0L, 0L) : boulderId;
        currentPos = currentPos == null ? anchorPos : currentPos.method_10062();
        previousPos = previousPos == null ? currentPos : previousPos.method_10062();
        // A null direction, or one whose method_10166 result is class_2350.class_2351.field_11052,
        // is replaced by class_2350.field_11043.
        direction = direction == null || direction.method_10166() == class_2350.class_2351.field_11052 ? class_2350.field_11043 : direction;
        stepIndex = Math.max(0, stepIndex);
        // Clamps the size to 1..3, so 0 becomes 1 and 5 becomes 3.
        size = Math.max(1, Math.min(3, size));
        // animate stays true only when method_19455 between currentPos and previousPos returns
        // exactly 1. A caller's true is dropped for any other result, and this reads the already
        // normalised positions.
        animate = animate && currentPos.method_19455(previousPos) == 1;
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
