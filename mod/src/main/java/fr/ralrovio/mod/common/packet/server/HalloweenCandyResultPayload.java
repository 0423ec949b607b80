/*
 * Reports a candy outcome to the client: the candy stack, whether the outcome was positive, the
 * stacks and names before and after, the levels before and after, and a detail text. The codec
 * writes the fields in record order. The decoder rebuilds the record from reads placed as
 * constructor arguments, relying on Java's left-to-right evaluation. No bounds or defaults are
 * applied.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record HalloweenCandyResultPayload(
        class_1799 candy, boolean positive, class_1799 before, class_1799 after,
        class_2561 beforeName, class_2561 afterName,
        int beforeLevel, int afterLevel, class_2561 detail
) implements class_8710 {
    public static final class_8710.class_9154<HalloweenCandyResultPayload> ID =
            new class_8710.class_9154<>(RalrovioCommon.getIdentifier("halloween_candy_result"));
    public static final class_9139<class_9129, HalloweenCandyResultPayload> CODEC =
            class_9139.method_56438((value, buffer) -> {
                // All three stacks go through class_1799.field_48349, and decode uses the same
                // codec for each stack in the same positions.
                class_1799.field_48349.encode(buffer, value.candy);
                buffer.method_52964(value.positive);
                class_1799.field_48349.encode(buffer, value.before);
                class_1799.field_48349.encode(buffer, value.after);
                class_8824.field_49668.encode(buffer, value.beforeName);
                class_8824.field_49668.encode(buffer, value.afterName);
                // beforeLevel precedes afterLevel both here and in the decoder's argument list, so
                // swapping either side swaps the levels.
                buffer.method_10804(value.beforeLevel);
                buffer.method_10804(value.afterLevel);
                class_8824.field_49668.encode(buffer, value.detail);
            }, buffer -> new HalloweenCandyResultPayload(
                    class_1799.field_48349.decode(buffer), buffer.readBoolean(),
                    class_1799.field_48349.decode(buffer), class_1799.field_48349.decode(buffer),
                    class_8824.field_49668.decode(buffer), class_8824.field_49668.decode(buffer),
                    buffer.method_10816(), buffer.method_10816(), class_8824.field_49668.decode(buffer)
            ));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
