/*
 * Asks the server for a trainer's public profile by UUID, with an optional name and an origin tag.
 * The compact constructor trims and truncates the name to 48 characters and the origin to 16. This
 * keeps the stored values within the limits the codec passes when writing and reading them. The
 * origin is also uppercased, so callers may pass it in any case.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerPublicProfileRequestPayload(UUID targetId, String targetName, String origin)
        implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_public_profile_request");
    public static final class_8710.class_9154<TrainerPublicProfileRequestPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, TrainerPublicProfileRequestPayload> CODEC =
            class_9139.method_56438(
                    (value, buf) -> {
                        buf.method_10797(value.targetId);
                        buf.method_10788(value.targetName, 48);
                        buf.method_10788(value.origin, 16);
                    },
                    buf -> new TrainerPublicProfileRequestPayload(
                            buf.method_10790(),
                            buf.method_10800(48),
                            buf.method_10800(16)));

    /**
     * Defaults to an empty name and the origin "WORLD".
     */
    public TrainerPublicProfileRequestPayload(UUID targetId) {
        this(targetId, "", "WORLD");
    }

    public TrainerPublicProfileRequestPayload {
        targetName = bounded(targetName, 48);
        // Uppercasing happens after truncation with Locale.ROOT, so " world " becomes "WORLD".
        origin = bounded(origin, 16).toUpperCase(Locale.ROOT);
    }

    /**
     * Trims first and then cuts to maximumLength, so a 60-character name keeps its first 48
     * characters. Null yields "".
     */
    private static String bounded(String value, int maximumLength) {
        String clean = value == null ? "" : value.trim();
        return clean.length() <= maximumLength ? clean : clean.substring(0, maximumLength);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
