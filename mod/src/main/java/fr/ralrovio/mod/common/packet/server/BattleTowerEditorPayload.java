/*
 * Carries the battle tower editor screen to the client: a UUID token, whether the screen is open,
 * the towers with their list references, standalone pools, the selected key, header texts, a
 * capacity, the entries of the selected list, the party, and a notice with an error flag. write
 * and read walk the fields in the same order, and nested lists go through the private list
 * helpers. ListRef and Mon each have their own writer and reader pair. Unlike the battle-pass
 * payloads, a list over MAX_LIST makes encoding throw instead of being trimmed, and decoded lists
 * come back immutable.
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

public record BattleTowerEditorPayload(
    UUID token, boolean open, List<TowerNode> towers, List<ListRef> pools,
    String selected, class_2561 title, class_2561 subtitle, int capacity,
    List<Mon> entries, List<Mon> party, class_2561 notice, boolean error
) implements class_8710 {
    /**
     * One limit covers every list here, nested ones included, on both the write and read side.
     */
    private static final int MAX_LIST = 1024;
    public BattleTowerEditorPayload {
        towers = towers == null ? List.of() : List.copyOf(towers);
        pools = pools == null ? List.of() : List.copyOf(pools);
        selected = selected == null ? "" : selected;
        title = title == null ? class_2561.method_43473() : title;
        subtitle = subtitle == null ? class_2561.method_43473() : subtitle;
        entries = entries == null ? List.of() : List.copyOf(entries);
        party = party == null ? List.of() : List.copyOf(party);
        notice = notice == null ? class_2561.method_43473() : notice;
    }

    public static final class_8710.class_9154<BattleTowerEditorPayload> ID =
        new class_8710.class_9154<>(RalrovioCommon.getIdentifier("battle_tower_editor"));
    public static final class_9139<class_9129, BattleTowerEditorPayload> CODEC =
        class_9139.method_56438((payload, buffer) -> payload.write(buffer), BattleTowerEditorPayload::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    private void write(class_9129 buffer) {
        buffer.method_10797(token);
        buffer.method_52964(open);
        // Each tower writes its id (up to 48 characters), its name and icon, and then its own list
        // references.
        list(buffer, towers, (writer, node) -> {
            writer.method_10788(node.id(), 48); text(writer, node.name()); stack(writer, node.icon());
            list(writer, node.lists(), BattleTowerEditorPayload::writeRef);
        });
        list(buffer, pools, BattleTowerEditorPayload::writeRef);
        // The selected key uses the 128-character cap that ListRef keys also use.
        buffer.method_10788(selected, 128); text(buffer, title); text(buffer, subtitle);
        buffer.method_10804(capacity); list(buffer, entries, BattleTowerEditorPayload::writeMon); list(buffer, party, BattleTowerEditorPayload::writeMon);
        text(buffer, notice); buffer.method_52964(error);
    }

    private static BattleTowerEditorPayload read(class_9129 buffer) {
        UUID token = buffer.method_10790();
        boolean open = buffer.readBoolean();
        // The TowerNode argument order matches the write order: id, name, icon, then references.
        List<TowerNode> towers = list(buffer, reader -> new TowerNode(reader.method_10800(48), text(reader),
            stack(reader), list(reader, BattleTowerEditorPayload::readRef)));
        List<ListRef> pools = list(buffer, BattleTowerEditorPayload::readRef);
        String selected = buffer.method_10800(128); class_2561 title = text(buffer); class_2561 subtitle = text(buffer);
        int capacity = buffer.method_10816(); List<Mon> entries = list(buffer, BattleTowerEditorPayload::readMon); List<Mon> party = list(buffer, BattleTowerEditorPayload::readMon);
        // The notice and error flag are read last inside the constructor call, matching their
        // final position in write.
        return new BattleTowerEditorPayload(token, open, towers, pools, selected, title, subtitle, capacity, entries, party, text(buffer), buffer.readBoolean());
    }

    private static void writeRef(class_9129 buffer, ListRef ref) {
        // A list reference is key, title, subtitle, size and capacity, and readRef consumes them
        // in that order.
        buffer.method_10788(ref.key(), 128); text(buffer, ref.title()); text(buffer, ref.subtitle());
        buffer.method_10804(ref.size()); buffer.method_10804(ref.capacity());
    }

    private static ListRef readRef(class_9129 buffer) {
        return new ListRef(buffer.method_10800(128), text(buffer), text(buffer), buffer.method_10816(), buffer.method_10816());
    }

    // The index is sent shifted by one so that -1 is encoded as 0.
    private static void writeMon(class_9129 buffer, Mon mon) {
        // Properties are written with the default string limit rather than a fixed cap like the
        // other strings, and readMon reads them the same way.
        buffer.method_10797(mon.id()); buffer.method_10804(mon.index() + 1); buffer.method_10814(mon.properties());
        text(buffer, mon.name()); buffer.method_10788(mon.gender(), 16); buffer.method_10804(mon.level());
        stack(buffer, mon.icon()); list(buffer, mon.details(), BattleTowerEditorPayload::text); text(buffer, mon.problem());
        buffer.method_52964(mon.usable());
    }

    private static Mon readMon(class_9129 buffer) {
        // Subtracting one here is the inverse of the +1 in writeMon, so the two must change
        // together.
        return new Mon(buffer.method_10790(), buffer.method_10816() - 1, buffer.method_19772(), text(buffer),
            buffer.method_10800(16), buffer.method_10816(), stack(buffer), list(buffer, BattleTowerEditorPayload::text),
            text(buffer), buffer.readBoolean());
    }

    private static void text(class_9129 buffer, class_2561 value) {
        class_8824.field_49668.encode(buffer, value == null ? class_2561.method_43473() : value);
    }

    private static class_2561 text(class_9129 buffer) { return class_8824.field_49668.decode(buffer); }

    /**
     * A null stack is sent as the empty stack, so icons may be absent.
     */
    private static void stack(class_9129 buffer, class_1799 stack) {
        class_1799.field_49268.encode(buffer, stack == null ? class_1799.field_8037 : stack);
    }

    private static class_1799 stack(class_9129 buffer) { return class_1799.field_49268.decode(buffer); }

    private static <T> void list(class_9129 buffer, List<T> values, BiConsumer<class_9129, T> writer) {
        List<T> safe = values == null ? List.of() : values;
        // Throws instead of truncating, so a list of 1,025 entries fails to encode rather than
        // silently losing its last element.
        if (safe.size() > MAX_LIST) throw new IllegalArgumentException("Battle tower editor list is too large");
        buffer.method_10804(safe.size()); for (T value : safe) writer.accept(buffer, value);
    }

    private static <T> List<T> list(class_9129 buffer, Function<class_9129, T> reader) {
        // The count is validated before allocation, so a negative or oversized count from a
        // corrupt buffer fails fast.
        int size = buffer.method_10816(); if (size < 0 || size > MAX_LIST) throw new IllegalArgumentException("Battle tower editor list is too large");
        List<T> values = new ArrayList<>(size); for (int index = 0; index < size; index++) values.add(reader.apply(buffer));
        // Returned as an immutable copy, so decoded nested lists, such as a tower's references or
        // a mon's details, cannot be modified.
        return List.copyOf(values);
    }

    public record TowerNode(String id, class_2561 name, class_1799 icon, List<ListRef> lists) {}
    public record ListRef(String key, class_2561 title, class_2561 subtitle, int size, int capacity) {}
    public record Mon(UUID id, int index, String properties, class_2561 name, String gender,
        int level, class_1799 icon, List<class_2561> details, class_2561 problem, boolean usable) {}
}
