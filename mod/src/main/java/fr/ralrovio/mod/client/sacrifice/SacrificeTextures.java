/*
 * Holds a fixed table from string keys to texture records, each pairing a resource path with a
 * width and height in pixels. A record turns its path into an identifier through
 * RalrovioCommon.getIdentifier only when id() is called. Several keys share one path and size,
 * such as the normal and disabled button entries, so they differ only by key.
 */
package fr.ralrovio.mod.client.sacrifice;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.Map;

import net.minecraft.class_2960;

/**
 * Only a container for the static table: it is final and its sole constructor is private, so it is
 * never subclassed and no instance is created.
 */
final class SacrificeTextures {

    private SacrificeTextures() {
    }

    /**
     * Map.ofEntries builds an immutable map, so entries cannot be added or changed at run time. A
     * repeated key throws when the class is initialized, and looking up an absent key returns
     * null. Most hover variants match their normal size, but the refresh and remove hovers are
     * 60x60 against 52x52.
     */
    static final Map<String, Texture> ALL = Map.ofEntries(
            Map.entry("background_menu", new Texture("textures/gui/trainer/talents/category/background_menu.png", 1480, 872)),
            Map.entry("section_panel", new Texture("textures/gui/trainer/profile/profil_party_background.png", 424, 407)),
            Map.entry("confirmation_panel", new Texture("textures/gui/trainer/guilds/guild_members/popup/rang/popup_background_guild.png", 1228, 668)),
            Map.entry("pokemon_slot", new Texture("textures/gui/trainer/profile/profil_party_pokemon.png", 184, 108)),
            Map.entry("pokemon_slot_shadow", new Texture("textures/gui/trainer/profile/profil_party_pokemon_background.png", 168, 100)),
            Map.entry("picker_control", new Texture("textures/gui/trainer/guilds/guild_guildes/guild_small_button.png", 403, 51)),
            Map.entry("picker_control_hover", new Texture("textures/gui/trainer/guilds/guild_guildes/guild_small_button_hover.png", 403, 51)),
            Map.entry("picker_refresh", new Texture("textures/gui/trainer/tags/tags_buton_modify.png", 52, 52)),
            Map.entry("picker_refresh_hover", new Texture("textures/gui/trainer/tags/tags_buton_modify_hover.png", 60, 60)),
            Map.entry("picker_dropdown_arrow", new Texture("textures/gui/forgeron/popup/popup_icon_arrow.png", 16, 24)),
            Map.entry("picker_scroll_track", new Texture("textures/gui/trainer/global/pagination/menu_scroll_bar_background.png", 13, 595)),
            Map.entry("picker_scroll_thumb", new Texture("textures/gui/trainer/global/pagination/menu_scroll_bar.png", 13, 160)),
            Map.entry("sacrifice_arrow_normal", new Texture("textures/gui/trainer/global/back/menu_button_back.png", 198, 52)),
            Map.entry("sacrifice_arrow_hover", new Texture("textures/gui/trainer/global/back/menu_button_back_hover.png", 198, 52)),
            Map.entry("sacrifice_clear_normal", new Texture("textures/gui/trainer/global/back/menu_button_back.png", 198, 52)),
            Map.entry("sacrifice_clear_hover", new Texture("textures/gui/trainer/global/back/menu_button_back_hover.png", 198, 52)),
            Map.entry("sacrifice_type_normal", new Texture("textures/gui/trainer/global/back/menu_button_back.png", 198, 52)),
            Map.entry("sacrifice_button_normal", new Texture("textures/gui/trainer/guilds/guild/guild_small_button.png", 403, 51)),
            Map.entry("sacrifice_button_hover", new Texture("textures/gui/trainer/guilds/guild/guild_small_button_hover.png", 403, 51)),
            Map.entry("sacrifice_button_disabled", new Texture("textures/gui/trainer/guilds/guild/guild_small_button.png", 403, 51)),
            Map.entry("sacrifice_arrow_left", new Texture("textures/sacrifice/icons/sacrifice_arrow_left.png", 16, 24)),
            Map.entry("sacrifice_arrow_right", new Texture("textures/sacrifice/icons/sacrifice_arrow_right.png", 16, 24)),
            Map.entry("sacrifice_close", new Texture("textures/gui/trainer/ranks/popup/popup_icon_close.png", 25, 25)),
            Map.entry("sacrifice_remove", new Texture("textures/gui/trainer/guilds/guild_members/guild_button_moins.png", 52, 52)),
            Map.entry("sacrifice_remove_hover", new Texture("textures/gui/trainer/guilds/guild_members/guild_button_moins_hover.png", 60, 60)),
            Map.entry("sacrifice_cancel_normal", new Texture("textures/gui/trainer/global/back/menu_button_back.png", 198, 52)),
            Map.entry("sacrifice_cancel_hover", new Texture("textures/gui/trainer/global/back/menu_button_back_hover.png", 198, 52)),
            Map.entry("sacrifice_confirm_normal", new Texture("textures/gui/trainer/guilds/guild/guild_button_negative.png", 403, 101)),
            Map.entry("sacrifice_confirm_hover", new Texture("textures/gui/trainer/guilds/guild/guild_button_negative_hover.png", 403, 101)),
            Map.entry("sacrifice_confirm_disabled", new Texture("textures/gui/trainer/global/back/menu_button_back.png", 198, 52))
    );

    /**
     * The width and height are declared here rather than read from the image file, so they must be
     * edited together with the asset they describe.
     */
    record Texture(String path, int width, int height) {
        /**
         * A new identifier is built on every call; nothing is cached in the record.
         */
        class_2960 id() {
            return RalrovioCommon.getIdentifier(path);
        }
    }
}
