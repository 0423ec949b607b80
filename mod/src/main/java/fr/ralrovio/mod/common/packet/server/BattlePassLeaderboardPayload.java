/*
 * Carries one page of the battle-pass leaderboard from server to client, answering the request
 * named by requestId. The codec writes the header fields, then up to MAX_ROWS ranked rows, then
 * the viewer's own row. The reader consumes them in exactly that order, so a field added on one
 * side must be added on the other at the same position. The compact constructors replace nulls
 * with defaults, so encoding never meets a null status, row list or self row.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BattlePassLeaderboardPayload(
    long requestId,
    String status,
    int total,
    long ageMillis,
    List<Row> rows,
    Row self
) implements class_8710 {
    public static final class_8710.class_9154<BattlePassLeaderboardPayload> ID = new class_8710.class_9154<>(RalrovioCommon.getIdentifier("battlepass_leaderboard"));
    public static final int MAX_ROWS = 100;
    public static final class_9139<class_9129, BattlePassLeaderboardPayload> CODEC = class_9139.method_56438(
        (p, b) -> {
            b.method_52974(p.requestId);
            b.method_10788(p.status, 32);
            b.method_10804(p.total);
            // A negative age is clamped to zero before the var-long write, so an age of -5 arrives
            // as 0.
            b.method_10791(Math.max(0L, p.ageMillis));
            // Rows beyond 100 are silently dropped here, while the reader throws on a count over
            // 100, so both directions must share MAX_ROWS.
            BattlePassStatePayload.list(b, p.rows, MAX_ROWS, BattlePassLeaderboardPayload::row);
            row(b, p.self);
        },
        b -> new BattlePassLeaderboardPayload(
            b.readLong(),
            b.method_10800(32),
            b.method_10816(),
            b.method_10792(),
            BattlePassStatePayload.list(b, MAX_ROWS, BattlePassLeaderboardPayload::row),
            row(b)
        )
    );

    public BattlePassLeaderboardPayload {
        // A null status becomes "ok", so a payload built without one reads as a normal reply.
        status = status == null ? "ok" : status;
        rows = rows == null ? List.of() : List.copyOf(rows);
        // Row.NONE stands in for a missing self row because the codec always writes exactly one
        // self row after the list.
        self = self == null ? Row.NONE : self;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Field order here must match the constructor argument order in the reader below, which Java
     * evaluates left to right.
     */
    private static void row(class_9129 b, Row row) {
        b.method_10804(row.rank);
        b.method_10797(row.id);
        b.method_10788(row.name, 32);
        b.method_10804(row.level);
        b.method_52940(row.xp);
        b.method_52940(row.totalXp);
        // Activity seconds get the same clamp as ageMillis, so negative values are sent as 0.
        b.method_10791(Math.max(0L, row.activitySeconds));
    }

    private static Row row(class_9129 b) {
        return new Row(b.method_10816(), b.method_10790(), b.method_10800(32), b.method_10816(), b.readDouble(), b.readDouble(), b.method_10792());
    }

    public record Row(int rank, UUID id, String name, int level, double xp, double totalXp, long activitySeconds) {
        public static final Row NONE = new Row(0, new UUID(0L, 0L), "", 0, 0.0, 0.0, 0L);

        public Row {
            id = id == null ? new UUID(0L, 0L) : id;
            name = name == null ? "" : name;
        }
    }
}
