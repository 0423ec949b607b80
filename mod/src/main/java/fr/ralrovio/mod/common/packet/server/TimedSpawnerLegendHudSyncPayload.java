/*
 * Carries the same visibility flag and next spawn time as TimedSpawnerLegendHudPayload, plus the
 * server's current time. The three values are written and read in the order visible,
 * nextSpawnTime, serverTime. Because nextSpawnTime and serverTime come from the same server clock,
 * the gap between them does not depend on the receiver's clock.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TimedSpawnerLegendHudSyncPayload(boolean visible, long nextSpawnTime, long serverTime) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("timed_spawner_legend_hud_sync");
    public static final class_8710.class_9154<TimedSpawnerLegendHudSyncPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, TimedSpawnerLegendHudSyncPayload> CODEC = class_9139.method_56438((value, buf) -> {
        buf.method_52964(value.visible);
        buf.method_52974(value.nextSpawnTime);
        buf.method_52974(value.serverTime);
    }, buf -> new TimedSpawnerLegendHudSyncPayload(buf.readBoolean(), buf.readLong(), buf.readLong()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
