/*
 * Builds armor forge menu data: recipe entries, each with requirements, possible results and
 * effects, plus a list of configurable sounds. The encoder writes the entries through writeEntry,
 * then the sounds. Decoding goes through readCompatiblePayload, which tries the layout with
 * optional purchase data; if that throws or leaves bytes unread, it rewinds and reads the layout
 * without purchases. Every nested record normalises its fields in its compact constructor,
 * replacing nulls with empty strings, FALLBACK_ITEM or empty lists and clamping counts. Values
 * built locally therefore obey the same ranges as decoded ones.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ArmorForgePayload(List<Entry> entries, List<Sound> sounds) implements class_8710 {
    /**
     * This item id is substituted for any null item id in Entry, Requirement and ResultOption.
     */
    private static final class_2960 FALLBACK_ITEM = class_2960.method_60655("minecraft", "barrier");
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("armor_forge");
    public static final class_8710.class_9154<ArmorForgePayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, ArmorForgePayload> CODEC = class_9139.method_56438(
            (value, buf) -> {
                // Entries are written before sounds, and readPayload reads them in that same
                // order.
                buf.method_10804(value.entries.size());
                for (Entry entry : value.entries) {
                    writeEntry(buf, entry);
                }
                buf.method_10804(value.sounds.size());
                for (Sound sound : value.sounds) {
                    buf.method_10814(sound.key());
                    buf.method_52964(sound.enabled());
                    buf.method_10814(sound.sound());
                    buf.method_52941(sound.volume());
                    buf.method_52941(sound.pitch());
                }
            },
            ArmorForgePayload::readCompatiblePayload
    );

    public ArmorForgePayload {
        entries = List.copyOf(entries == null ? List.of() : entries);
        sounds = List.copyOf(sounds == null ? List.of() : sounds);
    }

    /**
     * Builds a menu without sounds; the sound list becomes empty.
     */
    public ArmorForgePayload(List<Entry> entries) {
        this(entries, List.of());
    }

    /**
     * Field order here must match readEntry exactly. Each list is preceded by its size. Each
     * requirement writes a boolean presence flag before its optional purchase block, so a
     * requirement without a purchase costs only that flag.
     */
    private static void writeEntry(class_9129 buf, Entry entry) {
        buf.method_10814(entry.id);
        buf.method_10814(entry.category);
        buf.method_10814(entry.displayName);
        buf.method_10814(entry.description);
        buf.method_10812(entry.resultItemId);
        buf.method_10804(entry.resultCount);
        buf.method_52964(entry.skillUnlocked);
        buf.method_52964(entry.craftable);
        buf.method_10814(entry.requiredSkill);
        buf.method_10814(entry.requiredSkillDisplayName);
        buf.method_10804(entry.requiredSkillLevel);
        buf.method_10804(entry.requirements.size());
        for (Requirement requirement : entry.requirements) {
            buf.method_10812(requirement.itemId);
            buf.method_10804(requirement.requiredCount);
            buf.method_10804(requirement.ownedCount);
            buf.method_52964(requirement.purchase != null);
            if (requirement.purchase != null) {
                buf.method_10804(requirement.purchase.count);
                buf.method_52974(requirement.purchase.price);
                buf.method_10814(requirement.purchase.currency);
                buf.method_10814(requirement.purchase.priceText);
                buf.method_52974(requirement.purchase.offerId);
            }
        }
        buf.method_10804(entry.results.size());
        for (ResultOption result : entry.results) {
            buf.method_10812(result.itemId);
            buf.method_10804(result.count);
            buf.method_52940(result.chancePercent);
        }
        buf.method_10804(entry.effects.size());
        for (Effect effect : entry.effects) {
            buf.method_10814(effect.translationKey);
            buf.method_52940(effect.minPercent);
            buf.method_52940(effect.maxPercent);
        }
    }

    // Tries the current layout first, then falls back to the older one without purchase data.
    private static ArmorForgePayload readCompatiblePayload(class_9129 buf) {
        // Saves the start position so that the legacy attempt can reread the same bytes from the
        // beginning.
        int readerIndex = buf.readerIndex();
        try {
            ArmorForgePayload payload = readPayload(buf, true);
            // A current-layout read over legacy bytes reads fields out of alignment and may finish
            // without throwing. Requiring the buffer to be fully consumed turns such a misread
            // into a retry.
            if (buf.isReadable()) {
                throw new IllegalStateException("Trailing data after current armor forge payload");
            }
            return payload;
        } catch (RuntimeException ignored) {
            buf.method_52988(readerIndex);
            ArmorForgePayload payload = readPayload(buf, false);
            if (buf.isReadable()) {
                throw new IllegalStateException("Trailing data after legacy armor forge payload");
            }
            return payload;
        }
    }

    /**
     * Both layouts use this method; includesPurchases only changes how readEntry reads each
     * requirement.
     */
    private static ArmorForgePayload readPayload(class_9129 buf, boolean includesPurchases) {
        int entryCount = buf.method_10816();
        List<Entry> entries = new ArrayList<>(entryCount);
        for (int i = 0; i < entryCount; i++) {
            entries.add(readEntry(buf, includesPurchases));
        }
        int soundCount = buf.method_10816();
        List<Sound> sounds = new ArrayList<>(soundCount);
        for (int i = 0; i < soundCount; i++) {
            sounds.add(new Sound(
                    buf.method_19772(),
                    buf.readBoolean(),
                    buf.method_19772(),
                    buf.readFloat(),
                    buf.readFloat()
            ));
        }
        return new ArmorForgePayload(entries, sounds);
    }

    private static Entry readEntry(class_9129 buf, boolean includesPurchases) {
        String id = buf.method_19772();
        String category = buf.method_19772();
        String displayName = buf.method_19772();
        String description = buf.method_19772();
        class_2960 resultItemId = buf.method_10810();
        int resultCount = buf.method_10816();
        boolean skillUnlocked = buf.readBoolean();
        boolean craftable = buf.readBoolean();
        String requiredSkill = buf.method_19772();
        String requiredSkillDisplayName = buf.method_19772();
        int requiredSkillLevel = buf.method_10816();
        int requirementCount = buf.method_10816();
        List<Requirement> requirements = new ArrayList<>(requirementCount);
        for (int i = 0; i < requirementCount; i++) {
            class_2960 itemId = buf.method_10810();
            int requiredCount = buf.method_10816();
            int ownedCount = buf.method_10816();
            // When includesPurchases is false, the && short-circuits: no flag is read and purchase
            // stays null. When true, the flag is read first, and the five purchase fields follow
            // only if it is set, matching writeEntry's order.
            Purchase purchase = includesPurchases && buf.readBoolean()
                    ? new Purchase(buf.method_10816(), buf.readLong(), buf.method_19772(), buf.method_19772(), buf.readLong())
                    : null;
            requirements.add(new Requirement(itemId, requiredCount, ownedCount, purchase));
        }
        int resultOptionCount = buf.method_10816();
        List<ResultOption> results = new ArrayList<>(resultOptionCount);
        for (int i = 0; i < resultOptionCount; i++) {
            results.add(new ResultOption(buf.method_10810(), buf.method_10816(), buf.readDouble()));
        }
        int effectCount = buf.method_10816();
        List<Effect> effects = new ArrayList<>(effectCount);
        for (int i = 0; i < effectCount; i++) {
            effects.add(new Effect(buf.method_19772(), buf.readDouble(), buf.readDouble()));
        }
        return new Entry(
                id,
                category,
                displayName,
                description,
                resultItemId,
                resultCount,
                skillUnlocked,
                craftable,
                requiredSkill,
                requiredSkillDisplayName,
                requiredSkillLevel,
                requirements,
                results,
                effects
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public record Entry(
            String id,
            String category,
            String displayName,
            String description,
            class_2960 resultItemId,
            int resultCount,
            boolean skillUnlocked,
            boolean craftable,
            String requiredSkill,
            String requiredSkillDisplayName,
            int requiredSkillLevel,
            List<Requirement> requirements,
            List<ResultOption> results,
            List<Effect> effects
    ) {
        /**
         * Strings are trimmed, except displayName, which keeps its whitespace but still becomes
         * empty when null. resultCount is clamped to 1..64, so 0 becomes 1 and 100 becomes 64.
         */
        public Entry {
            id = id == null ? "" : id.trim();
            category = category == null ? "" : category.trim();
            displayName = displayName == null ? "" : displayName;
            description = description == null ? "" : description.trim();
            resultItemId = resultItemId == null ? FALLBACK_ITEM : resultItemId;
            resultCount = Math.max(1, Math.min(64, resultCount));
            requiredSkill = requiredSkill == null ? "" : requiredSkill.trim();
            requiredSkillDisplayName = requiredSkillDisplayName == null ? "" : requiredSkillDisplayName.trim();
            requiredSkillLevel = Math.max(0, requiredSkillLevel);
            // List.copyOf makes each list unmodifiable and throws on null elements.
            requirements = List.copyOf(requirements == null ? List.of() : requirements);
            results = List.copyOf(results == null ? List.of() : results);
            effects = List.copyOf(effects == null ? List.of() : effects);
        }
    }

    public record Requirement(class_2960 itemId, int requiredCount, int ownedCount, Purchase purchase) {
        public Requirement {
            itemId = itemId == null ? FALLBACK_ITEM : itemId;
            // requiredCount is at least 1 and ownedCount at least 0; ownedCount is not capped at
            // requiredCount.
            requiredCount = Math.max(1, requiredCount);
            ownedCount = Math.max(0, ownedCount);
        }

        /**
         * Builds a requirement with no purchase, which writeEntry encodes as a single false flag.
         */
        public Requirement(class_2960 itemId, int requiredCount, int ownedCount) {
            this(itemId, requiredCount, ownedCount, null);
        }
    }

    public record Purchase(int count, long price, String currency, String priceText, long offerId) {
        public Purchase {
            // count is clamped to 1..64 and price to at least 0. offerId is kept as given.
            count = Math.max(1, Math.min(64, count));
            price = Math.max(0L, price);
            currency = currency == null ? "" : currency.trim();
            priceText = priceText == null ? "" : priceText.trim();
        }
    }

    public record ResultOption(class_2960 itemId, int count, double chancePercent) {
        public ResultOption {
            itemId = itemId == null ? FALLBACK_ITEM : itemId;
            count = Math.max(1, Math.min(64, count));
            // chancePercent only has a lower bound of 0, so values above 100 are kept. Nothing
            // here requires the options' chances to add up to any total.
            chancePercent = Math.max(0.0D, chancePercent);
        }
    }

    public record Effect(String translationKey, double minPercent, double maxPercent) {
        public Effect {
            translationKey = translationKey == null ? "" : translationKey;
            // Reversed bounds are swapped, so (30, 10) is stored as min 10 and max 30.
            double min = Math.min(minPercent, maxPercent);
            double max = Math.max(minPercent, maxPercent);
            minPercent = min;
            maxPercent = max;
        }
    }

    public record Sound(String key, boolean enabled, String sound, float volume, float pitch) {
        public Sound {
            key = key == null ? "" : key.trim();
            // A null or blank sound falls back to the button click sound id. Volume is clamped to
            // 0..4 and pitch to 0.01..4. The isFinite checks are needed because Math.min and
            // Math.max pass NaN through, so non-finite values are replaced by 1.0 instead.
            sound = sound == null || sound.isBlank() ? "minecraft:ui.button.click" : sound.trim();
            volume = Float.isFinite(volume) ? Math.max(0.0F, Math.min(4.0F, volume)) : 1.0F;
            pitch = Float.isFinite(pitch) ? Math.max(0.01F, Math.min(4.0F, pitch)) : 1.0F;
        }
    }
}
