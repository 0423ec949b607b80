/*
 * Draws ranked-screen GUI textures from a fixed table of their native pixel sizes. A caller gives
 * a path relative to the textures/gui/trainer/ folder and a target rectangle. draw then stretches
 * the whole image into that rectangle, so the source region always covers every texel, whatever
 * the screen size. Three folders, ranked, ranked_classement and ranked_recompenses, each have
 * their own entries even where file names repeat. A texture that isn't listed cannot be drawn
 * here.
 */
package fr.ralrovio.mod.client.ranked;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.Map;

import net.minecraft.class_332;

final class RankedGuiTextures {
	/**
	 * Native pixel dimensions of one texture, used both as the sampled region and as the full
	 * texture size.
	 */
	private record Size(int width, int height) {
	}

	/**
	 * Keys are paths under textures/gui/trainer/ and must match the resource files exactly,
	 * including the double underscore in the nav hover names. Map.ofEntries builds an unmodifiable
	 * map and throws at class initialisation if a key appears twice. Hover variants such as
	 * ranked_nav__active_hover (138x60) have their own sizes, separate from the normal nav
	 * textures (130x52), so each is sampled in full.
	 */
	private static final java.util.Map<String, Size> SIZES = java.util.Map.ofEntries(
			java.util.Map.entry("ranked/background_menu.png", new Size(1480, 872)),
			java.util.Map.entry("ranked/button_ranked_cancel.png", new Size(604, 101)),
			java.util.Map.entry("ranked/button_ranked_cancel_hover.png", new Size(604, 101)),
			java.util.Map.entry("ranked/button_ranked_play.png", new Size(604, 101)),
			java.util.Map.entry("ranked/button_ranked_play_hover.png", new Size(604, 101)),
			java.util.Map.entry("ranked/end_xp.png", new Size(4, 64)),
			java.util.Map.entry("ranked/ranked_background_infos.png", new Size(612, 407)),
			java.util.Map.entry("ranked/ranked_background_rank.png", new Size(612, 257)),
			java.util.Map.entry("ranked/ranked_background_stats.png", new Size(612, 407)),
			java.util.Map.entry("ranked/ranked_classement_background_rank.png", new Size(558, 49)),
			java.util.Map.entry("ranked/ranked_classement_background_rank_active.png", new Size(566, 57)),
			java.util.Map.entry("ranked/ranked_classement_background_rank_big_slot.png", new Size(269, 41)),
			java.util.Map.entry("ranked/ranked_classement_background_rank_small_slot.png", new Size(88, 41)),
			java.util.Map.entry("ranked/ranked_match_defeat.png", new Size(7, 7)),
			java.util.Map.entry("ranked/ranked_match_win.png", new Size(7, 7)),
			java.util.Map.entry("ranked/ranked_nav__active_hover.png", new Size(138, 60)),
			java.util.Map.entry("ranked/ranked_nav_active.png", new Size(130, 52)),
			java.util.Map.entry("ranked/ranked_nav_disabled.png", new Size(130, 52)),
			java.util.Map.entry("ranked/ranked_nav_disabled_hover.png", new Size(138, 60)),
			java.util.Map.entry("ranked/ranked_slot_big_info.png", new Size(558, 49)),
			java.util.Map.entry("ranked/ranked_slot_infos.png", new Size(177, 49)),
			java.util.Map.entry("ranked/ranked_slot_infos_stats.png", new Size(542, 44)),
			java.util.Map.entry("ranked/start_xp.png", new Size(4, 64)),
			java.util.Map.entry("ranked/xp.png", new Size(4, 64)),
			java.util.Map.entry("ranked/xp_bar_default.png", new Size(558, 64)),
			java.util.Map.entry("ranked_classement/background_menu.png", new Size(1480, 872)),
			java.util.Map.entry("ranked_classement/ranked_background.png", new Size(1228, 668)),
			java.util.Map.entry("ranked_classement/ranked_classement_background_rank_big_slot.png", new Size(269, 41)),
			java.util.Map.entry("ranked_classement/ranked_classement_background_rank_small_slot.png", new Size(88, 41)),
			java.util.Map.entry("ranked_classement/ranked_classement_background_tendance_down.png", new Size(16, 14)),
			java.util.Map.entry("ranked_classement/ranked_classement_background_tendance_up.png", new Size(16, 14)),
			java.util.Map.entry("ranked_classement/ranked_match_defeat.png", new Size(7, 7)),
			java.util.Map.entry("ranked_classement/ranked_match_win.png", new Size(7, 7)),
			java.util.Map.entry("ranked_classement/ranked_nav.png", new Size(130, 52)),
			java.util.Map.entry("ranked_classement/ranked_nav__active_hover.png", new Size(138, 60)),
			java.util.Map.entry("ranked_classement/ranked_nav_active.png", new Size(130, 52)),
			java.util.Map.entry("ranked_classement/ranked_nav_disabled.png", new Size(130, 52)),
			java.util.Map.entry("ranked_classement/ranked_nav_disabled_hover.png", new Size(138, 60)),
			java.util.Map.entry("ranked_classement/ranked_search_button.png", new Size(198, 52)),
			java.util.Map.entry("ranked_classement/ranked_search_slot.png", new Size(503, 52)),
			java.util.Map.entry("ranked_classement/ranked_shadow.png", new Size(1195, 24)),
			java.util.Map.entry("ranked_classement/ranked_slot_background.png", new Size(1155, 49)),
			java.util.Map.entry("ranked_classement/ranked_slot_background_1.png", new Size(1155, 49)),
			java.util.Map.entry("ranked_classement/ranked_slot_background_2.png", new Size(1155, 49)),
			java.util.Map.entry("ranked_classement/ranked_slot_background_3.png", new Size(1155, 49)),
			java.util.Map.entry("ranked_recompenses/background_menu.png", new Size(1480, 872)),
			java.util.Map.entry("ranked_recompenses/button_ranked_rewards.png", new Size(827, 101)),
			java.util.Map.entry("ranked_recompenses/button_ranked_rewards_hover.png", new Size(827, 101)),
			java.util.Map.entry("ranked_recompenses/popup/popup_background.png", new Size(1228, 668)),
			java.util.Map.entry("ranked_recompenses/popup/popup_background_scroll.png", new Size(1228, 668)),
			java.util.Map.entry("ranked_recompenses/popup/popup_button.png", new Size(198, 52)),
			java.util.Map.entry("ranked_recompenses/popup/popup_button_disabled.png", new Size(198, 52)),
			java.util.Map.entry("ranked_recompenses/popup/popup_button_hover.png", new Size(206, 61)),
			java.util.Map.entry("ranked_recompenses/popup/popup_item_slot.png", new Size(48, 48)),
			java.util.Map.entry("ranked_recompenses/popup/popup_rewards_saison.png", new Size(1190, 73)),
			java.util.Map.entry("ranked_recompenses/ranked_background.png", new Size(1228, 668)),
			java.util.Map.entry("ranked_recompenses/ranked_background_classement.png", new Size(827, 371)),
			java.util.Map.entry("ranked_recompenses/ranked_background_quotidienne.png", new Size(827, 188)),
			java.util.Map.entry("ranked_recompenses/ranked_background_rank.png", new Size(397, 668)),
			java.util.Map.entry("ranked_recompenses/ranked_classement_background_rank_big_slot.png", new Size(269, 41)),
			java.util.Map.entry("ranked_recompenses/ranked_classement_background_rank_medium_slot.png", new Size(142, 41)),
			java.util.Map.entry("ranked_recompenses/ranked_classement_background_rank_small_slot.png", new Size(88, 41)),
			java.util.Map.entry("ranked_recompenses/ranked_infos_rank_background.png", new Size(348, 49)),
			java.util.Map.entry("ranked_recompenses/ranked_infos_rank_background_active.png", new Size(356, 57)),
			java.util.Map.entry("ranked_recompenses/ranked_infos_rank_separation.png", new Size(338, 1)),
			java.util.Map.entry("ranked_recompenses/ranked_infos_rankslot.png", new Size(168, 41)),
			java.util.Map.entry("ranked_recompenses/ranked_nav.png", new Size(130, 52)),
			java.util.Map.entry("ranked_recompenses/ranked_nav__active_hover.png", new Size(138, 60)),
			java.util.Map.entry("ranked_recompenses/ranked_nav_active.png", new Size(130, 52)),
			java.util.Map.entry("ranked_recompenses/ranked_nav_disabled.png", new Size(130, 52)),
			java.util.Map.entry("ranked_recompenses/ranked_nav_disabled_hover.png", new Size(138, 60)),
			java.util.Map.entry("ranked_recompenses/ranked_quest.png", new Size(789, 110)),
			java.util.Map.entry("ranked_recompenses/ranked_quest_loading.png", new Size(4, 4)),
			java.util.Map.entry("ranked_recompenses/ranked_shadow.png", new Size(1195, 24)),
			java.util.Map.entry("ranked_recompenses/ranked_slot_background.png", new Size(1155, 49)),
			java.util.Map.entry("ranked_recompenses/ranked_slot_background_1.png", new Size(1155, 49)),
			java.util.Map.entry("ranked_recompenses/ranked_slot_background_2.png", new Size(1155, 49)),
			java.util.Map.entry("ranked_recompenses/ranked_slot_background_3.png", new Size(1155, 49)),
			java.util.Map.entry("ranked_recompenses/tooltip_background.png", new Size(384, 190)),
			java.util.Map.entry("ranked_recompenses/tooltip_keyboard_medium.png", new Size(37, 18)),
			java.util.Map.entry("ranked_recompenses/tooltip_keyboard_small.png", new Size(24, 18)),
			java.util.Map.entry("ranked_recompenses/tooltip_slot.png", new Size(48, 48))
	);

	/**
	 * path must be a key of SIZES. An unknown path leaves size null and the call throws, and a
	 * null path throws from the lookup itself. width and height are screen units and need not keep
	 * the texture's aspect ratio.
	 */
	static void draw(class_332 context, String path, int x, int y, int width, int height) {
		Size size = SIZES.get(path);
		// Pending draws on the context are flushed before the blend and colour state below is
		// changed.
		context.method_51452();
		// Standard alpha blending, so transparent texels show what is behind them.
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		// Resets any tint left by earlier drawing so the texture keeps its own colours.
		RenderSystem.setShaderColor(1, 1, 1, 1);
		// The region starts at texel (0,0) and spans the full native size, which is also the
		// texture size. Drawing ranked/ranked_nav_active.png (130x52) into a 65x26 box samples all
		// 130x52 texels at half scale.
		context.method_25293(RalrovioCommon.getIdentifier("textures/gui/trainer/" + path), x, y, width, height, 0, 0, size.width, size.height, size.width, size.height);
	}

	/**
	 * Static helpers only; never instantiated.
	 */
	private RankedGuiTextures() {
	}
}
