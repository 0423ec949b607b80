/*
 * Produces the quest strings shown on the pinned HUD and in the trainer hub. When any action of a
 * quest maps to a menu-opening action type, the quest's own title or description is replaced by a
 * translated instruction. The translation key is built from the action's key, the display surface
 * and whether the trainer hub key binding is available. Other quests keep their title, or their
 * description with line breaks normalized.
 */
package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.client.RalrovioClient;
import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import fr.ralrovio.mod.common.packet.server.TrainerPinnedQuestsHudPayload;
import fr.ralrovio.mod.common.trainer.TrainerActionType;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_304;

/** Builds quest text, replacing menu-opening quests with a key binding instruction. */
public final class TrainerQuestText {
    private TrainerQuestText() {}

    /** Pinned-HUD title for a quest. */
    public static String pinnedTitle(TrainerPinnedQuestsHudPayload.Entry quest) {
        if (quest == null) return "";
        // The first action that maps to a menu decides the instruction; any quest title is ignored
        // then.
        String menu = menuInstruction(quest.actions());
        if (menu != null) return trainerHubInstruction(menu, "hud").getString();
        return quest.title();
    }

    /** Quest description, with an instruction text for menu-related quests. */
    public static String description(TrainerHubPayload.QuestEntry quest, String fallback) {
        if (quest == null) return normalizeLineBreaks(fallback == null ? "" : fallback);
        String menu = menuInstruction(quest.actions());
        if (menu != null) return trainerHubInstruction(menu, "description").getString();
        // A blank description falls back to the given text, and null fallback becomes an empty
        // string before normalizing.
        return normalizeLineBreaks(quest.description().isBlank()
            ? (fallback == null ? "" : fallback) : quest.description());
    }

    /** First line of the same quest text, for compact pages. */
    public static String descriptionPreview(TrainerHubPayload.QuestEntry quest, String fallback) {
        String description = description(quest, fallback);
        // Character code 10 is the newline that normalizeLineBreaks produces, so the preview is
        // the text before the first break.
        int lineBreak = description.indexOf(10);
        return lineBreak < 0 ? description : description.substring(0, lineBreak);
    }

    /** Supports literal "\n" separators as well as direct newlines. */
    private static String normalizeLineBreaks(String description) {
        // CRLF is replaced before lone CR so "a\r\nb" becomes "a\nb" rather than two breaks.
        return description.replace("\\n", "\n").replace("\r\n", "\n").replace('\r', '\n');
    }

    /**
     * Unrecognised or unmapped actions are skipped; null is returned when no action maps to a menu
     * key.
     */
    private static String menuInstruction(List<String> actions) {
        if (actions == null) return null;
        for (String raw : actions) {
            TrainerActionType action = TrainerActionType.from(raw);
            if (action == null) continue;
            String key = switch (action) {
                case OPEN_TRAINER_PROFILE -> "open_trainer_profile";
                case OPEN_QUESTS_MENU -> "open_quest_menu";
                case OPEN_GUILDS_MENU -> "open_guilds_menu";
                case OPEN_PWARP_MENU -> "open_pwarp_menu";
                case OPEN_GTS_MENU -> "open_gts_menu";
                case OPEN_BOUTIQUE_MENU -> "open_boutique_menu";
                default -> null;
            };
            if (key != null) return "screen.ralrovio.trainer_hub.quest." + key;
        }
        return null;
    }

    private static class_2561 trainerHubInstruction(String translationRoot, String surface) {
        RalrovioClient client = RalrovioClient.getInstance();
        class_304 keyBinding = client == null ? null : client.getTrainerHubKeyBinding();
        // For example, a GTS quest on the HUD gives
        // "screen.ralrovio.trainer_hub.quest.open_gts_menu.hud", then ".bound" or ".unbound".
        String translation = translationRoot + "." + surface;
        // Only this branch passes method_16007 of the binding as the translation argument; a
        // missing client or binding uses the unbound text.
        if (keyBinding != null && !keyBinding.method_1415()) {
            return class_2561.method_43469(translation + ".bound", new Object[]{keyBinding.method_16007()});
        }
        return class_2561.method_43471(translation + ".unbound");
    }
}
