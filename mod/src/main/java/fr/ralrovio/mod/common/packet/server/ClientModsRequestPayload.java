/*
 * Carries no fields: its codec is built from one instance, and ID names the client_mods_request
 * channel.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Empty request asking the client to report its mods.
 */
public record ClientModsRequestPayload() implements class_8710 {

    public static final class_8710.class_9154<ClientModsRequestPayload> ID =
            new class_8710.class_9154<>(RalrovioCommon.getIdentifier("client_mods_request"));
    public static final class_9139<class_2540, ClientModsRequestPayload> CODEC =
            class_9139.method_56431(new ClientModsRequestPayload());

    /**
     * Wait length in seconds, exposed as a public constant.
     */
    public static final int CLIENT_WAIT_SECONDS = 20;

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
