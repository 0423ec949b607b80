/*
 * Maps string keys to GUI texture identifiers paired with each image's pixel width and height, so
 * drawing code gets a texture and its source size from one lookup. Keys mix path-like names such
 * as "reserve/panel_grid.png" with plain ones such as "scroll_thumb", and several entries point to
 * images in other GUI folders, such as trainer or forgeron, rather than the wondertrade one.
 */
package fr.ralrovio.mod.client.wondertrade;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.Map;

import net.minecraft.class_2960;

/** Wonder trade GUI textures by key, with their pixel sizes. */
final class WonderTradeTextures {
    /**
     * Width and height are the source image's size in pixels, stored beside the identifier rather
     * than read from the image file, so they must be kept in step with the image by hand.
     */
    record Texture(class_2960 id, int width, int height) {
        /**
         * Entries give only a path under textures, and the identifier is built from it by
         * RalrovioCommon.getIdentifier.
         */
        Texture(String path, int width, int height) {
            this(RalrovioCommon.getIdentifier(path), width, height);
        }
    }

    /**
     * Map.ofEntries yields an unmodifiable map with no set iteration order; a repeated key throws
     * when the class initialises, and get returns null for an absent key. Button hover images keep
     * the normal size, e.g. both browse images are 403 by 51, while row and card hovers grow 8
     * pixels each way: daily_row goes from 789 by 110 to 797 by 118, and quest_card from 558 by
     * 108 to 566 by 116. Fill and end-cap pieces are 4 pixels wide, against tracks such as
     * pool_track at 558 by 16.
     */
    static final Map<String, Texture> ALL = Map.ofEntries(
            Map.entry("commun/background_menu.png", new Texture("textures/gui/trainer/guilds/guild/background_menu.png", 1480, 872)),
            Map.entry("scroll_track", new Texture("textures/gui/trainer/global/pagination/menu_scroll_bar_background.png", 13, 595)),
            Map.entry("scroll_thumb", new Texture("textures/gui/trainer/global/pagination/menu_scroll_bar.png", 13, 160)),
            Map.entry("browse_button", new Texture("textures/gui/trainer/guilds/guild_guildes/guild_small_button.png", 403, 51)),
            Map.entry("browse_hover", new Texture("textures/gui/trainer/guilds/guild_guildes/guild_small_button_hover.png", 403, 51)),
            Map.entry("dropdown_arrow", new Texture("textures/gui/forgeron/popup/popup_icon_arrow.png", 16, 24)),
            Map.entry("search_clear", new Texture("textures/gui/trainer/ranks/popup/popup_icon_close.png", 25, 25)),
            Map.entry("network_panel", new Texture("textures/gui/trainer/profile/profl_xp.png", 1228, 208)),
            Map.entry("picker_background", new Texture("textures/gui/trainer/talents/category/background_menu.png", 1480, 872)),
            Map.entry("network_bar", new Texture("textures/gui/trainer/profile/xp_bar_default.png", 1015, 64)),
            Map.entry("network_start", new Texture("textures/gui/trainer/profile/start_xp.png", 4, 64)),
            Map.entry("network_middle", new Texture("textures/gui/trainer/profile/middle_xp.png", 167, 64)),
            Map.entry("network_end", new Texture("textures/gui/trainer/profile/end_xp.png", 4, 64)),
            Map.entry("daily_row", new Texture("textures/gui/trainer/quests/category/quest_slot_quest.png", 789, 110)),
            Map.entry("daily_row_hover", new Texture("textures/gui/trainer/quests/category/quest_slot_quest_hover.png", 797, 118)),
            Map.entry("commun/boutons/menu_button_back.png", new Texture("textures/gui/trainer/global/back/menu_button_back.png", 198, 52)),
            Map.entry("commun/boutons/menu_button_back_txt_hover.png", new Texture("textures/gui/trainer/global/back/menu_button_back_txt_hover.png", 198, 52)),
            Map.entry("commun/boutons/icon_back.png", new Texture("textures/gui/trainer/global/back/icon_back.png", 42, 22)),
            Map.entry("pokemon_slot", new Texture("textures/gui/trainer/profile/profil_party_pokemon.png", 184, 108)),
            Map.entry("pokemon_slot_background", new Texture("textures/gui/trainer/profile/profil_party_pokemon_background.png", 168, 100)),
            Map.entry("reserve/panel_grid.png", new Texture("textures/gui/wondertrade/reserve/panel_grid.png", 1228, 410)),
            Map.entry("reserve/panel_info.png", new Texture("textures/gui/wondertrade/reserve/panel_info.png", 606, 132)),
            Map.entry("echange/panel_pokemon.png", new Texture("textures/gui/wondertrade/echange/panel_pokemon.png", 606, 318)),
            Map.entry("echange/panel_objective.png", new Texture("textures/gui/wondertrade/echange/panel_objective.png", 606, 206)),
            Map.entry("commun/pool_info.png", new Texture("textures/gui/wondertrade/commun/pool_info.png", 558, 28)),
            Map.entry("commun/pokemon_info.png", new Texture("textures/gui/wondertrade/commun/pokemon_info.png", 558, 32)),
            Map.entry("commun/boutons/primary_normal.png", new Texture("textures/gui/wondertrade/commun/boutons/primary_normal.png", 600, 52)),
            Map.entry("commun/boutons/primary_hover.png", new Texture("textures/gui/wondertrade/commun/boutons/primary_hover.png", 600, 52)),
            Map.entry("commun/boutons/primary_disabled.png", new Texture("textures/gui/wondertrade/commun/boutons/primary_disabled.png", 600, 52)),
            Map.entry("commun/boutons/change_normal.png", new Texture("textures/gui/wondertrade/commun/boutons/change_normal.png", 240, 40)),
            Map.entry("commun/boutons/change_hover.png", new Texture("textures/gui/wondertrade/commun/boutons/change_hover.png", 240, 40)),
            Map.entry("echange/quest_card.png", new Texture("textures/gui/wondertrade/echange/quest_card.png", 558, 108)),
            Map.entry("echange/quest_card_hover.png", new Texture("textures/gui/wondertrade/echange/quest_card_hover.png", 566, 116)),
            Map.entry("commun/progression/quest_fill.png", new Texture("textures/gui/trainer/quests/category/quest_xp.png", 4, 4)),
            Map.entry("commun/progression/pool_track.png", new Texture("textures/gui/wondertrade/commun/progression/pool_track.png", 558, 16)),
            Map.entry("commun/progression/pool_fill.png", new Texture("textures/gui/wondertrade/commun/progression/pool_fill.png", 4, 16)),
            Map.entry("commun/progression/pool_fill_gold.png", new Texture("textures/gui/wondertrade/commun/progression/pool_fill_gold.png", 4, 16)),
            Map.entry("echange/tooltip_background.png", new Texture("textures/gui/wondertrade/echange/tooltip_background.png", 480, 104))
    );
}
