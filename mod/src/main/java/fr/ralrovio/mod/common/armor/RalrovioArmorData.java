/*
 * Stores rolled armor data on an item stack and reads it back. write puts the set, slot and rolled
 * effects in a "RalrovioArmor" compound inside the stack's custom data and replaces the lore
 * with lines from buildLore. read parses that compound into a RolledArmor. The skin, hidden and
 * bonus helpers all inspect the same compound. refreshLore rebuilds the armor lore block from the
 * stored data and keeps any lore lines that follow it.
 */
package fr.ralrovio.mod.common.armor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9300;
import net.minecraft.class_9334;

public final class RalrovioArmorData {

    /**
     * Every reader returns empty, null or false when this compound is absent, so a stack without
     * it never counts as armor.
     */
    private static final String ROOT_KEY = "RalrovioArmor";
    private static final String EFFECTS_KEY = "Effects";
    private static final String HIDDEN_KEY = "Hidden";
    private static final String SKIN_KEY = "Skin";

    private RalrovioArmorData() {
    }

    /**
     * Does nothing on a null or empty stack or when the set or slot is missing. A null effects
     * list is treated as empty, and null or typeless entries are skipped in both the stored list
     * and the lore. The root compound is rebuilt from scratch, so any Skin or Hidden value stored
     * earlier is dropped.
     */
    public static void write(class_1799 stack, RalrovioArmorSet set, RalrovioArmorSlot slot, List<RolledEffect> effects) {
        if (stack == null || stack.method_7960() || set == null || slot == null) {
            return;
        }

        stack.method_57379(class_9334.field_49630, new class_9300(false));
        class_9279.method_57452(class_9334.field_49628, stack, customData -> {
            class_2487 root = new class_2487();
            root.method_10582("Set", set.getId());
            root.method_10582("Slot", slot.getId());

            class_2499 list = new class_2499();
            for (RolledEffect effect : effects == null ? List.<RolledEffect>of() : effects) {
                if (effect == null || effect.type() == null) {
                    continue;
                }
                class_2487 effectTag = new class_2487();
                effectTag.method_10582("Type", effect.type().getId());
                effectTag.method_10549("Percent", effect.percent());
                list.add(effectTag);
            }
            root.method_10566(EFFECTS_KEY, list);
            customData.method_10566(ROOT_KEY, root);
        });
        // This lore comes from the effects alone, with no skin line, and replaces whatever lore
        // the stack had.
        stack.method_57379(class_9334.field_49632, new class_9290(buildLore(effects)));
    }

    /**
     * Does nothing unless read succeeds. The current lore is compared against two candidate armor
     * blocks: the full one with the skin line, and the one without it that write produces. The
     * matching prefix is replaced by the fresh block, and every line after it is kept.
     */
    public static void refreshLore(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        read(stack).ifPresent(rolled -> {
            List<class_2561> armorLore = buildLore(rolled.effects(), rolled.skin());
            List<class_2561> previousArmorLore = buildLore(rolled.effects());
            class_9290 existingLore = stack.method_57825(class_9334.field_49632, class_9290.field_49340);
            List<class_2561> lines = new ArrayList<>(existingLore.comp_2400());
            int extraLoreStart = startsWithEquivalentLore(lines, armorLore)
                    ? armorLore.size()
                    : startsWithEquivalentLore(lines, previousArmorLore) ? previousArmorLore.size() : 0;
            // Fallback for when only the header line matches, such as after percentages changed.
            // The old block is assumed to span as many lines as the new one, capped at the current
            // lore length.
            if (extraLoreStart == 0 && !armorLore.isEmpty() && !lines.isEmpty() && isEquivalentText(lines.getFirst(), armorLore.getFirst())) {
                extraLoreStart = Math.min(lines.size(), armorLore.size());
            }

            // When nothing matched, extraLoreStart stays 0 and the whole old lore is appended
            // after the new armor lines.
            List<class_2561> mergedLore = new ArrayList<>(armorLore);
            for (int i = extraLoreStart; i < lines.size(); i++) {
                mergedLore.add(lines.get(i));
            }
            stack.method_57379(class_9334.field_49632, new class_9290(mergedLore));
        });
    }

