/*
 * Handles use of a scroll item by asking the trainer service to reset the player's weekly quests.
 * Only the server side decides. A missing service, a locked feature or a reached limit each send a
 * message and return method_22431 with the stack untouched. Only an accepted reset consumes one
 * item (unless method_7337 is true), then runs the follow-up calls and reports the remaining uses
 * from the result.
 */
package fr.ralrovio.mod.common.item;

import fr.ralrovio.mod.common.RalrovioSounds;
import fr.ralrovio.mod.server.RalrovioServer;
import fr.ralrovio.mod.server.trainer.TrainerService;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3468;

/** Consumable that resets weekly quests once the player has unlocked the feature. */
public class WeeklyQuestScrollItem extends class_1792 {
    public WeeklyQuestScrollItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // On the field_9236 side the stack is returned unchanged without contacting any service.
        if (world.field_9236) {
            return class_1271.method_22427(stack);
        }
        // Users that are not class_3222 skip all of this and fall through to the method_22430
        // result at the end.
        if (user instanceof class_3222 player) {
            RalrovioServer server = RalrovioServer.getInstance();
            TrainerService trainerService = server == null ? null : server.getTrainerService();
            if (trainerService == null) {
                // Fail closed while the trainer service is unavailable.
                player.method_7353(class_2561.method_43471("message.ralrovio.weekly_quest_scroll.unavailable")
                        .method_27692(class_124.field_1061), true);
                return class_1271.method_22431(stack);
            }
            TrainerService.WeeklyTaskResetResult result = trainerService.useWeeklyQuestScroll(player);
            if (!result.success()) {
                // A locked result puts the required level into its message, and any other failure
                // uses the limit message with no argument.
                class_2561 message = result.locked()
                        ? class_2561.method_43469("message.ralrovio.weekly_quest_scroll.locked",
                                result.requiredLevel())
                        : class_2561.method_43471("message.ralrovio.weekly_quest_scroll.limit");
                player.method_7353(message.method_27661().method_27692(class_124.field_1061), true);
                return class_1271.method_22431(stack);
            }

            // Consume only after the server has accepted the quest reset.
            if (!player.method_7337()) {
                stack.method_7934(1);
            }
            player.method_7259(class_3468.field_15372.method_14956(this));
            player.method_17356(RalrovioSounds.SCROLL_OPEN, class_3419.field_15248, 0.85f, 0.9f);
            player.method_7353(class_2561.method_43469("message.ralrovio.weekly_quest_scroll.used",
                    result.remainingUses()).method_27692(class_124.field_1060), true);
            return class_1271.method_22427(stack);
        }
        return class_1271.method_22430(stack);
    }
}
