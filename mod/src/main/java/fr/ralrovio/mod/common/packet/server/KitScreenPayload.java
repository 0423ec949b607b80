/*
 * Carries the kit screen's state: a request id, a server time, the selected kit id and up to
 * MAX_KITS kits. Each kit has its rewards, and each reward its lore lines. CODEC pairs write with
 * read, which handle the same fields in the same nested order: kit fields, a reward count and the
 * rewards, and for each reward a lore count and the lines. Every record's compact constructor
 * trims and truncates strings through safe, clamps numbers and caps lists through bounded, and
 * read feeds decoded values back through those constructors. A list over its cap is truncated when
 * constructed but rejected with an exception when decoded.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record KitScreenPayload(
        long requestId,
        long serverTime,
        String selectedKitId,
        List<KitEntry> kits
) implements class_8710 {
    private static final int MAX_KITS = 128;
    private static final int MAX_REWARDS = 128;
    private static final int MAX_LORE_LINES = 128;

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("kit_screen");
    public static final class_8710.class_9154<KitScreenPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, KitScreenPayload> CODEC = class_9139.method_56438(
            KitScreenPayload::write,
            KitScreenPayload::read
    );

    /**
     * Negative ids and times become 0 and a null selected kit id becomes empty. A kit list longer
     * than MAX_KITS keeps only its first 128 kits.
     */
    public KitScreenPayload {
        requestId = Math.max(0L, requestId);
        serverTime = Math.max(0L, serverTime);
        selectedKitId = safe(selectedKitId, 96);
        kits = bounded(kits, MAX_KITS);
    }

    /**
     * The string caps passed here repeat the ones safe applies in the constructors, so constructed
     * values never exceed them. The caps in read must stay in step with these.
     */
    private static void write(final KitScreenPayload payload, final class_9129 buffer) {
        buffer.method_52974(payload.requestId);
        buffer.method_52974(payload.serverTime);
        buffer.method_10788(payload.selectedKitId, 96);
        buffer.method_10804(payload.kits.size());
        for (final KitEntry kit : payload.kits) {
            buffer.method_10788(kit.id, 96);
            buffer.method_10788(kit.name, 1024);
            buffer.method_10788(kit.badge, 1024);
            buffer.method_10788(kit.displayItem, 160);
            buffer.method_10804(kit.customModelData);
            buffer.method_10788(kit.pokemonProperties, 1024);
            buffer.method_52964(kit.unlocked);
            buffer.method_10788(kit.acquisitionType, 24);
            buffer.method_10788(kit.acquisitionCategory, 96);
            buffer.method_10788(kit.acquisitionTarget, 96);
            buffer.method_10788(kit.acquisitionLabel, 1024);
            buffer.method_52974(kit.uses);
            buffer.method_52974(kit.maxUses);
            buffer.method_52974(kit.cooldownSeconds);
            buffer.method_52974(kit.nextClaimAt);
            // Each nested list is preceded by its size, so read knows how many items follow.
            buffer.method_10804(kit.rewards.size());
            for (final RewardEntry reward : kit.rewards) {
                buffer.method_10788(reward.name, 1024);
                buffer.method_10812(reward.image);
                buffer.method_10788(reward.displayItem, 160);
                buffer.method_10804(reward.customModelData);
                buffer.method_10788(reward.pokemonProperties, 1024);
                buffer.method_10804(reward.quantity);
                buffer.method_10788(reward.chance, 160);
                buffer.method_52940(reward.weight);
                buffer.method_52964(reward.glint);
                buffer.method_10804(reward.lore.size());
                for (final String line : reward.lore) {
                    buffer.method_10788(line, 2048);
                }
            }
        }
    }

    /**
     * Reads fields in the exact order write emits them. A changed order or cap on either side
     * breaks the decoding of every later field.
     */
    private static KitScreenPayload read(final class_9129 buffer) {
        final long requestId = buffer.readLong();
        final long serverTime = buffer.readLong();
        final String selectedKitId = buffer.method_10800(96);
        // Each count is checked before it sizes an ArrayList, so a negative or oversized count
        // fails with IllegalArgumentException instead of allocating.
        final int kitCount = checkedCount(buffer.method_10816(), MAX_KITS);
        final List<KitEntry> kits = new ArrayList<>(kitCount);
        for (int kitIndex = 0; kitIndex < kitCount; kitIndex++) {
            final String id = buffer.method_10800(96);
            final String name = buffer.method_10800(1024);
            final String badge = buffer.method_10800(1024);
            final String displayItem = buffer.method_10800(160);
            final int customModelData = buffer.method_10816();
            final String pokemonProperties = buffer.method_10800(1024);
            final boolean unlocked = buffer.readBoolean();
            final String acquisitionType = buffer.method_10800(24);
            final String acquisitionCategory = buffer.method_10800(96);
            final String acquisitionTarget = buffer.method_10800(96);
            final String acquisitionLabel = buffer.method_10800(1024);
            final long uses = buffer.readLong();
            final long maxUses = buffer.readLong();
            final long cooldownSeconds = buffer.readLong();
            final long nextClaimAt = buffer.readLong();
            final int rewardCount = checkedCount(buffer.method_10816(), MAX_REWARDS);
            final List<RewardEntry> rewards = new ArrayList<>(rewardCount);
            for (int rewardIndex = 0; rewardIndex < rewardCount; rewardIndex++) {
                final String rewardName = buffer.method_10800(1024);
                final class_2960 image = buffer.method_10810();
                final String rewardItem = buffer.method_10800(160);
                final int rewardModelData = buffer.method_10816();
                final String rewardPokemon = buffer.method_10800(1024);
                final int quantity = buffer.method_10816();
                final String chance = buffer.method_10800(160);
                final double weight = buffer.readDouble();
                final boolean glint = buffer.readBoolean();
                final int loreCount = checkedCount(buffer.method_10816(), MAX_LORE_LINES);
                final List<String> lore = new ArrayList<>(loreCount);
                for (int line = 0; line < loreCount; line++) {
                    lore.add(buffer.method_10800(2048));
                }
                rewards.add(
                        new RewardEntry(
                                rewardName,
                                image,
                                rewardItem,
                                rewardModelData,
                                rewardPokemon,
                                quantity,
                                chance,
                                weight,
                                glint,
                                lore
                        )
                );
            }
            kits.add(
                    new KitEntry(
                            id,
                            name,
                            badge,
                            displayItem,
                            customModelData,
                            pokemonProperties,
                            unlocked,
                            acquisitionType,
                            acquisitionCategory,
                            acquisitionTarget,
                            acquisitionLabel,
                            uses,
                            maxUses,
                            cooldownSeconds,
                            nextClaimAt,
                            rewards
                    )
            );
        }
        // Decoded values go through the constructors, so they get the same trimming, clamping and
        // acquisition-type filtering as locally built payloads.
        return new KitScreenPayload(requestId, serverTime, selectedKitId, kits);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * The constructor normalizes every field. uses, maxUses, cooldownSeconds and nextClaimAt are
     * each only clamped at zero and are not checked against one another.
     */
    public record KitEntry(
            String id,
            String name,
            String badge,
            String displayItem,
            int customModelData,
            String pokemonProperties,
            boolean unlocked,
            String acquisitionType,
            String acquisitionCategory,
            String acquisitionTarget,
            String acquisitionLabel,
            long uses,
            long maxUses,
            long cooldownSeconds,
            long nextClaimAt,
            List<RewardEntry> rewards
    ) {
        public KitEntry {
            id = safe(id, 96);
            name = safe(name, 1024);
            badge = safe(badge, 1024);
            displayItem = safe(displayItem, 160);
            customModelData = Math.max(0, customModelData);
            pokemonProperties = safe(pokemonProperties, 1024);
            // Example: " ranks " trims to "ranks" and upper-cases to "RANKS", which is kept, while
            // "shop" matches no case and becomes empty.
            final String normalizedType = safe(acquisitionType, 24).toUpperCase(Locale.ROOT);
            // Only known acquisition types are kept; anything else becomes empty.
            acquisitionType = switch (normalizedType) {
                case "BOUTIQUE", "RANKS" -> safe(acquisitionType, 24).toUpperCase(Locale.ROOT);
                default -> "";
            };
            acquisitionCategory = safe(acquisitionCategory, 96);
            acquisitionTarget = safe(acquisitionTarget, 96);
            acquisitionLabel = safe(acquisitionLabel, 1024);
            uses = Math.max(0L, uses);
            maxUses = Math.max(0L, maxUses);
            cooldownSeconds = Math.max(0L, cooldownSeconds);
            nextClaimAt = Math.max(0L, nextClaimAt);
            // Rewards beyond MAX_REWARDS are dropped, and the list becomes an unmodifiable copy.
            rewards = bounded(rewards, MAX_REWARDS);
        }
    }

    public record RewardEntry(
            String name,
            class_2960 image,
            String displayItem,
            int customModelData,
            String pokemonProperties,
            int quantity,
            String chance,
            double weight,
            boolean glint,
            List<String> lore
    ) {
        public RewardEntry {
            name = safe(name, 1024);
            // A null image falls back to the mod's gift texture identifier, so write always has an
            // identifier to encode.
            image = image == null ? RalrovioCommon.getIdentifier("textures/item/gift.png") : image;
            displayItem = safe(displayItem, 160);
            customModelData = Math.max(0, customModelData);
            pokemonProperties = safe(pokemonProperties, 1024);
            // Clamps the quantity into 1 to 999999: 0 becomes 1 and 2,000,000 becomes 999,999.
            quantity = Math.max(1, Math.min(999_999, quantity));
            chance = safe(chance, 160);
            // NaN, infinite and negative weights all become 0, so the weight is always finite and
            // non-negative.
            weight = Double.isFinite(weight) ? Math.max(0.0D, weight) : 0.0D;
            // The list is capped at MAX_LORE_LINES first, and then each line is trimmed and cut to
            // 2048 characters, the same cap write uses per line.
            lore = bounded(lore, MAX_LORE_LINES).stream()
                    .map(line -> safe(line, 2048))
                    .toList();
        }
    }

    /**
     * Shared by all three nested counts in read, and returns the value unchanged when it lies
     * between 0 and maximum.
     */
    private static int checkedCount(final int value, final int maximum) {
        if (value < 0 || value > maximum) {
            throw new IllegalArgumentException("Invalid kit payload collection size: " + value);
        }
        return value;
    }

    /**
     * Trims before truncating, so the length check applies to the trimmed text. For example, "
     * abc  " with maximum 2 becomes "ab", and null becomes empty.
     */
    private static String safe(final String value, final int maximum) {
        final String normalized = value == null ? "" : value.trim();
        return normalized.length() <= maximum ? normalized : normalized.substring(0, maximum);
    }

    /**
     * Null or empty input gives an empty list. Otherwise the first maximum items go into an
     * unmodifiable copy, so 200 kits with maximum 128 keep items 0 to 127.
     */
    private static <T> List<T> bounded(final List<T> values, final int maximum) {
        if (values == null || values.isEmpty()) {
            return List.of();
        }
        return List.copyOf(values.subList(0, Math.min(maximum, values.size())));
    }
}
