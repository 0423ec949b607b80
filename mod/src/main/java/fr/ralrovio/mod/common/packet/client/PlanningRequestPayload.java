/*
 * Fieldless planning request. The record has no data, so the codec is built from the shared
 * INSTANCE, and only the ID returned by method_56479 marks what is asked.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlanningRequestPayload() implements class_8710 {
    public static final PlanningRequestPayload INSTANCE = new PlanningRequestPayload();
    public static final class_8710.class_9154<PlanningRequestPayload> ID = new class_8710.class_9154(RalrovioCommon.getIdentifier("planning_request"));
    public static final class_9139<class_9129, PlanningRequestPayload> CODEC = class_9139.method_56431(INSTANCE);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
