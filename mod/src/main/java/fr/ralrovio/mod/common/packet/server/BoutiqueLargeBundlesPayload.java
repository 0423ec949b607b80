/*
 * An empty payload whose channel only has to exist: the client registers a receiver that does
 * nothing, so the channel is announced to the server, which can tell that this client shows the
 * boutique's large bundles. The record carries no data, and its codec wraps one empty instance.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BoutiqueLargeBundlesPayload() implements class_8710 {
    public static final class_8710.class_9154<BoutiqueLargeBundlesPayload> ID =
            new class_8710.class_9154<>(RalrovioCommon.getIdentifier("boutique_large_bundles"));
    public static final class_9139<class_9129, BoutiqueLargeBundlesPayload> CODEC =
            class_9139.method_56431(new BoutiqueLargeBundlesPayload());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
