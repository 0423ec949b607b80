/*
 * Carries a weekly planning schedule: a server time, a zone string, an info text and up to 64
 * events, each with up to 512 weekly slots. The hand-written codec writes fields in a fixed order,
 * and the decoder reads them back in exactly that order. Counts are checked before lists are
 * allocated, and the record constructors check every bound again, so a bad value fails both when
 * encoding and when decoding.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlanningStatePayload(long serverTime, String zone, class_2561 info, List<Event> events) implements class_8710 {
    public static final int MAX_EVENTS = 64;
    public static final int MAX_SLOTS = 512;
    /**
     * Sentinel bounds for an event with no start or end. An event with both sentinels passes
     * activeOn for every day.
     */
    public static final long NO_START_DAY = Long.MIN_VALUE;
    public static final long NO_END_DAY = Long.MAX_VALUE;
    public static final class_8710.class_9154<PlanningStatePayload> ID = new class_8710.class_9154<>(RalrovioCommon.getIdentifier("planning_state"));
    public static final class_9139<class_9129, PlanningStatePayload> CODEC = class_9139.method_56438((value, buffer) -> {
        buffer.method_52974(value.serverTime);
        // The zone string is capped at 64 on both write and read.
        buffer.method_10788(value.zone, 64);
        class_8824.field_49668.encode(buffer, value.info);
        buffer.method_10804(value.events.size());
        for (Event event : value.events) {
            class_8824.field_49668.encode(buffer, event.name);
            class_8824.field_49668.encode(buffer, event.description);
            class_1799.field_49268.encode(buffer, event.icon);
            buffer.method_52964(event.seasonal);
            buffer.method_10804(event.durationMinutes);
            buffer.method_52974(event.startDay);
            buffer.method_52974(event.endDay);
            buffer.method_10804(event.slots.size());
            for (Slot slot : event.slots) {
                // The day is written as a single byte and read back with readByte. Slot allows
                // only 0 to 6, so it always fits in a byte.
                buffer.method_52997(slot.day);
                buffer.method_10804(slot.minute);
            }
        }
    }, buffer -> {
        long serverTime = buffer.readLong();
        String zone = buffer.method_10800(64);
        class_2561 info = class_8824.field_49668.decode(buffer);
        // Rejects a negative or oversized count before ArrayList reserves capacity, so a bad count
        // cannot trigger a huge allocation.
        int count = checkedCount(buffer.method_10816(), MAX_EVENTS);
        List<Event> events = new ArrayList<>(count);
        // Java evaluates constructor arguments left to right, so this list of reads matches the
        // order the encoder wrote the fields.
        for (int i = 0; i < count; i++) events.add(new Event(
                class_8824.field_49668.decode(buffer),
                class_8824.field_49668.decode(buffer),
                class_1799.field_49268.decode(buffer),
                buffer.readBoolean(),
                buffer.method_10816(),
                buffer.readLong(),
                buffer.readLong(),
                readSlots(buffer)));
        return new PlanningStatePayload(serverTime, zone, info, events);
    });

    /**
     * Runs on both send and receive. More than 64 events throws, and the list is copied so callers
     * cannot change it afterward.
     */
    public PlanningStatePayload { checkedCount(events.size(), MAX_EVENTS); events = List.copyOf(events); }

    public record Event(class_2561 name, class_2561 description, class_1799 icon, boolean seasonal, int durationMinutes,
                        long startDay, long endDay, List<Slot> slots) {
        public Event {
            // A duration of zero is allowed; only negative durations throw.
            if (durationMinutes < 0) throw new IllegalArgumentException("Negative planning duration");
            checkedCount(slots.size(), MAX_SLOTS);
            slots = List.copyOf(slots);
        }
        /**
         * Both bounds are inclusive. For example, with startDay 10 and endDay 12, day 12 is active
         * and day 13 is not.
         */
        public boolean activeOn(long day) { return day >= startDay && day <= endDay; }
    }
    public record Slot(int day, int minute) {
        public Slot {
            // day runs from 0 to 6 and minute from 0 to 1439, so minute 1440 (a full day) is
            // rejected. A negative byte read by readSlots also fails here.
            if (day < 0 || day > 6 || minute < 0 || minute >= 1440)
                throw new IllegalArgumentException("Invalid planning slot: " + day + "/" + minute);
        }
    }
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    /**
     * Returns the size unchanged so that callers can validate and use it in one expression.
     */
    private static int checkedCount(int size, int maximum) {
        if (size < 0 || size > maximum) throw new IllegalArgumentException("Invalid planning collection size: " + size);
        return size;
    }
    private static List<Slot> readSlots(class_9129 buffer) {
        int count = checkedCount(buffer.method_10816(), MAX_SLOTS);
        List<Slot> slots = new ArrayList<>(count);
        for (int i = 0; i < count; i++) slots.add(new Slot(buffer.readByte(), buffer.method_10816()));
        return slots;
    }
}
