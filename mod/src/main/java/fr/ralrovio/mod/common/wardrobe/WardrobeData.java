/*
 * Holds a wardrobe of six outfit slots, the index of the worn slot, a revision counter, optional
 * cosmetics and a skin-layer value, and converts it to and from a tag tree. write builds the tree
 * and read builds a fresh instance from it. read replaces each out-of-range value with a default
 * instead of failing. Both methods must keep the same keys and slot order. Read also skips the
 * armor entries of the active slot, so that outfit's armor keeps its default stacks after a round
 * trip.
 */
package fr.ralrovio.mod.common.wardrobe;

import fr.ralrovio.mod.common.cosmetic.PlayerCosmeticEquipment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_7225;

public final class WardrobeData {

    /**
     * Sets the length of outputs, the valid active range 0 to 5, and how many list entries read
     * consumes.
     */
    public static final int SIZE = 6;
    /**
     * readSkinLayers turns any stored value outside 0 to 127 into -1.
     */
    public static final int ALL_SKIN_LAYERS = 127;
    /**
     * Its length of four sets how many armor entries each outfit writes and reads.
     */
    public static final class_1304[] ARMOR = {
            class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166
    };

    public final Outfit[] outfits = new Outfit[SIZE];
    /**
     * -1 means no outfit is worn; read keeps this in -1 to SIZE-1 and only leaves it pointing at a
     * saved outfit.
     */
    public int active = -1;
    public long revision;
    /**
     * Null means no top-level cosmetics; write then omits the key, and read leaves it null when
     * the key is absent.
     */
    public Map<String, String> cosmetics;
    /**
     * -1 is also what readSkinLayers returns for a missing or out-of-range value.
     */
    public int skinLayers = -1;

    public WardrobeData() {
        // Every slot gets an Outfit, so write and read can index any slot without null checks.
        for (int i = 0; i < SIZE; i++) this.outfits[i] = new Outfit();
    }

    public class_2487 write(class_7225.class_7874 registries) {
        var tag = new class_2487();
        tag.method_10569("Active", this.active);
        tag.method_10544("Revision", this.revision);
        tag.method_10569("SkinLayers", this.skinLayers);
        if (this.cosmetics != null) tag.method_10566("Cosmetics", writeCosmetics(this.cosmetics));
        var outfits = new class_2499();
        for (int i = 0; i < SIZE; i++) {
            var outfit = this.outfits[i];
            var entry = new class_2487();
            entry.method_10556("Saved", outfit.saved);
            entry.method_10582("Name", outfit.name);
            entry.method_10569("SkinLayers", outfit.skinLayers);
            entry.method_10566("Cosmetics", writeCosmetics(outfit.cosmetics));
            // A null array writes no key, and read then leaves it null, so "no appearance"
            // survives a round trip distinct from an all-default one.
            if (outfit.appearanceArmor != null) {
                var appearance = new class_2499();
                for (class_1799 stack : outfit.appearanceArmor) appearance.add(stack.method_57375(registries));
                entry.method_10566("AppearanceArmor", appearance);
            }
            var armor = new class_2499();
            for (int slot = 0; slot < ARMOR.length; slot++) {
                // The active outfit's armor is not stored here
                armor.add(i == this.active ? new class_2487() : outfit.armor[slot].method_57375(registries));
            }
            entry.method_10566("Armor", armor);
            outfits.add(entry);
        }
        tag.method_10566("Outfits", outfits);
        return tag;
    }

    public static WardrobeData read(class_2487 tag, class_7225.class_7874 registries) {
        var result = new WardrobeData();
        result.active = tag.method_10545("Active") ? tag.method_10550("Active") : -1;
        // Example: a stored Active of 9 or -4 becomes -1, as does a missing key.
        if (result.active < -1 || result.active >= SIZE) result.active = -1;
        result.revision = tag.method_10537("Revision");
        result.skinLayers = readSkinLayers(tag);
        if (tag.method_10573("Cosmetics", 10)) {
            result.cosmetics = readCosmetics(tag.method_10562("Cosmetics"));
        }
        var outfits = tag.method_10554("Outfits", 10);
        // Entries past the sixth are ignored; with fewer entries, the remaining slots keep their
        // constructor defaults.
        for (int i = 0; i < Math.min(SIZE, outfits.size()); i++) {
            var entry = outfits.method_10602(i);
            var outfit = result.outfits[i];
            outfit.saved = entry.method_10577("Saved");
            outfit.name = entry.method_10558("Name");
            outfit.skinLayers = readSkinLayers(entry);
            outfit.cosmetics = readCosmetics(entry.method_10562("Cosmetics"));
            if (entry.method_10573("AppearanceArmor", 9)) {
                // Pre-filling all four slots means a shorter stored list leaves the missing slots
                // at class_1799.field_8037.
                outfit.appearanceArmor = new class_1799[]{
                        class_1799.field_8037, class_1799.field_8037, class_1799.field_8037, class_1799.field_8037
                };
                var appearance = entry.method_10554("AppearanceArmor", 10);
                for (int slot = 0; slot < Math.min(ARMOR.length, appearance.size()); slot++) {
                    outfit.appearanceArmor[slot] = class_1799.method_57359(registries, appearance.method_10602(slot));
                }
            }
            var armor = entry.method_10554("Armor", 10);
            for (int slot = 0; slot < Math.min(ARMOR.length, armor.size()); slot++) {
                // Uses the active index read from the tag, so the placeholder entries write emits
                // for that slot are never parsed as stacks.
                if (i != result.active) {
                    outfit.armor[slot] = class_1799.method_57359(registries, armor.method_10602(slot));
                }
            }
        }
        // Runs after the loop because saved is only known then; example: Active 2 with outfit 2
        // not saved becomes -1.
        if (result.active >= 0 && !result.outfits[result.active].saved) result.active = -1;
        return result;
    }

    public static class_2487 writeCosmetics(Map<String, String> values) {
        var tag = new class_2487();
        // Each map entry becomes one string entry under its own key, in the map's iteration order.
        values.forEach(tag::method_10582);
        return tag;
    }

    private static int readSkinLayers(class_2487 tag) {
        if (!tag.method_10573("SkinLayers", 3)) return -1;
        var value = tag.method_10550("SkinLayers");
        return value < 0 || value > ALL_SKIN_LAYERS ? -1 : value;
    }

    public static Map<String, String> readCosmetics(class_2487 tag) {
        var values = new LinkedHashMap<String, String>();
        // LinkedHashMap keeps keys in the order the tag returns them before the map passes through
        // PlayerCosmeticEquipment.normalize.
        tag.method_10541().forEach(key -> values.put(key, tag.method_10558(key)));
        return PlayerCosmeticEquipment.normalize(values);
    }

    /**
     * A new Outfit is unsaved, named "", with skin layers -1, four default armor stacks, no
     * appearance armor and an immutable empty cosmetics map.
     */
    public static final class Outfit {
        public boolean saved;
        public String name = "";
        public int skinLayers = -1;
        public class_1799[] armor = {class_1799.field_8037, class_1799.field_8037, class_1799.field_8037, class_1799.field_8037};
        public class_1799[] appearanceArmor;
        public Map<String, String> cosmetics = Map.of();
    }
}
