/*
 * Registers the mod's items under ids built by RalrovioCommon.getIdentifier and keeps each
 * registered item in a public static field or map. This happens while the class is first
 * initialized, with the static fields running in text order. Each field goes through register,
 * which can also hook a Fabric listener that adds the item to the group keyed by
 * RalrovioItemGroup.MAIN_ITEM_GROUP_KEY. Aura items and armor pieces are generated by looping over
 * their enums into EnumMaps. Lookup methods then map sets, slots and auras to those items, and
 * initialize forces the class to load before running further setup.
 */
package fr.ralrovio.mod.common;

import fr.ralrovio.mod.common.armor.RalrovioArmorSet;
import fr.ralrovio.mod.common.armor.RalrovioArmorSlot;
import fr.ralrovio.mod.common.aura.RalrovioAura;
import fr.ralrovio.mod.common.item.AnimatedCrateKeyItem;
import fr.ralrovio.mod.common.item.AzureFluteItem;
import fr.ralrovio.mod.common.item.BiomeCompassItem;
import fr.ralrovio.mod.common.item.RalrovioArmorItem;
import fr.ralrovio.mod.common.item.DailyQuestScrollItem;
import fr.ralrovio.mod.common.item.DittoMultitoolItem;
import fr.ralrovio.mod.common.item.LoreItem;
import fr.ralrovio.mod.common.item.PoketrackerItem;
import fr.ralrovio.mod.common.item.QuestBookItem;
import fr.ralrovio.mod.common.item.SpawnZoneWandItem;
import fr.ralrovio.mod.common.item.TalentResetScrollItem;
import fr.ralrovio.mod.common.item.TrainerPhoneItem;
import fr.ralrovio.mod.common.item.VenusaurScytheItem;
import fr.ralrovio.mod.common.item.WeeklyQuestScrollItem;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1743;
import net.minecraft.class_1792;
import net.minecraft.class_1794;
import net.minecraft.class_1802;
import net.minecraft.class_1810;
import net.minecraft.class_1814;
import net.minecraft.class_1829;
import net.minecraft.class_1834;
import net.minecraft.class_2378;
import net.minecraft.class_7923;
import net.minecraft.class_9300;
import net.minecraft.class_9334;

public class RalrovioItems {

    public static final class_1792 ASH_FOUNTAIN = register("ash_fountain", new class_1792(new class_1792.class_1793()));

    public static final class_1792 SQUIRTLE_FOUNTAIN = register("squirtle_fountain", new class_1792(new class_1792.class_1793()));

    public static final class_1792 POKELAMP = register("pokelamp", new class_1792(new class_1792.class_1793()));
    public static final class_1792 POKELAMP2 = register("pokelamp2", new class_1792(new class_1792.class_1793()));

    public static final class_1792 PHONE = register("phone", new TrainerPhoneItem(new class_1792.class_1793()));

    public static final class_1792 QUEST_BOOK = register("quest_book", new QuestBookItem(new class_1792.class_1793().method_7889(1)));

    public static final class_1792 TALENT_RESET_SCROLL = register("talent_reset_scroll", new TalentResetScrollItem(new class_1792.class_1793().method_7894(class_1814.field_8903)));

    public static final class_1792 DAILY_QUEST_SCROLL = register("daily_quest_scroll", new DailyQuestScrollItem(new class_1792.class_1793().method_7894(class_1814.field_8903)));

    public static final class_1792 WEEKLY_QUEST_SCROLL = register("weekly_quest_scroll", new WeeklyQuestScrollItem(new class_1792.class_1793().method_7894(class_1814.field_8903)));

    public static final class_1792 GIFT = register("gift", new class_1792(new class_1792.class_1793()));

    /**
     * AURAS must be assigned before the next line reads SHINY_AURA from it. Static fields
     * initialize in text order, so moving SHINY_AURA above this line would call get on a null map
     * and throw a NullPointerException during class initialization.
     */
    public static final Map<RalrovioAura, class_1792> AURAS = registerAuras();
    public static final class_1792 SHINY_AURA = AURAS.get(RalrovioAura.SHINY);

