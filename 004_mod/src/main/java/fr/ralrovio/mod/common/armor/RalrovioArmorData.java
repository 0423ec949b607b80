/*
 * Stores, reads and displays rolled armor data on an item stack. write puts a compound under the
 * RalrovioArmor key of the custom data component, holding the set id, the slot id and a list of
 * effect type ids with percents, and sets lore built from those effects. read parses that compound
 * back into a RolledArmor, which getEquippedBonus sums over a wearer's armor slots. refreshLore
 * uses it to rebuild the armor lines while keeping any lore lines that follow them. A Hidden flag
 * and an optional Skin id live in the same compound.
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
    private static final String ROOT_KEY = "RalrovioArmor";
    private static final String EFFECTS_KEY = "Effects";
    private static final String HIDDEN_KEY = "Hidden";
    private static final String SKIN_KEY = "Skin";

    private RalrovioArmorData() {
    }

    /**
     * Returns without change on a null or empty stack or a null set or slot; a null effects list
     * counts as empty, and null entries or entries without a type are left out of both the stored
     * list and the lore. The root compound is built new on each call, so a Hidden flag or Skin id
     * stored earlier is dropped.
     */
    public static void write(class_1799 stack, RalrovioArmorSet set, RalrovioArmorSlot slot, List<RolledEffect> effects) {
        if (stack == null || stack.method_7960() || set == null || slot == null) {
            return;
        }

        stack.method_57379(class_9334.field_49630, new class_9300(false));
        class_9279.method_57452(class_9334.field_49628, stack, nbt -> {
            class_2487 root = new class_2487();
            root.method_10582("Set", set.getId());
            root.method_10582("Slot", slot.getId());
            class_2499 list = new class_2499();
            for (RolledEffect effect : effects == null ? List.<RolledEffect>of() : effects) {
                if (effect == null || effect.type() == null) {
                    continue;
                }

                class_2487 effectNbt = new class_2487();
                effectNbt.method_10582("Type", effect.type().getId());
                effectNbt.method_10549("Percent", effect.percent());
                list.add(effectNbt);
            }
            root.method_10566(EFFECTS_KEY, list);
            nbt.method_10566(ROOT_KEY, root);
        });
        stack.method_57379(class_9334.field_49632, new class_9290(buildLore(effects)));
    }

    public static void refreshLore(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return;
        }

        // Does nothing when the stack does not read as rolled armor.
        read(stack).ifPresent(rolled -> {
            List<class_2561> armorLore = buildLore(rolled.effects(), rolled.skin());
            // The same lines without a skin line match what write produced, so lore set by write
            // is still recognised once a skin is stored.
            List<class_2561> previousArmorLore = buildLore(rolled.effects(), null);
            List<class_2561> existingLore = new ArrayList<>(stack.method_57825(class_9334.field_49632, class_9290.field_49340).comp_2400());
            // Example: two effects and a skin give four armor lines. If the stack holds write's
            // three lines plus one added line, the first check fails on the fourth line and the
            // second matches three lines. extraLoreStart is then 3, and the result is the four
            // armor lines followed by the added line.
            int extraLoreStart = startsWithEquivalentLore(existingLore, armorLore)
                    ? armorLore.size()
                    : startsWithEquivalentLore(existingLore, previousArmorLore) ? previousArmorLore.size() : 0;
            // Fallback for when only the first armor line matches, as when the stored effect lines
            // differ from the ones read: the first min(existing, armor) lines are taken as old
            // armor lines and dropped. With no match at all, every existing line is kept after the
            // new armor lines.
            if (extraLoreStart == 0
                    && !armorLore.isEmpty()
                    && !existingLore.isEmpty()
                    && isEquivalentText(existingLore.getFirst(), armorLore.getFirst())) {
                extraLoreStart = Math.min(existingLore.size(), armorLore.size());
            }

            List<class_2561> mergedLore = new ArrayList<>(armorLore);
            for (int i = extraLoreStart; i < existingLore.size(); i++) {
                mergedLore.add(existingLore.get(i));
            }
            stack.method_57379(class_9334.field_49632, new class_9290(mergedLore));
        });
    }

    /**
     * True only when each line of expectedPrefix matches the line at the same index under
     * isEquivalentText.
     */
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
     * Texts match when they are the same object, are equal by equals, or give the same plain
     * string, so texts that read the same but differ in style still match.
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
     * Returns empty for a null or empty stack, for missing custom data or a missing root key, or
     * when Set or Slot does not resolve. A skin that does not resolve still yields armor, with a
     * null skin.
     */
    public static Optional<RolledArmor> read(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return Optional.empty();
        }

        class_9279 component = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
        if (component.method_57458() || !component.method_57450(ROOT_KEY)) {
            return Optional.empty();
        }

        class_2487 root = component.method_57461().method_10562(ROOT_KEY);
        RalrovioArmorSet set = RalrovioArmorSet.byId(root.method_10558("Set"));
        RalrovioArmorSlot slot = RalrovioArmorSlot.byId(root.method_10558("Slot"));
        RalrovioArmorSkin skin = RalrovioArmorSkin.byId(root.method_10558(SKIN_KEY));
        if (set == null || slot == null) {
            return Optional.empty();
        }

        List<RolledEffect> effects = new ArrayList<>();
        class_2499 list = root.method_10554(EFFECTS_KEY, 10);
        // Older Eevee armor stored capture effects; they are remapped to experience effects
        boolean legacyEeveeEffects = set == RalrovioArmorSet.EEVEE
                && list.size() == 2
                && RalrovioArmorEffectType.byId(list.method_10602(0).method_10558("Type")) == RalrovioArmorEffectType.CAPTURE_HIDDEN_ABILITY
                && RalrovioArmorEffectType.byId(list.method_10602(1).method_10558("Type")) == RalrovioArmorEffectType.CAPTURE_IVS;
        // The remap applies only when the list has exactly two entries, capture hidden ability
        // first and capture IVs second. The first becomes trainer experience and the second
        // Minecraft experience, and both keep their stored percents. Entries whose type id does
        // not resolve are skipped.
        for (int i = 0; i < list.size(); i++) {
            class_2487 effectNbt = list.method_10602(i);
            RalrovioArmorEffectType type = RalrovioArmorEffectType.byId(effectNbt.method_10558("Type"));
            if (type != null) {
                if (legacyEeveeEffects) {
                    type = i == 0
                            ? RalrovioArmorEffectType.TRAINER_EXPERIENCE
                            : RalrovioArmorEffectType.MINECRAFT_EXPERIENCE;
                }
                effects.add(new RolledEffect(
                        type,
                        effectNbt.method_10574("Percent")
                ));
            }
        }

        // The stored list is not rewritten here; remapped types exist only in the returned value
        // until write runs again.
        return Optional.of(new RolledArmor(set, slot, effects, skin));
    }

    public static boolean isRolledArmor(class_1799 stack) {
        return read(stack).isPresent();
    }

    public static boolean hasSkin(class_1799 stack) {
        return getSkin(stack) != null;
    }

    /**
     * Needs only the root key, not a set and slot that resolve as read requires, so hasSkin can be
     * true for a stack that isRolledArmor rejects.
     */
    public static RalrovioArmorSkin getSkin(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return null;
        }

        class_9279 component = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
        if (component.method_57458() || !component.method_57450(ROOT_KEY)) {
            return null;
        }

        return RalrovioArmorSkin.byId(component.method_57461().method_10562(ROOT_KEY).method_10558(SKIN_KEY));
    }

    public static String getSkinId(class_1799 stack) {
        RalrovioArmorSkin skin = getSkin(stack);
        return skin == null ? null : skin.getId();
    }

    public static boolean isHidden(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }

        class_9279 component = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
        if (component.method_57458() || !component.method_57450(ROOT_KEY)) {
            return false;
        }

        return component.method_57461().method_10562(ROOT_KEY).method_10577(HIDDEN_KEY);
    }

    /**
     * Returns the new value. On a null or empty stack nothing is written, but true is still
     * returned because isHidden gave false.
     */
    public static boolean toggleHidden(class_1799 stack) {
        boolean hidden = !isHidden(stack);
        setHidden(stack, hidden);
        return hidden;
    }

    public static void setHidden(class_1799 stack, boolean hidden) {
        if (stack == null || stack.method_7960()) {
            return;
        }

        class_9279.method_57452(class_9334.field_49628, stack, nbt -> {
            // An existing root compound is reused so that Set, Slot, Effects and Skin survive.
            // Without one, a root holding only Hidden is created, which read rejects because it
            // lacks Set and Slot.
            class_2487 root = nbt.method_10573(ROOT_KEY, 10) ? nbt.method_10562(ROOT_KEY) : new class_2487();
            root.method_10556(HIDDEN_KEY, hidden);
            nbt.method_10566(ROOT_KEY, root);
        });
    }

    /**
     * Sums the percents of each matching effect across the slots in RalrovioArmorSlot order; for
     * example, a helmet with 5.0 and boots with 2.5 give 7.5. The slot stored on a stack is not
     * compared with the slot it is worn in, and a type listed twice counts twice.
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
     * The forged line always comes first, so the list is never empty. Each effect line reads dash,
     * verb, percent, space and effect name, and a skin line comes last when a skin is given.
     */
    public static List<class_2561> buildLore(List<RolledEffect> effects, RalrovioArmorSkin skin) {
        List<class_2561> lore = new ArrayList<>();
        lore.add(translatable("armor.ralrovio.lore.forged", class_124.field_1064));
        for (RolledEffect effect : effects == null ? List.<RolledEffect>of() : effects) {
            if (effect == null || effect.type() == null) {
                continue;
            }

            lore.add(empty()
                    .method_10852(literal("- ", class_124.field_1080))
                    .method_10852(translatable("armor.ralrovio.lore.effect.verb", class_124.field_1080))
                    .method_10852(formatPercentText(effect.percent(), class_124.field_1065))
                    .method_10852(literal(" ", class_124.field_1080))
                    .method_10852(translatable(effect.type().getTranslationKey(), class_124.field_1080)));
        }

        if (skin != null) {
            lore.add(empty()
                    .method_10852(literal("- ", class_124.field_1080))
                    .method_10852(translatable("armor.ralrovio.lore.skin", class_124.field_1080))
                    .method_10852(literal(" ", class_124.field_1080))
                    .method_10852(translatable(skin.getTranslationKey(), class_124.field_1076)));
        }
        return lore;
    }

    public static String formatPercent(double value) {
        // Values within 0.0001 of a whole number print without decimals, so 12.00004 gives "12";
        // other values print with two decimals, so 12.5 gives "12.50". Locale.US keeps a dot as
        // the decimal separator.
        if (Math.abs(value - Math.rint(value)) < 0.0001D) {
            return String.format(Locale.US, "%.0f", value);
        }
        return String.format(Locale.US, "%.2f", value);
    }

    public static class_2561 formatPercentText(double value, class_124 color) {
        return empty()
                .method_10852(literal(formatPercent(value), color))
                .method_10852(literal("%", color));
    }

    /**
     * Every helper applies the same style flag set to false, including this empty parent that the
     * other parts are appended to.
     */
    private static class_5250 empty() {
        return class_2561.method_43473().method_27694(style -> style.method_10978(false));
    }

    private static class_5250 literal(String value, class_124 color) {
        return class_2561.method_43470(value).method_27692(color).method_27694(style -> style.method_10978(false));
    }

    private static class_5250 translatable(String key, class_124 color) {
        return class_2561.method_43471(key).method_27692(color).method_27694(style -> style.method_10978(false));
    }

    public record RolledEffect(RalrovioArmorEffectType type, double percent) {
    }

    public record RolledArmor(RalrovioArmorSet set, RalrovioArmorSlot slot, List<RolledEffect> effects, RalrovioArmorSkin skin) {
    }
}
