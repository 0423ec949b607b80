/*
 * Lists the trainer quest action kinds and converts them to and from text. id() gives the
 * lowercase constant name, and from() turns configured text back into a constant, trying a few
 * alternate spellings before an exact name match.
 */
package fr.ralrovio.mod.common.trainer;

import java.util.Locale;

public enum TrainerActionType {
    CATCH_POKEMON,
    OBTAIN_POKEMON,
    STARTER_RECEIVED,
    LEVEL_POKEMON,
    EVOLVE_POKEMON,
    CHANGE_POKEMON_HELD_ITEM,
    BATTLE_VICTORY,
    DEFEAT_POKEMON,
    KILL_ENTITY,
    /**
     * Trainer quest action for boss encounter victories.
     */
    BOSS_VICTORY,
    /**
     * Trainer quest action for raid-den encounter victories.
     */
    RAID_DEN_VICTORY,
    SWORD_KILL,
    OBTAIN_FUSION,
    GAIN_EV,
    USE_ITEM,
    USE_BLOCK,
    RIGHT_CLICK_BLOCK,
    CLICK_NPC,
    COMMAND,
    VOTE,
    CRAFT_ITEM,
    CRAFT_ANY_ITEM,
    CRAFT_OR_OBTAIN_ITEM,
    OBTAIN_ITEM,
    OBTAIN_BALL,
    MINE_BLOCK,
    FISH_ITEM,
    FISH_POKEMON,
    FISH_FISH,
    APRICORN_HARVEST,

    /**
     * Récolte de baies.
     */
    BERRY_HARVEST,

    /**
     * Récolte des cultures.
     */
    CROP_HARVEST,

    BREED_POKEMON,
    RELEASE_POKEMON,

    /**
     * Collecte de loot dans les caisses de drop.
     */
    COLLECT_DROP_CRATE,

    /**
     * Objets recueillis dans les têtes de pluie de balls.
     */
    COLLECT_BALL_RAIN_HEAD,

    /**
     * Points de dégâts infligés aux boss Mega Raid.
     */
    MEGA_RAID_DAMAGE,

    ENCHANT_ITEM,
    FORGE_ITEM,
    WALK_BLOCKS,
    SHOP_MONEY_EARNED,
    SELL_ITEM,
    OPEN_TRAINER_PROFILE,
    OPEN_QUESTS_MENU,
    OPEN_DRESSING_MENU,
    LIKE_PROFILE,
    OPEN_GUILDS_MENU,
    OPEN_PWARP_MENU,
    OPEN_GTS_MENU,
    OPEN_BOUTIQUE_MENU;

    /**
     * Lowercased constant name, e.g. OPEN_PWARP_MENU gives "open_pwarp_menu"; from() reads it back
     * because it uppercases its input.
     */
    public String id() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Returns null for null, blank or unknown text rather than throwing, so callers must handle a
     * missing action.
     */
    public static TrainerActionType from(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }

        // Trimming, uppercasing and folding '-' and ' ' to '_' makes both " right-click " and
        // "Right Click" become "RIGHT_CLICK".
        String normalized = raw.trim()
                .toUpperCase(Locale.ROOT)
                .replace('-', '_')
                .replace(' ', '_');

        // These aliases are checked before the name scan because none of these spellings is a
        // constant name.
        if ("RIGHT_CLICK".equals(normalized) || "RIGHTCLICK".equals(normalized)) {
            return RIGHT_CLICK_BLOCK;
        }
        if ("BERRY_HARVERST".equals(normalized)) {
            return BERRY_HARVEST;
        }
        if ("OPEN_QUEST_MENU".equals(normalized)) {
            return OPEN_QUESTS_MENU;
        }
        if ("OPEN_PWARPS_MENU".equals(normalized) || "OPEN_WARPS_MENU".equals(normalized)) {
            return OPEN_PWARP_MENU;
        }

        // Exact name match after normalization, so "mine-block" resolves to MINE_BLOCK.
        for (TrainerActionType value : values()) {
            if (value.name().equals(normalized)) {
                return value;
            }
        }

        return null;
    }

}
