/*
 * Carries the bingo event state: availability flags, a title, remaining and total duration,
 * thresholds, the viewer's rank, the grid cells, the podium and three groups of reward stacks. The
 * compact constructor normalises nulls, so every instance, whether built locally or by read, has a
 * title and unmodifiable lists. write and read mirror each other field by field, with lists going
 * through capped counted-list helpers and text and stacks through null-substituting helpers.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BingoStatePayload(
        boolean available,
        boolean active,
        class_2561 title,
        long remainingMillis,
        long durationMillis,
        int participationRequired,
        int podiumSize,
        int myRank,
        List<Cell> cells,
        List<PodiumEntry> podium,
        List<class_1799> participationRewards,
        List<class_1799> lineRewards,
        List<List<class_1799>> podiumRewards
) implements class_8710 {
    /**
     * Applies per list, including each inner list of podiumRewards, so up to 64 reward groups of
     * 64 stacks each.
     */
    private static final int MAX_LIST = 64;

    /**
     * Nulls become method_43473() or empty lists, and non-null lists are copied; List.copyOf also
     * throws on null elements. For podiumRewards only the outer list is copied, and the inner
     * lists are kept as passed in.
     */
    public BingoStatePayload {
        title = title == null ? class_2561.method_43473() : title;
        cells = cells == null ? List.of() : List.copyOf(cells);
        podium = podium == null ? List.of() : List.copyOf(podium);
        participationRewards = participationRewards == null ? List.of() : List.copyOf(participationRewards);
        lineRewards = lineRewards == null ? List.of() : List.copyOf(lineRewards);
        podiumRewards = podiumRewards == null ? List.of() : List.copyOf(podiumRewards);
    }

    /**
     * A fixed state with both flags false, zero times and counters, and empty lists.
     */
    public static BingoStatePayload unavailable() {
        return new BingoStatePayload(false, false, class_2561.method_43473(), 0L, 0L, 0, 0, 0, List.of(), List.of(), List.of(), List.of(), List.of());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static void write(BingoStatePayload p, class_9129 buffer) {
        buffer.method_52964(p.available);
        buffer.method_52964(p.active);
        text(buffer, p.title);
        // Durations are clamped to zero before writing, so -500 is sent as 0; method_10791 pairs
        // with method_10792 on read.
        buffer.method_10791(Math.max(0L, p.remainingMillis));
        buffer.method_10791(Math.max(0L, p.durationMillis));
        buffer.method_10804(p.participationRequired);
        buffer.method_10804(p.podiumSize);
        buffer.method_10804(p.myRank);
        list(buffer, p.cells, (buf, c) -> {
            text(buf, c.title);
            text(buf, c.description);
            stack(buf, c.icon);
            buf.method_10804(c.progress);
            buf.method_10804(c.required);
        });
        list(buffer, p.podium, (buf, e) -> {
            buf.method_10804(e.rank);
            buf.method_10797(e.playerId);
            buf.method_10788(e.name, 32);
            buf.method_10804(e.line);
            buf.method_10791(Math.max(0L, e.timeMillis));
        });
        list(buffer, p.participationRewards, BingoStatePayload::stack);
        list(buffer, p.lineRewards, BingoStatePayload::stack);
        // Nested list: an outer count of reward groups, then for each group its own count and
        // stacks.
        list(buffer, p.podiumRewards, (buf, rewards) -> list(buf, rewards, BingoStatePayload::stack));
    }

    /**
     * Reads in write's order; building through the canonical constructor re-applies the null
     * normalisation and list copying.
     */
    private static BingoStatePayload read(class_9129 buffer) {
        boolean available = buffer.readBoolean();
        boolean active = buffer.readBoolean();
        class_2561 title = text(buffer);
        long remaining = buffer.method_10792();
        long duration = buffer.method_10792();
        int participation = buffer.method_10816();
        int podiumSize = buffer.method_10816();
        int myRank = buffer.method_10816();
        // required is read as sent: a cell with progress 0 and required 0 is completed on the
        // sending side (0 >= 0) and reads as completed here too.
        List<Cell> cells = list(buffer, buf -> new Cell(
                text(buf),
                text(buf),
                stack(buf),
                buf.method_10816(),
                buf.method_10816()
        ));
        // Podium names are limited to 32 characters on both sides; the podium length is not
        // checked against podiumSize.
        List<PodiumEntry> podium = list(buffer, buf -> new PodiumEntry(
                buf.method_10816(),
                buf.method_10790(),
                buf.method_10800(32),
                buf.method_10816(),
                buf.method_10792()
        ));
        List<class_1799> participationRewards = list(buffer, BingoStatePayload::stack);
        List<class_1799> lineRewards = list(buffer, BingoStatePayload::stack);
        List<List<class_1799>> podiumRewards = list(buffer, buf -> list(buf, BingoStatePayload::stack));
        return new BingoStatePayload(
                available,
                active,
                title,
                remaining,
                duration,
                participation,
                podiumSize,
                myRank,
                cells,
                podium,
                participationRewards,
                lineRewards,
                podiumRewards
        );
    }

    /**
     * A null title or description is encoded as method_43473() so the encoder never receives null.
     */
    private static void text(class_9129 buffer, class_2561 text) {
        class_8824.field_49668.encode(buffer, text == null ? class_2561.method_43473() : text);
    }

    private static class_2561 text(class_9129 buffer) {
        return class_8824.field_49668.decode(buffer);
    }

    /**
     * Null icons or reward stacks are encoded as field_8037.
     */
    private static void stack(class_9129 buffer, class_1799 stack) {
        class_1799.field_49268.encode(buffer, stack == null ? class_1799.field_8037 : stack);
    }

    private static class_1799 stack(class_9129 buffer) {
        return class_1799.field_49268.decode(buffer);
    }

    /**
     * Null lists go out as a zero count; more than 64 throws before the count is written.
     */
    private static <T> void list(class_9129 buffer, List<T> values, BiConsumer<class_9129, T> writer) {
        List<T> safe = values == null ? List.of() : values;
        if (safe.size() > MAX_LIST) throw new IllegalArgumentException("Bingo list is too large");
        buffer.method_10804(safe.size());
        for (T value : safe) {
            writer.accept(buffer, value);
        }
    }

    /**
     * A decoded count below zero or above 64 is rejected before allocation; the result is
     * unmodifiable.
     */
    private static <T> List<T> list(class_9129 buffer, Function<class_9129, T> reader) {
        int size = buffer.method_10816();
        if (size < 0 || size > MAX_LIST) throw new IllegalArgumentException("Bingo list is too large");
        List<T> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            values.add(reader.apply(buffer));
        }
        return List.copyOf(values);
    }

    /**
     * Declared after the methods; field order does not matter here because CODEC refers to write
     * and read as methods, not to other fields.
     */
    public static final class_8710.class_9154<BingoStatePayload> ID = new class_8710.class_9154<>(
            RalrovioCommon.getIdentifier("bingo_state")
    );
    public static final class_9139<class_9129, BingoStatePayload> CODEC = class_9139.method_56438(BingoStatePayload::write, BingoStatePayload::read);

    /**
     * completed() compares as-is, so progress above required, for example 7 of 5, still counts as
     * completed.
     */
    public record Cell(class_2561 title, class_2561 description, class_1799 icon, int progress, int required) {
        public boolean completed() {
            return progress >= required;
        }
    }

    public record PodiumEntry(int rank, UUID playerId, String name, int line, long timeMillis) {
    }
}