    public static final class_1792 RANDOM_FUSION = register("random_fusion", new class_1792(new class_1792.class_1793()));
    public static final class_1792 RANDOM_POKE = register("random_poke", new class_1792(new class_1792.class_1793()));
    public static final class_1792 RANDOM_FUSION_SHINY = register("random_fusion_shiny", new class_1792(new class_1792.class_1793()));
    public static final class_1792 RANDOM_POKE_SHINY = register("random_poke_shiny", new class_1792(new class_1792.class_1793()));
    
    public static final class_1792 RANDOM_LEG = register("random_leg", new class_1792(new class_1792.class_1793()));
    public static final class_1792 RANDOM_LEG_SHINY = register("random_leg_shiny", new class_1792(new class_1792.class_1793()));

    public static final class_1792 COSPLAY_KEY = register("cosplay_key", new class_1792(new class_1792.class_1793()));
    public static final class_1792 POKE_GAME_KEY = register("poke_game_key", new class_1792(new class_1792.class_1793()));

    /**
     * The key of each animated crate, drawn by AnimatedCrateItemRenderer from the model named after
     * it; the list holds every such key.
     */
    public static final class_1792 HALLOWEEN_KEY = register("halloween_key", new AnimatedCrateKeyItem("halloween_key", new class_1792.class_1793()));
    /**
     * List.of returns an immutable list, so a new animated crate key has to be registered as its
     * own field and named in this call. It cannot be added to the list later.
     */
    public static final List<class_1792> ANIMATED_CRATE_KEYS = List.of(HALLOWEEN_KEY);

    public static final class_1792 AZURE_FLUTE = register("azure_flute", new AzureFluteItem(
            new class_1792.class_1793()
                    .method_7895(10)
                    .method_7894(class_1814.field_8904)
    ));

    public static final class_1792 ONIX_PICKAXE = register("onix_pickaxe", new class_1810(class_1834.field_8930, new class_1792.class_1793().method_7894(class_1814.field_8903)));

    public static final class_1792 STEELIX_PICKAXE = register("steelix_pickaxe", new class_1810(class_1834.field_8930, new class_1792.class_1793().method_7894(class_1814.field_8903)));

    public static final class_1792 MEGA_STEELIX_PICKAXE = register("mega_steelix_pickaxe", new class_1810(class_1834.field_22033, new class_1792.class_1793().method_7894(class_1814.field_8904).method_24359()));

    public static final class_1792 DITTO_MULTITOOL = register("ditto_multitool", new DittoMultitoolItem(
            new class_1792.class_1793()
                    .method_7894(class_1814.field_8904)
                    .method_24359()
    ));

    public static final class_1792 BIOME_COMPASS = register("biome_compass", new BiomeCompassItem(
            new class_1792.class_1793()
                    .method_7895(30)
                    .method_7894(class_1814.field_8903)
    ));

    /**
     * The same material constant goes to the sword and to method_57394, which turns it and the two
     * numbers into the value handed to method_57348. Changing the material in one place and not
     * the other leaves the two out of step.
     */
    public static final class_1792 MALVALAME_SWORD = register("malvalame_sword", new class_1829(class_1834.field_22033, new class_1792.class_1793()
            .method_57348(class_1829.method_57394(class_1834.field_22033, 4, -2.4F))
            .method_7894(class_1814.field_8904)
            .method_24359()
    ));

    public static final class_1792 POKETRACKER = register("poketracker", new PoketrackerItem(
            new class_1792.class_1793()
                    .method_7895(30)
                    .method_7894(class_1814.field_8903)
    ));

    public static final class_1792 GARCHOMP_AXE = register("garchomp_axe", new class_1743(class_1834.field_22033, new class_1792.class_1793()
            .method_7894(class_1814.field_8904)
            .method_24359()
    ));

    public static final class_1792 SCEPTILE_SCYTHE = register("sceptile_scythe", new class_1794(class_1834.field_8930, new class_1792.class_1793().method_7894(class_1814.field_8903)));

