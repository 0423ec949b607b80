/*
 * Builds this payload's channel id from a fingerprint stored in a resource beside the class, so
 * the id path is "horde_wire/" plus that fingerprint. The record carries no data, and its codec
 * wraps one empty instance, so the id alone tells the packets apart.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record HordeWirePayload() implements class_8710 {
    public static final String PREFIX = "horde_wire/";
    /**
     * Must stay above ID, because static fields initialize in source order and ID reads
     * FINGERPRINT while building its path.
     */
    public static final String FINGERPRINT = read();
    public static final class_8710.class_9154<HordeWirePayload> ID = new class_8710.class_9154<>(RalrovioCommon.getIdentifier(PREFIX + FINGERPRINT));
    public static final class_9139<class_9129, HordeWirePayload> CODEC = class_9139.method_56431(new HordeWirePayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static String read() {
        try (InputStream inputStream = HordeWirePayload.class.getResourceAsStream("horde_wire.txt")) {
            if (inputStream == null) {
                return "dev";
            }

            String fingerprint = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8).strip();
            // Surrounding whitespace is stripped first. A missing resource, an unreadable one, or
            // text that is not 4 to 64 lowercase hex digits all fall back to "dev", so uppercase
            // hex is rejected.
            return fingerprint.matches("[0-9a-f]{4,64}") ? fingerprint : "dev";
        } catch (IOException unreadable) {
            return "dev";
        }
    }
}
