/*
 * Carries the name of a page to open. The CODEC sends it as one string, and decoding runs through
 * the compact constructor, so the default below also applies to received values.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerHubOpenPayload(String page) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_hub_open");
    public static final class_8710.class_9154<TrainerHubOpenPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, TrainerHubOpenPayload> CODEC = class_9139.method_56438(
        (TrainerHubOpenPayload payload, class_9129 buf) -> buf.method_10814(payload.page),
        (class_9129 buf) -> new TrainerHubOpenPayload(buf.method_19772())
    );

    public TrainerHubOpenPayload {
        // A null or blank page, such as "" or "  ", becomes "profile". Other values are kept
        // untrimmed, so " stats" keeps its leading space.
        page = page == null || page.isBlank() ? "profile" : page;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