    public static final class_1792 SCIZOR_HOE = register("scizor_hoe", new class_1794(class_1834.field_8930, new class_1792.class_1793().method_7894(class_1814.field_8903)));

    public static final class_1792 VENUSAUR_SCYTHE = register("venusaur_scythe", new VenusaurScytheItem(class_1834.field_8930, new class_1792.class_1793().method_7894(class_1814.field_8903)));

    public static final class_1792 EEVEE_EVOLVING_CORE = register("eevee_evolving_core", new class_1792(new class_1792.class_1793()));
    public static final class_1792 ONIX_HEART_STONE = register("onix_heart_stone", new class_1792(new class_1792.class_1793()));
    public static final class_1792 STEELIX_DENSE_HEART_STONE = register("steelix_dense_heart_stone", new class_1792(new class_1792.class_1793()));
    public static final class_1792 MEGASTEELIX_GEODE_HEART = register("megasteelix_geode_heart", new class_1792(new class_1792.class_1793()));
    public static final class_1792 METAMORPH_POLYMORPH_CELL = register("metamorph_polymorph_cell", new class_1792(new class_1792.class_1793()));
    public static final class_1792 MALVALAME_FRAGMENT_BLADE = register("malvalame_fragment_blade", new class_1792(new class_1792.class_1793()));
    public static final class_1792 CARCHACROK_EARTH_FANG = register("carchacrok_earth_fang", new class_1792(new class_1792.class_1793()));
    public static final class_1792 JUNGKO_ANCIENT_BLADE = register("jungko_ancient_blade", new class_1792(new class_1792.class_1793()));
    public static final class_1792 CIZAYOX_SCARLET_CARAPACE_PLATE = register("cizayox_scarlet_carapace_plate", new class_1792(new class_1792.class_1793()));
    public static final class_1792 FLORIZARRE_ANCIENT_PETAL = register("florizarre_ancient_petal", new class_1792(new class_1792.class_1793()));

    public static final class_1792 ORIENTATION_CRYSTAL = register("orientation_crystal", new class_1792(new class_1792.class_1793()));
    public static final class_1792 DETECTION_LENS = register("detection_lens", new class_1792(new class_1792.class_1793()));

    /**
     * Stack size is capped at 1. Attacking a block with it picks the first corner of a spawn zone
     * and using it on a block the second; see SpawnZoneWandItem.
     */
    public static final class_1792 SPAWN_ZONE_WAND = register("spawn_zone_wand", new SpawnZoneWandItem(new class_1792.class_1793().method_7889(1)));

    public static final class_1792 BATTLE_TOKEN = register("battle_token", new LoreItem(new class_1792.class_1793()));

    public static final class_1792 SUPER_BATTLE_TOKEN = register("super_battle_token", new LoreItem(new class_1792.class_1793(), true));

    public static final class_1792 LUNALA_LUNAR_SHARD = register("lunala_lunar_shard", new LoreItem(
            new class_1792.class_1793().method_7894(class_1814.field_8903)
    ));

    public static final class_1792 RAYQUAZA_CELESTIAL_SCALE = register("rayquaza_celestial_scale", new LoreItem(
            new class_1792.class_1793().method_7894(class_1814.field_8903)
    ));

    public static final class_1792 GIRATINA_ABYSSAL_EYE = register("giratina_abyssal_eye", new LoreItem(
            new class_1792.class_1793().method_7894(class_1814.field_8903)
    ));

    public static final class_1792 DIALGA_TEMPORAL_CRYSTAL = register("dialga_temporal_crystal", new LoreItem(
            new class_1792.class_1793().method_7894(class_1814.field_8903)
    ));

    public static final class_1792 DAMAGED_HELMET = register("damaged_helmet", new LoreItem(new class_1792.class_1793()));
    public static final class_1792 DAMAGED_CHESTPLATE = register("damaged_chestplate", new LoreItem(new class_1792.class_1793()));
    public static final class_1792 DAMAGED_LEGGINGS = register("damaged_leggings", new LoreItem(new class_1792.class_1793()));
    public static final class_1792 DAMAGED_BOOTS = register("damaged_boots", new LoreItem(new class_1792.class_1793()));

