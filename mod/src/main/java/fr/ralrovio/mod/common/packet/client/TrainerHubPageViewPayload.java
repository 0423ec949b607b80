/*
 * Reports to the server which hub page the client is viewing, with an optional feature id and a
 * flag for whether the page changed. Both strings are normalized on construction, on the sending
 * side and again after decoding. The codec writes the two strings and then the boolean, in
 * declaration order.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.Locale;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerHubPageViewPayload(String page, String featureId, boolean pageChanged)
        implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_hub_page_view");
    public static final class_8710.class_9154<TrainerHubPageViewPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, TrainerHubPageViewPayload> CODEC =
            class_9139.method_56438(
                    (value, buf) -> {
                        buf.method_10814(value.page);
                        buf.method_10814(value.featureId);
                        buf.method_52964(value.pageChanged);
                    },
                    buf -> new TrainerHubPageViewPayload(buf.method_19772(), buf.method_19772(), buf.readBoolean()));

    /**
     * Shorthand for a plain page view: the feature id is left empty and pageChanged is set to
     * true.
     */
    public TrainerHubPageViewPayload(String page) {
        this(page, "", true);
    }

    /**
     * Trims and lowercases with Locale.ROOT, so " Quests " becomes "quests" whatever the default
     * locale is. Null becomes "", so the encoder's string writes always receive a value.
     */
    public TrainerHubPageViewPayload {
        page = page == null ? "" : page.trim().toLowerCase(Locale.ROOT);
        featureId = featureId == null ? "" : featureId.trim().toLowerCase(Locale.ROOT);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
