/*
 * Tells the client whether to show the timed spawner legend HUD, along with the next spawn time as
 * a long. The codec writes the boolean and then the long, and reads them in the same order.
 * Nothing is normalized, so both values pass through exactly as given.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TimedSpawnerLegendHudPayload(boolean visible, long nextSpawnTime) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("timed_spawner_legend_hud");
    public static final class_8710.class_9154<TimedSpawnerLegendHudPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, TimedSpawnerLegendHudPayload> CODEC = class_9139.method_56438((value, buf) -> {
        buf.method_52964(value.visible);
        buf.method_52974(value.nextSpawnTime);
    }, buf -> new TimedSpawnerLegendHudPayload(buf.readBoolean(), buf.readLong()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