    public static final class_1792 PIERRE_BRILLANTE = register("pierre_brillante", new LoreItem(
            new class_1792.class_1793().method_7894(class_1814.field_8903)
    ));

    public static final class_1792 PIERRE_EAU = register("pierre_eau", new LoreItem(
            new class_1792.class_1793().method_7894(class_1814.field_8903)
    ));

    public static final class_1792 PIERRE_FEU = register("pierre_feu", new LoreItem(
            new class_1792.class_1793().method_7894(class_1814.field_8903)
    ));

    public static final class_1792 PIERRE_FOUDRE = register("pierre_foudre", new LoreItem(
            new class_1792.class_1793().method_7894(class_1814.field_8903)
    ));

    public static final class_1792 PIERRE_GLACE = register("pierre_glace", new LoreItem(
            new class_1792.class_1793().method_7894(class_1814.field_8903)
    ));

    public static final class_1792 PIERRE_LUNE = register("pierre_lune", new LoreItem(
            new class_1792.class_1793().method_7894(class_1814.field_8903)
    ));

    public static final class_1792 PIERRE_PLANTE = register("pierre_plante", new LoreItem(
            new class_1792.class_1793().method_7894(class_1814.field_8903)
    ));

    public static final class_1792 PIERRE_SOLEIL = register("pierre_soleil", new LoreItem(
            new class_1792.class_1793().method_7894(class_1814.field_8903)
    ));

    /**
     * Runs after every item field above, so the armor pieces are registered and hooked into the
     * item group only after all the other items.
     */
    public static final Map<RalrovioArmorSet, Map<RalrovioArmorSlot, RalrovioArmorItem>> ARMORS = registerArmors();

    /**
     * Public overload that always hooks the item into the main group. It returns the instance the
     * registry gives back, which the callers above store in their fields.
     */
    public static class_1792 register(String path, class_1792 item) {
        return register(path, item, true);
    }

    /**
     * Registers item under the id RalrovioCommon.getIdentifier builds from path. Only when
     * addToItemGroup is true does it subscribe a listener to the main group's entry event. Each
     * call adds its own listener, so the group receives one entry per registered item, in
     * registration order.
     */
    private static class_1792 register(String path, class_1792 item, boolean addToItemGroup) {
        class_1792 registeredItem = class_2378.method_10230(class_7923.field_41178, RalrovioCommon.getIdentifier(path), item);

        if (addToItemGroup) {
            // The lambda captures registeredItem, the value returned by method_10230, not the item
            // argument.
            ItemGroupEvents.modifyEntriesEvent(RalrovioItemGroup.MAIN_ITEM_GROUP_KEY).register(ig -> {
                ig.method_45421(registeredItem);
            });
        }

        return registeredItem;
    }

    /**
     * Returns null when set is null, since EnumMap.get on a null key yields null. registerArmors
     * stores a piece for every slot of every set, so non-null arguments always find an item once
     * the class is initialized.
     */
    public static RalrovioArmorItem getArmor(RalrovioArmorSet set, RalrovioArmorSlot slot) {
        var pieces = ARMORS.get(set);
        return pieces == null ? null : pieces.get(slot);
    }

    /**
     * A switch expression with no default must cover every RalrovioArmorSlot constant. Adding a
     * slot therefore stops compilation until a case is added here, and a null slot throws a
     * NullPointerException.
     */
    public static class_1792 getDamagedPart(RalrovioArmorSlot slot) {
        return switch (slot) {
            case HELMET -> DAMAGED_HELMET;
            case CHESTPLATE -> DAMAGED_CHESTPLATE;
            case LEGGINGS -> DAMAGED_LEGGINGS;
            case BOOTS -> DAMAGED_BOOTS;
        };
    }

