/*
 * Announces the client's build through the channel identifier of an empty payload. THIS is loaded
 * once from a resource beside the class, ID embeds its stamp and fingerprint in the channel path,
 * and parse turns a received channel back into a Build.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

/**
 * Identity of the client build, carried in the payload's channel name.
 */
public record ClientBuildPayload() implements class_8710 {

    public static final String PREFIX = "client_build/";
    /** This build, read from the client_build.txt resource, falling back to a dev build when that
     * resource is absent, malformed, or unreadable. */
    public static final Build THIS = read();
    /**
     * The path is client_build/, then the stamp, a slash and the fingerprint; a dev run gives
     * client_build/0/dev.
     */
    public static final class_8710.class_9154<ClientBuildPayload> ID =
            new class_8710.class_9154<>(RalrovioCommon.getIdentifier(PREFIX + THIS.stamp() + "/" + THIS.fingerprint()));
    // Carries nothing: the build identity rides in the channel name.
    public static final class_9139<class_2540, ClientBuildPayload> CODEC =
            class_9139.method_56431(new ClientBuildPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * @param stamp       {@code 0} for a dev run, otherwise a 14-digit build stamp
     * @param fingerprint {@code "dev"} for a dev run, otherwise 4 to 64 lowercase hex digits
     */
    public record Build(long stamp, String fingerprint) {
        public boolean dev() {
            return stamp == 0L;
        }

        @Override
        public String toString() {
            return stamp + "/" + fingerprint;
        }
    }

    /**
     * The build a channel identifier announces, or null when it is not a client build channel.
     * Any unexpected shape yields null rather than an error.
     */
    @Nullable
    public static Build parse(class_2960 channel) {
        // Only the ralrovio namespace combined with a path starting with PREFIX qualifies.
        if (!channel.method_12836().equals("ralrovio") || !channel.method_12832().startsWith(PREFIX)) {
            return null;
        }
        // Exactly two segments must follow the prefix; client_build/0/dev yields 0 and dev, so the
        // dev Build. Unlike read, this does not check the fingerprint's format or the stamp's
        // digit count.
        String[] parts = channel.method_12832().substring(PREFIX.length()).split("/");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new Build(Long.parseLong(parts[0]), parts[1]);
        } catch (NumberFormatException notABuild) {
            return null;
        }
    }

    private static Build read() {
        Build dev = new Build(0L, "dev");
        // The resource name is relative, so it is looked up in this class's package, and
        // try-with-resources closes the stream.
        try (InputStream in = ClientBuildPayload.class.getResourceAsStream("client_build.txt")) {
            if (in == null) {
                return dev;
            }
            // Expects the stamp and the fingerprint separated by one space, for example
            // 12345678901234 abcd; surrounding whitespace is stripped first.
            String[] parts = new String(in.readAllBytes(), StandardCharsets.UTF_8).strip().split(" ");
            if (parts.length != 2 || !parts[0].matches("\\d{14}") || !parts[1].matches("[0-9a-f]{4,64}")) {
                return dev;
            }
            return new Build(Long.parseLong(parts[0]), parts[1]);
        } catch (IOException unreadable) {
            return dev;
        }
    }
}
