/*
 * Sends a wild entity's six IV values along with its entity id and a visible flag. The constructor
 * clamps each IV to 0..31, and decode reads each one back as an unsigned byte; entityId and
 * visible pass unchanged. unavailable builds a hidden placeholder, and values() returns the six
 * IVs as a fresh array.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record WildPokemonIvDataPayload(
        int entityId,
        boolean visible,
        int hp,
        int attack,
        int defence,
        int specialAttack,
        int specialDefence,
        int speed
) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("wild_pokemon_iv_data");
    public static final class_8710.class_9154<WildPokemonIvDataPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, WildPokemonIvDataPayload> CODEC = class_9139.method_56438(
            WildPokemonIvDataPayload::encode,
            WildPokemonIvDataPayload::decode
    );
    /**
     * Clamping happens here, so payloads built directly and decoded ones both keep the range: 40
     * becomes 31 and -3 becomes 0.
     */
    public WildPokemonIvDataPayload {
        hp = clampIv(hp);
        attack = clampIv(attack);
        defence = clampIv(defence);
        specialAttack = clampIv(specialAttack);
        specialDefence = clampIv(specialDefence);
        speed = clampIv(speed);
    }

    /**
     * Gives visible false and all six IVs at 0 for the given entity id.
     */
    public static WildPokemonIvDataPayload unavailable(int entityId) {
        return new WildPokemonIvDataPayload(entityId, false, 0, 0, 0, 0, 0, 0);
    }

    /**
     * The order is hp, attack, defence, specialAttack, specialDefence, speed, as in encode and
     * decode; each call builds a new array, so changing it does not affect the record.
     */
    public int[] values() {
        return new int[]{hp, attack, defence, specialAttack, specialDefence, speed};
    }

    private static int clampIv(int value) {
        return Math.max(0, Math.min(31, value));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static WildPokemonIvDataPayload decode(class_9129 buf) {
        return new WildPokemonIvDataPayload(
                buf.method_10816(),
                buf.readBoolean(),
                buf.readUnsignedByte(),
                buf.readUnsignedByte(),
                buf.readUnsignedByte(),
                buf.readUnsignedByte(),
                buf.readUnsignedByte(),
                buf.readUnsignedByte()
        );
    }

    private static void encode(WildPokemonIvDataPayload payload, class_9129 buf) {
        buf.method_10804(payload.entityId());
        buf.method_52964(payload.visible());
        // Each IV is written with method_52997 and read back by readUnsignedByte in decode; the
        // constructor has already kept the values in 0..31.
        buf.method_52997(payload.hp());
        buf.method_52997(payload.attack());
        buf.method_52997(payload.defence());
        buf.method_52997(payload.specialAttack());
        buf.method_52997(payload.specialDefence());
        buf.method_52997(payload.speed());
    }
}
