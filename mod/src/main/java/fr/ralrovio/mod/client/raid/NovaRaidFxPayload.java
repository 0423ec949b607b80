/*
 * Network payload for raid effects under the novaraids:raid_fx id: kind selects the event from the
 * KIND constants, bossId names the boss, and the integers a, b, c, a short text and an optional
 * component carry its data. The codec writes the fields in declaration order and its reader
 * rebuilds the record in that same order, so the two halves must change together.
 */
package fr.ralrovio.mod.client.raid;

import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

record NovaRaidFxPayload(int kind, int bossId, int a, int b, int c, String text, Optional<class_2561> name) implements class_8710 {

    static final int KIND_FIGHT_START = 0;
    static final int KIND_HEALTH = 1;
    static final int KIND_ATTACK = 2;
    static final int KIND_HIT = 3;
    static final int KIND_ENRAGE = 4;
    static final int KIND_DEFEAT = 5;
    static final int KIND_END = 6;

    static final int CATEGORY_PHYSICAL = 0;
    static final int CATEGORY_SPECIAL = 1;

    static final class_9154<NovaRaidFxPayload> ID =
            new class_9154<>(class_2960.method_60655("novaraids", "raid_fx"));

    static final class_9139<class_9129, NovaRaidFxPayload> CODEC =
            class_9139.method_56438((NovaRaidFxPayload value, class_9129 buf) -> {
                buf.method_10804(value.kind);
                buf.method_10804(value.bossId);
                buf.method_10804(value.a);
                buf.method_10804(value.b);
                buf.method_10804(value.c);
                // The text is limited to 32 on both write and read, so both ends must keep the
                // same limit.
                buf.method_10788(value.text, 32);
                // The optional name goes through the same optional codec on both sides, so an
                // empty name survives the round trip as empty.
                class_9135.method_56382(class_8824.field_49668).encode(buf, value.name);
            }, (class_9129 buf) -> new NovaRaidFxPayload(
                    buf.method_10816(), buf.method_10816(), buf.method_10816(),
                    buf.method_10816(), buf.method_10816(), buf.method_10800(32),
                    class_9135.method_56382(class_8824.field_49668).decode(buf)));

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
