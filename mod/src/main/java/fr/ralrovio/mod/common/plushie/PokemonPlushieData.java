/*
 * Holds a plushie's species id, its aspect set and its size multiplier, and converts it to and
 * from a live Pokémon, an NBT compound and an item stack. Values come in through fromPokemon or
 * through fromStack and fromNbt. Every path goes through the compact constructor, which copies the
 * aspects and clamps the size. toNbt is the inverse of fromNbt, and applyToStack nests that
 * compound under NBT_KEY in the stack's block-entity data before giving the stack a custom name. A
 * missing component or an unusable species falls back to DEFAULT.
 */
package fr.ralrovio.mod.common.plushie;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import fr.ralrovio.mod.common.RalrovioBlockEntities;
import fr.ralrovio.mod.common.RalrovioBlocks;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public record PokemonPlushieData(class_2960 species, Set<String> aspects, float sizeMultiplier) {
    public static final String NBT_KEY = "Pokemon";
    public static final float DEFAULT_SIZE = 1f;
    public static final float MIN_SIZE = 0.1f;
    public static final float MAX_SIZE = 16.0f;
    public static final PokemonPlushieData DEFAULT = new PokemonPlushieData(class_2960.method_60655("cobblemon", "pikachu"), Set.of());

    public PokemonPlushieData {
        // Set.copyOf makes an immutable copy and drops duplicates. A null set or a null element
        // throws NullPointerException.
        aspects = Set.copyOf(aspects);
        // NaN, infinities, zero and negative sizes become 1. Any other size is clamped to the
        // range 0.1 to 16, so 20 becomes 16 and 0.05 becomes 0.1.
        sizeMultiplier = Float.isFinite(sizeMultiplier) && sizeMultiplier > 0f
                ? Math.max(MIN_SIZE, Math.min(MAX_SIZE, sizeMultiplier))
                : DEFAULT_SIZE;
    }

    /** Creates a plushie with the default size. */
    public PokemonPlushieData(class_2960 species, Set<String> aspects) {
        this(species, aspects, DEFAULT_SIZE);
    }

    /**
     * True only for sizes strictly above 1. The smallest clamped size, 0.1, returns false.
     */
    public boolean reachesBeyondBlock() {
        return sizeMultiplier > DEFAULT_SIZE;
    }

    public static PokemonPlushieData fromPokemon(Pokemon pokemon) {
        return fromPokemon(pokemon, DEFAULT_SIZE);
    }

    public static PokemonPlushieData fromPokemon(Pokemon pokemon, float sizeMultiplier) {
        // The size goes through the same constructor, so an out-of-range value passed here is
        // clamped rather than rejected.
        return new PokemonPlushieData(pokemon.getSpecies().getResourceIdentifier(), pokemon.getAspects(), sizeMultiplier);
    }

    public static PokemonPlushieData fromStack(class_1799 stack) {
        class_9279 component = stack.method_57824(class_9334.field_49611);
        // A stack that carries no class_9279 component is read as DEFAULT, a default-size Pikachu
        // with no aspects.
        if (component == null) return DEFAULT;
        return fromNbt(component.method_57461().method_10562(NBT_KEY));
    }

    public static PokemonPlushieData fromNbt(class_2487 nbt) {
        class_2960 species = class_2960.method_12829(nbt.method_10558("Species"));
        // An id that cannot be parsed comes back as null. An empty path is also treated as
        // missing, so both cases yield DEFAULT rather than a plushie with no species.
        if (species == null || species.method_12832().isEmpty()) return DEFAULT;

        Set<String> aspects = new HashSet<>();
        // 8 = string tag type
        class_2499 aspectList = nbt.method_10554("Aspects", 8);
        // A missing or mistyped "Aspects" entry reads as an empty list, which gives an empty
        // aspect set.
        for (int index = 0; index < aspectList.size(); index++) {
            aspects.add(aspectList.method_10608(index));
        }
        // 99 = any numeric tag type
        float sizeMultiplier = nbt.method_10573("SizeMultiplier", 99)
                ? nbt.method_10583("SizeMultiplier")
                : DEFAULT_SIZE;
        // A stored size that is out of range or not finite is normalized again here, exactly as it
        // would be for fresh data.
        return new PokemonPlushieData(species, aspects, sizeMultiplier);
    }

    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("Species", species.toString());
        class_2499 aspectList = new class_2499();
        // The aspects are sorted so the same data always produces identical NBT, whatever the
        // set's iteration order.
        aspects.stream().sorted().forEach(aspect -> aspectList.add(class_2519.method_23256(aspect)));
        nbt.method_10566("Aspects", aspectList);
        // The size tag is only written when it differs from the default.
        if (sizeMultiplier != DEFAULT_SIZE) nbt.method_10548("SizeMultiplier", sizeMultiplier);
        return nbt;
    }

    public class_1799 createStack() {
        class_1799 stack = new class_1799(RalrovioBlocks.POKEMON_PLUSHIE);
        applyToStack(stack);
        return stack;
    }

    public void applyToStack(class_1799 stack) {
        class_2487 custom = new class_2487();
        custom.method_10566(NBT_KEY, toNbt());
        // The compound is nested under NBT_KEY, the same key fromStack reads back, so the data
        // survives a round trip.
        class_1747.method_57338(stack, RalrovioBlockEntities.POKEMON_PLUSHIE, custom);

        Species resolvedSpecies = PokemonSpecies.getByIdentifier(species);
        // If the species id no longer resolves, the raw id text is used as a literal name instead
        // of failing.
        class_2561 name = resolvedSpecies == null ? class_2561.method_43470(species.toString()) : resolvedSpecies.getTranslatedName();
        // The name uses the scaled variant only when the size is not 1. Float.toString formats the
        // number, so a size of 2.5 shows as "2.5".
        stack.method_57379(class_9334.field_50239, sizeMultiplier == DEFAULT_SIZE
                ? class_2561.method_43469("block.ralrovio.pokemon_plushie.named", name)
                : class_2561.method_43469("block.ralrovio.pokemon_plushie.named_scaled", name, Float.toString(sizeMultiplier)));
    }
}
