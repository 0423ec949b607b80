/*
 * Sends the trainer hunts state: an enabled flag, a period, a remaining time in milliseconds and a
 * list of offers, each with condition lines and reward buttons. There is no constructor check, so
 * values go on the wire as given. CODEC pairs writeTrainerHunts with readTrainerHunts. Each nested
 * list has its own per-element writer and reader, and each reader must take fields in the same
 * order and with the same string limits as its writer.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerHuntsPayload(boolean enabled, long period, long remainingMillis, List<Offer> offers)
        implements class_8710 {
    public static final class_8710.class_9154<TrainerHuntsPayload> ID = new class_8710.class_9154(
            RalrovioCommon.getIdentifier("trainer_hunts"));
    public static final class_9139<class_9129, TrainerHuntsPayload> CODEC =
            class_9139.method_56438(TrainerHuntsPayload::writeTrainerHunts, TrainerHuntsPayload::readTrainerHunts);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static TrainerHuntsPayload readTrainerHunts(class_9129 buf) {
        // Arguments are evaluated left to right, so the boolean and the two longs are read in
        // write's order: enabled, then period, then remainingMillis, and the offer list last.
        return new TrainerHuntsPayload(buf.readBoolean(), buf.readLong(), buf.readLong(),
                buf.method_34066(TrainerHuntsPayload::readOffer));
    }

    private static Offer readOffer(class_2540 buf) {
        // Ten fields in writeOffer's order. claimed is a string capped at 16 characters, not a
        // flag, and the two nested lists come last.
        return new Offer(
                buf.method_10800(16),
                buf.method_10800(16),
                buf.method_10816(),
                buf.method_10816(),
                buf.method_10800(16),
                buf.method_10816(),
                buf.method_10816(),
                buf.method_10816(),
                buf.method_34066(TrainerHuntsPayload::readCondition),
                buf.method_34066(TrainerHuntsPayload::readRewardButton));
    }

    private static RewardButton readRewardButton(class_2540 buf) {
        // The text is decoded with the same codec writeRewardButton encodes it with, and it comes
        // before the string and integer fields.
        return new RewardButton(
                class_8824.field_49668.decode(buf),
                buf.method_10800(16),
                buf.method_10800(256),
                buf.method_10816(),
                buf.method_10816(),
                buf.method_10816(),
                buf.method_10816());
    }

    private static String readCondition(class_2540 buf) {
        // Condition lines allow up to 1024 characters, matching writeCondition.
        return buf.method_10800(1024);
    }

    private static void writeTrainerHunts(TrainerHuntsPayload payload, class_9129 buf) {
        buf.method_52964(payload.enabled());
        buf.method_52974(payload.period());
        buf.method_52974(payload.remainingMillis());
        // Each offer is written by writeOffer, which readOffer must mirror.
        buf.method_34062(payload.offers(), TrainerHuntsPayload::writeOffer);
    }

    private static void writeOffer(class_2540 buf, Offer offer) {
        buf.method_10788(offer.difficulty(), 16);
        buf.method_10788(offer.action(), 16);
        buf.method_10804(offer.target());
        buf.method_10804(offer.progress());
        buf.method_10788(offer.claimed(), 16);
        buf.method_10804(offer.tokens());
        buf.method_10804(offer.money());
        buf.method_10804(offer.experience());
        buf.method_34062(offer.conditions(), TrainerHuntsPayload::writeCondition);
        buf.method_34062(offer.rewardButtons(), TrainerHuntsPayload::writeRewardButton);
    }

    private static void writeRewardButton(class_2540 buf, RewardButton button) {
        class_8824.field_49668.encode(buf, button.text());
        buf.method_10788(button.iconType(), 16);
        // The icon string has a 256-character limit, larger than the 16 used for iconType.
        buf.method_10788(button.icon(), 256);
        buf.method_10804(button.iconSize());
        buf.method_10804(button.textureWidth());
        buf.method_10804(button.textureHeight());
        buf.method_10804(button.customModelData());
    }

    private static void writeCondition(class_2540 buf, String line) {
        buf.method_10788(line, 1024);
    }

    public record Offer(
            String difficulty,
            String action,
            int target,
            int progress,
            String claimed,
            int tokens,
            int money,
            int experience,
            List<String> conditions,
            List<RewardButton> rewardButtons) {
    }

    public record RewardButton(
            class_2561 text,
            String iconType,
            String icon,
            int iconSize,
            int textureWidth,
            int textureHeight,
            int customModelData) {
    }
}
