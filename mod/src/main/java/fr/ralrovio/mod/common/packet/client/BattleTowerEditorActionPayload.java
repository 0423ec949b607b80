/*
 * Carries one battle tower editor step: a token, action, list name, index, expected string, a
 * Pokémon UUID and an int value, written and read in that order. The compact constructor replaces
 * null strings with empty ones and a null UUID with class_156.field_25140, so the writer always
 * has a value for every field.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.UUID;

import net.minecraft.class_156;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BattleTowerEditorActionPayload(UUID token, String action, String list, int index, String expected,
                                             UUID pokemon, int value) implements class_8710 {
    public static final class_8710.class_9154<BattleTowerEditorActionPayload> ID = new class_8710.class_9154(RalrovioCommon.getIdentifier("battle_tower_editor_action"));
    public static final class_9139<class_9129, BattleTowerEditorActionPayload> CODEC = class_9139.method_56438(
            (p, b) -> {
                b.method_10797(p.token);
                b.method_10788(p.action, 16);
                b.method_10788(p.list, 128);
                // The index is shifted up by one on write and down by one on read, so -1 travels
                // as 0 and comes back as -1.
                b.method_10804(p.index + 1);
                b.method_10814(p.expected);
                b.method_10797(p.pokemon);
                b.method_10804(p.value);
            },
            b -> new BattleTowerEditorActionPayload(
                    b.method_10790(), b.method_10800(16), b.method_10800(128), b.method_10816() - 1,
                    b.method_19772(), b.method_10790(), b.method_10816()
            )
    );

    public BattleTowerEditorActionPayload {
        action = action == null ? "" : action;
        list = list == null ? "" : list;
        expected = expected == null ? "" : expected;
        pokemon = pokemon == null ? class_156.field_25140 : pokemon;
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
