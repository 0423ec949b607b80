/*
 * Sends an action on a block position together with three UUIDs: a token, a donor and a baby. The
 * codec writes these fields in one fixed order and reads them back in that same order. The action
 * string is capped at 16 characters on both sides.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GenesisActionPayload(
        class_2338 pos,
        UUID token,
        String action,
        UUID donor,
        UUID baby
) implements class_8710 {
    public static final class_9154<GenesisActionPayload> ID =
            new class_9154(RalrovioCommon.getIdentifier("genesis_action"));
    public static final class_9139<class_9129, GenesisActionPayload> CODEC = class_9139.method_56438(
            (payload, buffer) -> {
                // Reading mirrors this exact order: pos, token, action, donor, baby. Reordering
                // only one side would misread every field that follows.
                buffer.method_10807(payload.pos());
                buffer.method_10797(payload.token());
                buffer.method_10788(payload.action(), 16);
                buffer.method_10797(payload.donor());
                buffer.method_10797(payload.baby());
            },
            payload -> new GenesisActionPayload(
                    payload.method_10811(),
                    payload.method_10790(),
                    payload.method_10800(16),
                    payload.method_10790(),
                    payload.method_10790()
            )
    );

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
