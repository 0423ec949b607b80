/*
 * Chooses the text shown for a trainer quest in the HUD and in quest descriptions. When a quest's
 * actions include OPEN_TRAINER_PROFILE, compared case-insensitively, its own title or description
 * is replaced. The replacement is a translated instruction whose key adds "hud" or "description",
 * then "bound" or "unbound" depending on the trainer hub key binding.
 */
package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.client.RalrovioClient;
import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import fr.ralrovio.mod.common.packet.server.TrainerPinnedQuestsHudPayload;
import fr.ralrovio.mod.common.trainer.TrainerActionType;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_304;

public final class TrainerQuestText {
    private static final String OPEN_TRAINER_PROFILE_ACTION = TrainerActionType.OPEN_TRAINER_PROFILE.name();
    private static final String OPEN_TRAINER_PROFILE_TRANSLATION = "screen.ralrovio.trainer_hub.quest.open_trainer_profile";

    private TrainerQuestText() {
    }

    public static String pinnedTitle(TrainerPinnedQuestsHudPayload.Entry quest) {
        if (quest == null) {
            return "";
        }
        if (!opensTrainerProfile(quest.actions())) {
            return quest.title();
        }
        return trainerProfileInstruction("hud").getString();
    }

    public static String description(TrainerHubPayload.QuestEntry quest, String fallback) {
        if (quest == null) {
            return fallback == null ? "" : fallback;
        }
        if (opensTrainerProfile(quest.actions())) {
            return trainerProfileInstruction("description").getString();
        }
        // A blank description falls back like a null quest: the given fallback, or an empty string
        // when that is null too.
        return quest.description().isBlank() ? (fallback == null ? "" : fallback) : quest.description();
    }

    private static boolean opensTrainerProfile(List<String> actions) {
        if (actions == null) {
            return false;
        }
        return actions.stream().anyMatch(OPEN_TRAINER_PROFILE_ACTION::equalsIgnoreCase);
    }

    private static class_2561 trainerProfileInstruction(String surface) {
        RalrovioClient client = RalrovioClient.getInstance();
        class_304 keyBinding = client == null ? null : client.getTrainerHubKeyBinding();
        String translation = OPEN_TRAINER_PROFILE_TRANSLATION + "." + surface;
        // The bound variant receives the key's display text as its argument; a missing client or
        // binding, or one flagged by method_1415, uses a key such as
        // "screen.ralrovio.trainer_hub.quest.open_trainer_profile.hud.unbound".
        if (keyBinding != null && !keyBinding.method_1415()) {
            return class_2561.method_43469(translation + ".bound", keyBinding.method_16007());
        }
        return class_2561.method_43471(translation + ".unbound");
    }
}
