/*
 * Converts between a plushie's appearance (species id, aspect strings, size multiplier) and the
 * form stored on an item stack. fromPokemon captures a live Pokemon, and createStack builds a
 * fresh plushie item that carries the data and a display name. fromStack and fromNbt read back
 * what applyToStack and toNbt wrote. The compact constructor normalizes every instance, so all
 * these paths share the same size clamping and an unmodifiable aspect set. Whenever stored data is
 * absent or the species id cannot be parsed, the Pikachu DEFAULT is used instead.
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
    public static final float DEFAULT_SIZE = 1.0F;
    public static final float MIN_SIZE = 0.1F;
    public static final float MAX_SIZE = 16.0F;
    public static final PokemonPlushieData DEFAULT = new PokemonPlushieData(
            class_2960.method_60655("cobblemon", "pikachu"),
            Set.of()
    );

    /**
     * Copies aspects into an unmodifiable set; Set.copyOf throws on a null set or a null element.
     * A non-finite or non-positive size falls back to 1.0, and any other size is clamped to [0.1,
     * 16]: 0.05 becomes 0.1, 20 becomes 16, and NaN becomes 1.0.
     */
    public PokemonPlushieData {
        aspects = Set.copyOf(aspects);
        sizeMultiplier = Float.isFinite(sizeMultiplier) && sizeMultiplier > 0.0F
                ? Math.max(MIN_SIZE, Math.min(MAX_SIZE, sizeMultiplier))
                : DEFAULT_SIZE;
    }

    public PokemonPlushieData(class_2960 species, Set<String> aspects) {
        this(species, aspects, DEFAULT_SIZE);
    }

    public static PokemonPlushieData fromPokemon(Pokemon pokemon) {
        return fromPokemon(pokemon, DEFAULT_SIZE);
    }

    public static PokemonPlushieData fromPokemon(Pokemon pokemon, float sizeMultiplier) {
        return new PokemonPlushieData(
                pokemon.getSpecies().getResourceIdentifier(),
                pokemon.getAspects(),
                sizeMultiplier
        );
    }

    public static PokemonPlushieData fromStack(class_1799 stack) {
        class_9279 data = stack.method_57824(class_9334.field_49611);
        // The compound under the Pokemon key is the one applyToStack nests there. A stack without
        // the component yields DEFAULT.
        return data == null ? DEFAULT : fromNbt(data.method_57461().method_10562(NBT_KEY));
    }

    public static PokemonPlushieData fromNbt(class_2487 tag) {
        class_2960 species = class_2960.method_12829(tag.method_10558("Species"));
        // A species id that cannot be parsed, or whose method_12832 text is empty, yields DEFAULT
        // instead of an error, so a damaged stack still reads as a plushie.
        if (species == null || species.method_12832().isEmpty()) return DEFAULT;

        Set<String> aspects = new HashSet<>();
        class_2499 aspectTags = tag.method_10554("Aspects", 8);
        for (int i = 0; i < aspectTags.size(); i++) aspects.add(aspectTags.method_10608(i));
        // A missing size key reads back as 1.0, which matches toNbt omitting the key at the
        // default size.
        float sizeMultiplier = tag.method_10573("SizeMultiplier", 99)
                ? tag.method_10583("SizeMultiplier")
                : DEFAULT_SIZE;
        return new PokemonPlushieData(species, aspects, sizeMultiplier);
    }

    public class_2487 toNbt() {
        class_2487 tag = new class_2487();
        tag.method_10582("Species", species.toString());
        class_2499 aspectTags = new class_2499();
        // Sorting gives a stable list order, so the same aspect set always produces identical NBT.
        aspects.stream().sorted().forEach(aspect -> aspectTags.add(class_2519.method_23256(aspect)));
        tag.method_10566("Aspects", aspectTags);
        if (sizeMultiplier != DEFAULT_SIZE) tag.method_10548("SizeMultiplier", sizeMultiplier);
        return tag;
    }

    public class_1799 createStack() {
        class_1799 stack = new class_1799(RalrovioBlocks.POKEMON_PLUSHIE);
        applyToStack(stack);
        return stack;
    }

    public void applyToStack(class_1799 stack) {
        class_2487 plushieTag = new class_2487();
        plushieTag.method_10566(NBT_KEY, toNbt());
        // Wraps toNbt under the Pokemon key, which is where fromStack looks for it.
        class_1747.method_57338(stack, RalrovioBlockEntities.POKEMON_PLUSHIE, plushieTag);
        Species displaySpecies = PokemonSpecies.getByIdentifier(species);
        // A species missing from Cobblemon's registry shows its raw id as literal text instead of
        // a translated name.
        class_2561 displayName = displaySpecies == null
                ? class_2561.method_43470(species.toString())
                : displaySpecies.getTranslatedName();
        // Unscaled plushies use the plain named key. Scaled ones also pass the multiplier as text,
        // so 2.5 becomes "2.5".
        stack.method_57379(
                class_9334.field_50239,
                sizeMultiplier == DEFAULT_SIZE
                        ? class_2561.method_43469("block.ralrovio.pokemon_plushie.named", displayName)
                        : class_2561.method_43469(
                                "block.ralrovio.pokemon_plushie.named_scaled",
                                displayName,
                                Float.toString(sizeMultiplier))
        );
    }
}
