/*
 * Carries a setting id and an enabled flag. CODEC pairs class_9135.method_56364(64) with id and
 * class_9135.field_48547 with enabled, in that order, and rebuilds the record through the
 * canonical constructor.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record PlayerSettingsActionPayload(String id, boolean enabled) implements class_8710 {

    public static final class_8710.class_9154<PlayerSettingsActionPayload> ID =
            new class_8710.class_9154<>(RalrovioCommon.getIdentifier("player_settings_action"));

    public static final class_9139<class_9129, PlayerSettingsActionPayload> CODEC =
            class_9139.method_56435(
                    class_9135.method_56364(64), PlayerSettingsActionPayload::id,
                    class_9135.field_48547, PlayerSettingsActionPayload::enabled,
                    PlayerSettingsActionPayload::new
            );

    public PlayerSettingsActionPayload {
        // Null becomes empty, so the id codec always receives a string.
        id = id == null ? "" : id;
    }

    /**
     * Produces the form with an empty id and enabled set to false.
     */
    public static PlayerSettingsActionPayload request() {
        return new PlayerSettingsActionPayload("", false);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
