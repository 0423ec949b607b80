/*
 * Tells the client HUD whether tracking is active, which Pokémon is tracked by id and name,
 * whether it was found, and the target X and Z coordinates. The codec writes and reads these six
 * values in declaration order.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PoketrackerHudPayload(boolean active, String pokemonId, String pokemonName, boolean found, int targetX, int targetZ)
        implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("poketracker_hud");
    public static final class_8710.class_9154<PoketrackerHudPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, PoketrackerHudPayload> CODEC = class_9139.method_56438((payload, buf) -> {
        buf.method_52964(payload.active);
        buf.method_10814(payload.pokemonId);
        buf.method_10814(payload.pokemonName);
        buf.method_52964(payload.found);
        buf.method_10804(payload.targetX);
        buf.method_10804(payload.targetZ);
    }, buf -> new PoketrackerHudPayload(
            buf.readBoolean(),
            buf.method_19772(),
            buf.method_19772(),
            buf.readBoolean(),
            buf.method_10816(),
            buf.method_10816()
    ));

    /**
     * Only the two strings are normalized. null becomes an empty string, but unlike the other
     * payloads here the text is not trimmed. The booleans and coordinates pass through unchanged.
     */
    public PoketrackerHudPayload {
        pokemonId = pokemonId == null ? "" : pokemonId;
        pokemonName = pokemonName == null ? "" : pokemonName;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
