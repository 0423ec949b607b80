/*
 * Converts between Cobblemon drop tables and the mod's editable loot tables, and rolls drops from
 * an edited table. resolveDefaults builds a Pokemon from a property string and exports its form's
 * drops. fromCobblemon copies only item drops, clamping their ranges. roll rebuilds a Cobblemon
 * table from the configured entries and lets Cobblemon pick the drops.
 */
package fr.ralrovio.mod.common.spawnzone;

import com.cobblemon.mod.common.api.drop.DropEntry;
import com.cobblemon.mod.common.api.drop.DropTable;
import com.cobblemon.mod.common.api.drop.ItemDropEntry;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;

import kotlin.ranges.IntRange;

import net.minecraft.class_2960;

public final class SpawnZoneLootAdapter {
    private SpawnZoneLootAdapter() {
    }

    /**
     * Null input is parsed as an empty string. Throws IllegalArgumentException when the created
     * Pokemon, its species or its form is null.
     */
    public static SpawnZoneLootTable resolveDefaults(String fullProperties) {
        Pokemon pokemon = PokemonProperties.Companion.parse(fullProperties == null ? "" : fullProperties).create();
        if (pokemon == null || pokemon.getSpecies() == null || pokemon.getForm() == null) {
            throw new IllegalArgumentException("Unknown Pokemon");
        }
        return fromCobblemon(pokemon.getForm().getDrops());
    }

    public static SpawnZoneLootTable fromCobblemon(DropTable source) {
        SpawnZoneLootTable result = new SpawnZoneLootTable();
        // A null source becomes a table with 0 to 0 rolls and no entries.
        if (source == null) {
            result.setMinRolls(0);
            result.setMaxRolls(0);
            return result;
        }

        IntRange amount = source.getAmount();
        // A null amount means exactly one roll. The minimum is raised to 0 and the maximum to at
        // least the minimum, so an amount of 3..1 becomes 3..3.
        result.setMinRolls(Math.max(0, amount == null ? 1 : amount.getFirst()));
        result.setMaxRolls(Math.max(result.getMinRolls(), amount == null ? 1 : amount.getLast()));
        for (DropEntry raw : source.getEntries()) {
            // Only item entries that have an item id are copied; any other DropEntry type is left
            // out.
            if (raw instanceof ItemDropEntry itemDrop && itemDrop.getItem() != null) {
                SpawnZoneLootEntry entry = new SpawnZoneLootEntry();
                entry.setItem(itemDrop.getItem().toString());
                entry.setChance(itemDrop.getPercentage());
                IntRange quantity = itemDrop.getQuantityRange();
                // Without a range, the fixed quantity serves as both bounds.
                int min = quantity == null ? itemDrop.getQuantity() : quantity.getFirst();
                int max = quantity == null ? itemDrop.getQuantity() : quantity.getLast();
                entry.setMinQuantity(Math.max(0, min));
                entry.setMaxQuantity(Math.max(entry.getMinQuantity(), max));
                // At least one selection is always kept.
                entry.setMaxSelections(Math.max(1, itemDrop.getMaxSelectableTimes()));
                result.getEntries().add(entry);
            }
        }
        return result;
    }

    public static List<DropEntry> roll(SpawnZoneLootTable source, Pokemon pokemon) {
        SpawnZoneLootTable table = source == null ? new SpawnZoneLootTable() : source;
        DropTable cobblemon = new DropTable();
        for (SpawnZoneLootEntry configured : table.getEntries()) {
            if (configured == null) {
                continue;
            }
            // Entries whose item id cannot be parsed are skipped instead of failing the whole
            // roll.
            class_2960 itemId = class_2960.method_12829(configured.getItem());
            if (itemId == null) {
                continue;
            }

            ItemDropEntry drop = new ItemDropEntry();
            drop.setItem(itemId);
            drop.setPercentage((float) configured.getChance());
            drop.setQuantityRange(new IntRange(configured.getMinQuantity(), configured.getMaxQuantity()));
            drop.setMaxSelectableTimes(configured.getMaxSelections());
            cobblemon.getEntries().add(drop);
        }
        // The minimum rolls are raised to 0, and the maximum is kept no lower than the configured
        // minimum. Cobblemon's getDrops then selects from the rebuilt table for this Pokemon.
        return cobblemon.getDrops(new IntRange(
                Math.max(0, table.getMinRolls()),
                Math.max(table.getMinRolls(), table.getMaxRolls())
        ), pokemon);
    }
}