    private static boolean startsWithEquivalentLore(List<class_2561> existingLore, List<class_2561> expectedPrefix) {
        if (existingLore == null || expectedPrefix == null || existingLore.size() < expectedPrefix.size()) {
            return false;
        }
        for (int i = 0; i < expectedPrefix.size(); i++) {
            if (!isEquivalentText(existingLore.get(i), expectedPrefix.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lines count as equal if they are the same object, equal objects, or have the same plain
     * string, so a style difference alone does not break a match.
     */
    private static boolean isEquivalentText(class_2561 first, class_2561 second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        return first.equals(second) || first.getString().equals(second.getString());
    }

    /**
     * Returns empty for a null or empty stack, a missing root compound, or an unknown set or slot
     * id. The skin stays null when absent or unknown. Effect entries whose type id is unknown are
     * silently dropped.
     */
    public static Optional<RolledArmor> read(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return Optional.empty();
        }
        class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
        if (customData.method_57458() || !customData.method_57450(ROOT_KEY)) {
            return Optional.empty();
        }

        class_2487 root = rootOf(customData);
        RalrovioArmorSet set = RalrovioArmorSet.byId(root.method_10558("Set"));
        RalrovioArmorSlot slot = RalrovioArmorSlot.byId(root.method_10558("Slot"));
        RalrovioArmorSkin skin = RalrovioArmorSkin.byId(root.method_10558(SKIN_KEY));
        if (set == null || slot == null) {
            return Optional.empty();
        }

        List<RolledEffect> effects = new ArrayList<>();
        // 10 is the compound tag type
        class_2499 list = root.method_10554(EFFECTS_KEY, 10);
        // Older Eevee pieces stored two capture effects; they are read back as experience effects
        boolean legacyEeveeEffects = set == RalrovioArmorSet.EEVEE
                && list.size() == 2
                && RalrovioArmorEffectType.byId(list.method_10602(0).method_10558("Type")) == RalrovioArmorEffectType.CAPTURE_HIDDEN_ABILITY
                && RalrovioArmorEffectType.byId(list.method_10602(1).method_10558("Type")) == RalrovioArmorEffectType.CAPTURE_IVS;
        // When the legacy Eevee pattern matched, position decides the replacement: entry 0 becomes
        // TRAINER_EXPERIENCE and entry 1 becomes MINECRAFT_EXPERIENCE, and the stored percents are
        // kept.
        for (int i = 0; i < list.size(); i++) {
            class_2487 effectTag = list.method_10602(i);
            RalrovioArmorEffectType type = RalrovioArmorEffectType.byId(effectTag.method_10558("Type"));
            if (type != null) {
                if (legacyEeveeEffects) {
                    type = i == 0 ? RalrovioArmorEffectType.TRAINER_EXPERIENCE : RalrovioArmorEffectType.MINECRAFT_EXPERIENCE;
                }
                effects.add(new RolledEffect(type, effectTag.method_10574("Percent")));
            }
        }
        return Optional.of(new RolledArmor(set, slot, effects, skin));
    }

    /**
     * Every caller reaches this only after the ROOT_KEY check just above it.
     */
    private static class_2487 rootOf(class_9279 customData) {
        return customData.method_57463().method_10562(ROOT_KEY);
    }

    /**
     * True only when read succeeds. A stack whose root holds just the Hidden flag from setHidden,
     * with no valid Set or Slot, is not rolled armor.
     */
    public static boolean isRolledArmor(class_1799 stack) {
        return read(stack).isPresent();
    }

    public static boolean hasSkin(class_1799 stack) {
        return getSkin(stack) != null;
    }

    /**
     * Reads only the Skin field, so unlike read it still returns a skin when the set or slot id is
     * invalid.
     */
    public static RalrovioArmorSkin getSkin(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return null;
        }
        class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
        if (customData.method_57458() || !customData.method_57450(ROOT_KEY)) {
            return null;
        }
        return RalrovioArmorSkin.byId(rootOf(customData).method_10558(SKIN_KEY));
    }

    public static String getSkinId(class_1799 stack) {
        RalrovioArmorSkin skin = getSkin(stack);
        return skin == null ? null : skin.getId();
    }

    public static boolean isHidden(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
        if (customData.method_57458() || !customData.method_57450(ROOT_KEY)) {
            return false;
        }
        return rootOf(customData).method_10577(HIDDEN_KEY);
    }

    /**
     * Returns the new state after flipping it.
     */
    public static boolean toggleHidden(class_1799 stack) {
        boolean hidden = !isHidden(stack);
        setHidden(stack, hidden);
        return hidden;
    }

    /**
     * Reuses the existing root when it is a compound (tag type 10) and otherwise creates one, so
     * it can add a root to a plain stack. Only the Hidden key changes.
     */
    public static void setHidden(class_1799 stack, boolean hidden) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        class_9279.method_57452(class_9334.field_49628, stack, nbt -> {
            class_2487 root = nbt.method_10573(ROOT_KEY, 10) ? nbt.method_10562(ROOT_KEY) : new class_2487();
            root.method_10556(HIDDEN_KEY, hidden);
            nbt.method_10566(ROOT_KEY, root);
        });
    }

    /**
     * Reads the stack in every RalrovioArmorSlot and sums the percents of effects matching the
     * type, with no cap. For example, pieces carrying 5 and 2.5 give 7.5. Null inputs or no rolled
     * armor give 0.
     */
    public static double getEquippedBonus(class_1309 entity, RalrovioArmorEffectType type) {
        if (entity == null || type == null) {
            return 0.0D;
        }
        double total = 0.0D;
        for (RalrovioArmorSlot slot : RalrovioArmorSlot.values()) {
            class_1799 stack = entity.method_6118(slot.getEquipmentSlot());
            Optional<RolledArmor> rolled = read(stack);
            if (rolled.isEmpty()) {
                continue;
            }
            for (RolledEffect effect : rolled.get().effects()) {
                if (effect.type() == type) {
                    total += effect.percent();
                }
            }
        }
        return total;
    }

    public static List<class_2561> buildLore(List<RolledEffect> effects) {
        return buildLore(effects, null);
    }

    /**
     * The forged header is always the first line, even with no effects. Each valid effect follows
     * as "- ", the verb, the percent and the type name. The skin line is added last, and only when
     * a skin is given.
     */
    public static List<class_2561> buildLore(List<RolledEffect> effects, RalrovioArmorSkin skin) {
        List<class_2561> lore = new ArrayList<>();
        lore.add(translatable("armor.ralrovio.lore.forged", class_124.field_1064));
        if (effects != null) {
            for (RolledEffect effect : effects) {
                if (effect == null || effect.type() == null) {
                    continue;
                }
                lore.add(empty().method_10852(literal("- ", class_124.field_1080))
                        .method_10852(translatable("armor.ralrovio.lore.effect.verb", class_124.field_1080))
                        .method_10852(formatPercentText(effect.percent(), class_124.field_1065))
                        .method_10852(literal(" ", class_124.field_1080))
                        .method_10852(translatable(effect.type().getTranslationKey(), class_124.field_1080)));
            }
        }
        if (skin != null) {
            lore.add(empty().method_10852(literal("- ", class_124.field_1080))
                    .method_10852(translatable("armor.ralrovio.lore.skin", class_124.field_1080))
                    .method_10852(literal(" ", class_124.field_1080))
                    .method_10852(translatable(skin.getTranslationKey(), class_124.field_1076)));
        }
        return lore;
    }

    /**
     * Values within 0.0001 of a whole number print with no decimals, and all others print with
     * two. For example, 5.00003 prints as "5" and 2.5 prints as "2.50". Locale.US keeps the
     * decimal point a dot.
     */
    public static String formatPercent(double value) {
        if (Math.abs(value - Math.rint(value)) < 0.0001D) {
            return String.format(Locale.US, "%.0f", value);
        }
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * The number and the "%" sign share the same formatting.
     */
    public static class_2561 formatPercentText(double value, class_124 formatting) {
        return empty().method_10852(literal(formatPercent(value), formatting)).method_10852(literal("%", formatting));
    }

    /**
     * All three text helpers apply the same style change, so every lore fragment ends up with a
     * consistent style.
     */
    private static class_5250 empty() {
        return class_2561.method_43473().method_27694(style -> style.method_10978(false));
    }

    private static class_5250 literal(String value, class_124 formatting) {
        return class_2561.method_43470(value).method_27692(formatting).method_27694(style -> style.method_10978(false));
    }

    private static class_5250 translatable(String key, class_124 formatting) {
        return class_2561.method_43471(key).method_27692(formatting).method_27694(style -> style.method_10978(false));
    }

    public record RolledEffect(RalrovioArmorEffectType type, double percent) {
    }

    /**
     * skin is null when none is stored or its id is unknown.
     */
    public record RolledArmor(RalrovioArmorSet set,
                              RalrovioArmorSlot slot,
                              List<RolledEffect> effects,
                              RalrovioArmorSkin skin) {
    }
}
