/*
 * Sends the battle-pass XP sources to the client, each with a title, icon, lore, a kind tag, a
 * base XP value, a detail string, per-entry XP values and a blacklist. Encoding nests the shared
 * list helper from BattlePassStatePayload three levels deep: sources first, then lore, entries and
 * blacklist inside each source. Every list is cut to its cap on write and rejected above that cap
 * on read. The writer and reader lambdas mirror each other field by field and must change
 * together. withRequest lets an already built payload be resent under a new request id and
 * multiplier while keeping the same sources.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BattlePassSourcesPayload(
    long requestId, float multiplier, List<Source> sources
) implements class_8710 {
    /**
     * Kind strings are sent as text capped at 16 characters, and KIND_FIXED is the fallback when a
     * source has no kind.
     */
    public static final String KIND_FIXED = "fixed";
    public static final String KIND_VARIABLE = "variable";
    public static final String KIND_FORMULA = "formula";
    public static final String KIND_TIME = "time";
    public static final String KIND_TABLE = "table";
    /**
     * These caps are used by both the writer and the reader, so they bound what one payload can
     * carry. For example, a source with 600 entries sends only the first 512.
     */
    private static final int MAX_SOURCES = 64;
    private static final int MAX_LORE = 16;
    private static final int MAX_ENTRIES = 512;
    private static final int MAX_BLACKLIST = 128;

    public BattlePassSourcesPayload {
        sources = sources == null ? List.of() : List.copyOf(sources);
    }

    public static final class_8710.class_9154<BattlePassSourcesPayload> ID = new class_8710.class_9154<>(RalrovioCommon.getIdentifier("battlepass_sources"));
    public static final class_9139<class_9129, BattlePassSourcesPayload> CODEC = class_9139.method_56438(
        (p, b) -> {
            b.method_52974(p.requestId);
            b.method_52941(p.multiplier);
            BattlePassStatePayload.list(b, p.sources, MAX_SOURCES, (w, s) -> {
                // The source id is capped at 32 characters on both sides, and the title goes
                // through the shared text helper, so a null title would be sent as empty text.
                w.method_10788(s.id, 32); BattlePassStatePayload.text(w, s.title);
                class_1799.field_49268.encode(w, s.icon);
                BattlePassStatePayload.list(w, s.lore, MAX_LORE, BattlePassStatePayload::text);
                // Kind is capped at 16 characters and detail at 256. The reader passes the same
                // limits to its string reads, so each pair must stay equal.
                w.method_10788(s.kind, 16); w.method_52940(s.xp); w.method_10788(s.detail, 256);
                BattlePassStatePayload.list(w, s.entries, MAX_ENTRIES, (ew, e) -> {
                    class_1799.field_49268.encode(ew, e.icon);
                    BattlePassStatePayload.text(ew, e.name);
                    ew.method_52940(e.xp);
                    ew.method_52964(e.wildcard);
                    // Display is written as a single byte and read back with readByte, so only
                    // values that fit a signed byte survive. The VALUE_ constants 0 to 2
                    // round-trip unchanged.
                    ew.method_52997(e.display);
                });
                BattlePassStatePayload.list(w, s.blacklist, MAX_BLACKLIST, BattlePassStatePayload::text);
            });
        },
        b -> new BattlePassSourcesPayload(b.readLong(), b.readFloat(),
            BattlePassStatePayload.list(b, MAX_SOURCES, r -> new Source(
                r.method_10800(32), BattlePassStatePayload.text(r), class_1799.field_49268.decode(r),
                BattlePassStatePayload.list(r, MAX_LORE, BattlePassStatePayload::text),
                r.method_10800(16), r.readDouble(), r.method_10800(256),
                BattlePassStatePayload.list(r, MAX_ENTRIES, er -> new Entry(
                    class_1799.field_49268.decode(er), BattlePassStatePayload.text(er),
                    er.readDouble(), er.readBoolean(), er.readByte())),
                BattlePassStatePayload.list(r, MAX_BLACKLIST, BattlePassStatePayload::text))))
    );

    /**
     * Reuses the existing immutable source list; only requestId and multiplier change. For
     * example, withRequest(7, 1.5F) answers request 7 with a 1.5x multiplier.
     */
    public BattlePassSourcesPayload withRequest(long id, float currentMultiplier) {
        return new BattlePassSourcesPayload(id, currentMultiplier, sources);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    public record Source(
        String id, class_2561 title, class_1799 icon, List<class_2561> lore, String kind, double xp,
        String detail, List<Entry> entries, List<class_2561> blacklist
    ) {
        public Source {
            id = id == null ? "" : id;
            title = title == null ? class_2561.method_43473() : title;
            // A null icon becomes the empty stack so the item codec always has a value to encode.
            icon = icon == null ? class_1799.field_8037 : icon;
            lore = lore == null ? List.of() : List.copyOf(lore);
            kind = kind == null ? KIND_FIXED : kind;
            detail = detail == null ? "" : detail;
            entries = entries == null ? List.of() : List.copyOf(entries);
            blacklist = blacklist == null ? List.of() : List.copyOf(blacklist);
        }
    }

    public record Entry(class_1799 icon, class_2561 name, double xp, boolean wildcard, int display) {
        public static final int VALUE_XP = 0;
        public static final int VALUE_NUMBER = 1;
        public static final int VALUE_POKEMON = 2;

        public Entry {
            icon = icon == null ? class_1799.field_8037 : icon;
            name = name == null ? class_2561.method_43473() : name;
        }

        /**
         * For entries with no explicit display mode, this defaults to VALUE_XP.
         */
        public Entry(class_1799 icon, class_2561 name, double xp, boolean wildcard) {
            this(icon, name, xp, wildcard, VALUE_XP);
        }
    }
}
