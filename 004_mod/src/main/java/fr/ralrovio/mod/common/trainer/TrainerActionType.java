/*
 * Lists the kinds of trainer actions and converts between constants and text. id() gives the
 * lowercase constant name, and from() parses loosely written input back into a constant, returning
 * null when nothing matches.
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
    LIKE_PROFILE;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static TrainerActionType from(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        // Trims the input, uppercases it and turns hyphens and spaces into underscores, so
        // "right-click block" becomes RIGHT_CLICK_BLOCK. Locale.ROOT keeps the case mapping the
        // same under every default locale.
        String normalized = raw.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        // Aliases are checked before the name scan: RIGHT_CLICK and RIGHTCLICK resolve to
        // RIGHT_CLICK_BLOCK, and the spelling BERRY_HARVERST resolves to BERRY_HARVEST.
        if ("RIGHT_CLICK".equals(normalized) || "RIGHTCLICK".equals(normalized)) {
            return RIGHT_CLICK_BLOCK;
        }
        if ("BERRY_HARVERST".equals(normalized)) {
            return BERRY_HARVEST;
        }
        for (TrainerActionType value : values()) {
            if (value.name().equals(normalized)) {
                return value;
            }
        }
        return null;
    }
}
