/*
 * Describes a battle's field visuals, keyed by battle UUID: a weather id, a terrain id, a center
 * point and a radius. The codec is an explicit anonymous implementation that reads fields in the
 * same order it writes them. Both id strings are bounded by MAX_EFFECT_ID_LENGTH on write and on
 * read. clear builds the variant with both ids empty, and isClear reports true for it.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.UUID;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BattleFieldVisualPayload(
        UUID battleId,
        String weatherId,
        String terrainId,
        double centerX,
        double centerY,
        double centerZ,
        float radius
) implements class_8710 {
    /**
     * The same bound is passed to both the string write and the string read, so the two sides
     * agree on the limit.
     */
    private static final int MAX_EFFECT_ID_LENGTH = 64;

    public static final class_8710.class_9154<BattleFieldVisualPayload> ID = new class_8710.class_9154<>(RalrovioCommon.getIdentifier("battle_field_visual"));
    public static final class_9139<class_9129, BattleFieldVisualPayload> CODEC = new class_9139<>() {
        @Override
        public BattleFieldVisualPayload decode(class_9129 buffer) {
            return new BattleFieldVisualPayload(
                    buffer.method_10790(),
                    buffer.method_10800(MAX_EFFECT_ID_LENGTH),
                    buffer.method_10800(MAX_EFFECT_ID_LENGTH),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readDouble(),
                    buffer.readFloat()
            );
        }

        @Override
        public void encode(class_9129 buffer, BattleFieldVisualPayload value) {
            buffer.method_10797(value.battleId());
            buffer.method_10788(value.weatherId(), MAX_EFFECT_ID_LENGTH);
            buffer.method_10788(value.terrainId(), MAX_EFFECT_ID_LENGTH);
            buffer.method_52940(value.centerX());
            buffer.method_52940(value.centerY());
            buffer.method_52940(value.centerZ());
            buffer.method_52941(value.radius());
        }
    };

    public BattleFieldVisualPayload {
        // Null ids become empty strings. This keeps null away from the encoder and makes a null id
        // count as cleared in isClear.
        weatherId = weatherId == null ? "" : weatherId;
        terrainId = terrainId == null ? "" : terrainId;
    }

    /**
     * The center and radius are zeroed, but isClear looks only at the ids. Any payload with both
     * ids empty counts as clear, whatever its coordinates.
     */
    public static BattleFieldVisualPayload clear(UUID battleId) {
        return new BattleFieldVisualPayload(battleId, "", "", 0.0D, 0.0D, 0.0D, 0.0F);
    }

    public boolean isClear() {
        return weatherId.isEmpty() && terrainId.isEmpty();
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
