/*
 * Builds display stacks for rewards from a type and a format string. Pokemon types go through
 * Cobblemon's property parser into a Pokemon item, item types go through the item registry, and
 * the other reward kinds map to fixed icon items. Failures give the empty stack rather than an
 * exception, and custom model data is applied only to non-empty results.
 */
package fr.ralrovio.mod.common.reward;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.item.PokemonItem;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

/**
 * Projects configured rewards into ordinary, non-executing item stacks.
 */
public final class VisualRewardStacks {
    private VisualRewardStacks() {}

    /**
     * A null type throws NullPointerException from the string switch. Any type not listed yields
     * the empty stack.
     */
    public static class_1799 create(String type, String stackFormat, Integer customModelData) {
        class_1799 stack = switch (type) {
            case "pokemon" -> createPokemon(stackFormat);
            case "itemstack", "item" -> {
                class_2960 id = class_2960.method_12829(stackFormat == null ? "" : stackFormat);
                // An id that cannot be parsed or is not registered falls back to
                // class_1802.field_8077. An id that resolves to class_1802.field_8162 yields the
                // empty stack.
                class_1792 item = id != null && class_7923.field_41178.method_10250(id)
                        ? class_7923.field_41178.method_10223(id)
                        : class_1802.field_8077;
                yield item == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(item);
            }
            case "experience" -> new class_1799(class_1802.field_8287);
            case "skill_points" -> new class_1799(class_1802.field_8598);
            case "command" -> new class_1799(class_1802.field_8866);
            case "recipe" -> new class_1799(class_1802.field_8361);
            default -> class_1799.field_8037;
        };
        // Returning here keeps components off the empty stack.
        if (stack.method_7960()) return class_1799.field_8037;
        applyCustomModelData(stack, customModelData);
        return stack;
    }

    /**
     * Prefers the Pokemon description and uses the item id only when that yields nothing. Unlike
     * create, an unknown item id gives the empty stack, not a fallback item. A customModelData of
     * 0 or below is passed as null, so no component is written.
     */
    public static class_1799 createConfigured(String item, int customModelData, String pokemon) {
        class_1799 stack = createPokemon(pokemon);
        if (stack.method_7960()) {
            class_2960 id = class_2960.method_12829(item == null ? "" : item.trim());
            if (id != null && class_7923.field_41178.method_10250(id)) {
                class_1792 value = class_7923.field_41178.method_10223(id);
                if (value != class_1802.field_8162) stack = new class_1799(value);
            }
        }
        if (!stack.method_7960()) applyCustomModelData(stack, customModelData > 0 ? customModelData : null);
        return stack;
    }

    private static class_1799 createPokemon(String stackFormat) {
        if (stackFormat == null || stackFormat.isBlank()) return class_1799.field_8037;
        try {
            var properties = PokemonProperties.Companion.parse(stackFormat);
            if (!properties.hasSpecies()) return class_1799.field_8037;
            class_1799 stack = PokemonItem.from(properties, 1);
            // Guards against PokemonItem.from returning a stack of some other item.
            return stack.method_7909() instanceof PokemonItem ? stack : class_1799.field_8037;
        } catch (RuntimeException | LinkageError ignored) {
            return class_1799.field_8037;
        }
    }

    private static void applyCustomModelData(class_1799 stack, Integer customModelData) {
        // Only positive values write the class_9334.field_49637 component. A null stack, an empty
        // stack, a null value, zero or a negative value leaves everything untouched.
        if (stack != null && !stack.method_7960() && customModelData != null && customModelData > 0) {
            stack.method_57379(class_9334.field_49637, new class_9280(customModelData));
        }
    }
}