    public static class_1792 getAura(RalrovioAura aura) {
        return AURAS.get(aura);
    }

    /**
     * The nine sets in the first case share one net.minecraft item constant. The other four each
     * return their own LoreItem registered above. As in getDamagedPart, every RalrovioArmorSet
     * constant must have a case, so this switch lists thirteen sets.
     */
    public static class_1792 getArmorIngredient(RalrovioArmorSet set) {
        return switch (set) {
            case EEVEE, NYMPHALI, PYROLI, GIVRALI, AQUALI, VOLTALI, PHYLALI, NOCTALI, MENTALI -> class_1802.field_8477;
            case LUNALA -> LUNALA_LUNAR_SHARD;
            case RAYQUAZA -> RAYQUAZA_CELESTIAL_SCALE;
            case GIRATINA -> GIRATINA_ABYSSAL_EYE;
            case DIALGA -> DIALGA_TEMPORAL_CRYSTAL;
        };
    }

    /**
     * Registers one RalrovioArmorItem per set and slot pair and groups them into a nested EnumMap.
     * The two exhaustive switches above fix the counts at thirteen sets and four slots, so this
     * loop registers 13 × 4 = 52 items.
     */
    private static Map<RalrovioArmorSet, Map<RalrovioArmorSlot, RalrovioArmorItem>> registerArmors() {
        Map<RalrovioArmorSet, Map<RalrovioArmorSlot, RalrovioArmorItem>> armors = new EnumMap<>(RalrovioArmorSet.class);

        for (RalrovioArmorSet set : RalrovioArmorSet.values()) {
            Map<RalrovioArmorSlot, RalrovioArmorItem> pieces = new EnumMap<>(RalrovioArmorSlot.class);
            for (RalrovioArmorSlot slot : RalrovioArmorSlot.values()) {
                // For example, if set.getId() returned "lunala" and slot.getId() returned "boots",
                // the path would be "lunala_boots". These generated paths share the id space with
                // the literal paths in this class.
                String path = set.getId() + "_" + slot.getId();
                // Every piece uses RalrovioArmorMaterials.LEGENDARY, and the set only reaches the
                // item through the set argument. The value passed to method_7895 comes from the
                // slot's armor type through method_56690(37). register returns a class_1792, so
                // the cast recovers the item's own type for the map.
                RalrovioArmorItem item = (RalrovioArmorItem) register(path, new RalrovioArmorItem(RalrovioArmorMaterials.LEGENDARY, set, slot, new class_1792.class_1793()
                        .method_7895(slot.getArmorType().method_56690(37))
                        .method_57349(class_9334.field_49630, new class_9300(false))
                        .method_7894(class_1814.field_8904)
                        .method_24359()
                ));
                pieces.put(slot, item);
            }

            armors.put(set, pieces);
        }

        return armors;
    }

    /**
     * Registers one item per RalrovioAura, passing 16 to method_7889 and the aura's own rarity.
     * Only auras whose isActive returns true join the main item group. Inactive ones are still
     * registered and reachable through getAura. The map is wrapped unmodifiable, so AURAS cannot
     * be changed by callers.
     */
    private static Map<RalrovioAura, class_1792> registerAuras() {
        Map<RalrovioAura, class_1792> auras = new EnumMap<>(RalrovioAura.class);
        for (RalrovioAura aura : RalrovioAura.values()) {
            auras.put(aura, register(aura.getItemId(), new class_1792(new class_1792.class_1793().method_7889(16).method_7894(aura.getRarity())), aura.isActive()));
        }

        return Collections.unmodifiableMap(auras);
    }

    /**
     * Calling this static method first runs the class's static initializer, which registers every
     * field above. Only then does it call RalrovioArmorMaterials.initialize and the wand's
     * callback registration. RalrovioArmorMaterials.LEGENDARY has already been read during that
     * initializer, before the initialize call here.
     */
    public static void initialize() {
        RalrovioArmorMaterials.initialize();
        SpawnZoneWandItem.registerInteractionCallback();
    }

}
