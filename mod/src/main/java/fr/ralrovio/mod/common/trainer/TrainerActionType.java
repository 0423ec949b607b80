/*
 * Lists the player actions the trainer system can track, each with a lowercase id and a lenient
 * parser for text input. Parsing upper-cases the text and turns hyphens and spaces into
 * underscores. It then maps a few alternate spellings to their constants and otherwise falls back
 * to an exact name match.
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
    BOSS_VICTORY,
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
    BERRY_HARVEST,
    CROP_HARVEST,
    BREED_POKEMON,
    RELEASE_POKEMON,
    COLLECT_DROP_CRATE,
    COLLECT_BALL_RAIN_HEAD,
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
    OPEN_BOUTIQUE_MENU,
    HATCH_EGG,
    DEFEAT_WILD_TRAINER,
    PVP_VICTORY,
    RIDE_POKEMON_BLOCKS;

    public String id() {
        // For example, RIDE_POKEMON_BLOCKS gives "ride_pokemon_blocks". Locale.ROOT keeps
        // locale-specific case rules out of the result.
        return name().toLowerCase(Locale.ROOT);
    }

    public static TrainerActionType from(String raw) {
        if (raw == null || raw.isBlank()) return null;
        // Only the ends are trimmed, and only hyphens and spaces become underscores. For example,
        // " right-click " normalizes to "RIGHT_CLICK".
        String normalized = raw.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        // The aliases are checked before the name loop because none of these normalized strings
        // equals a constant's name. "RIGHT_CLICK" therefore resolves to RIGHT_CLICK_BLOCK.
        if ("RIGHT_CLICK".equals(normalized) || "RIGHTCLICK".equals(normalized)) return RIGHT_CLICK_BLOCK;
        if ("BERRY_HARVERST".equals(normalized)) return BERRY_HARVEST;
        if ("OPEN_QUEST_MENU".equals(normalized)) return OPEN_QUESTS_MENU;
        if ("DEFEAT_RCT_TRAINER".equals(normalized) || "DEFEAT_NPC_TRAINER".equals(normalized)) return DEFEAT_WILD_TRAINER;
        if ("RIDE_BLOCKS".equals(normalized) || "RIDE_POKEMON".equals(normalized)) return RIDE_POKEMON_BLOCKS;
        if ("OPEN_PWARPS_MENU".equals(normalized) || "OPEN_WARPS_MENU".equals(normalized)) return OPEN_PWARP_MENU;
        for (TrainerActionType value : values()) {
            if (value.name().equals(normalized)) return value;
        }
        // Null, blank and unrecognized input all return null.
        return null;
    }
}
