/*
 * Defines the settings payload as a list of entries, each a string id of at most 64 chars paired
 * with a boolean. It is built entirely from composed codecs, with the list limited to MAX_ENTRIES.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.List;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Player-scoped settings, sent as id/enabled pairs.
 */
public record PlayerSettingsPayload(List<Entry> entries) implements class_8710 {
    public static final int MAX_ENTRIES = 64;
    public static final class_8710.class_9154<PlayerSettingsPayload> ID = new class_8710.class_9154<>(RalrovioCommon.getIdentifier("player_settings"));

    public record Entry(String id, boolean enabled) {
        /**
         * The id is capped at 64 chars when written and when read; the boolean follows it.
         */
        public static final class_9139<class_9129, Entry> CODEC = class_9139.method_56435(
            class_9135.method_56364(64), Entry::id, class_9135.field_48547, Entry::enabled, Entry::new);
    }

    /**
     * The entry codec is wrapped as a list codec with MAX_ENTRIES as its size limit, then mapped
     * to and from the payload through entries and the constructor.
     */
    public static final class_9139<class_9129, PlayerSettingsPayload> CODEC = class_9139.method_56434(
        Entry.CODEC.method_56433(class_9135.method_58000(MAX_ENTRIES)), PlayerSettingsPayload::entries, PlayerSettingsPayload::new);

    /**
     * A null list becomes empty, and the entries are copied so the payload cannot change after it
     * is built.
     */
    public PlayerSettingsPayload { entries = List.copyOf(entries == null ? List.of() : entries); }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
