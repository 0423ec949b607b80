/*
 * Spends one scroll to trigger the trainer service's daily quest scroll action for a server
 * player, and reports the outcome on the player's action bar. A missing service, or
 * useDailyQuestScroll reporting no success, sends a translated error and fails without touching
 * the stack. On success, non-creative players lose one scroll, the item's use stat is counted, the
 * scroll sound plays, and the remaining use count from the result is shown.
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

public class DailyQuestScrollItem extends class_1792 {

    public DailyQuestScrollItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (world.field_9236) {
            return class_1271.method_22427(stack);
        }

        if (user instanceof class_3222 player) {
            RalrovioServer server = RalrovioServer.getInstance();
            TrainerService trainerService = server == null ? null : server.getTrainerService();
            if (trainerService == null) {
                player.method_7353(class_2561.method_43471("message.ralrovio.daily_quest_scroll.unavailable")
                        .method_27692(class_124.field_1061), true);
                return class_1271.method_22431(stack);
            }

            TrainerService.DailyTaskResetResult result = trainerService.useDailyQuestScroll(player);
            // The scroll is spent only after the service accepts, so hitting the limit costs
            // nothing.
            if (!result.success()) {
                player.method_7353(class_2561.method_43471("message.ralrovio.daily_quest_scroll.limit")
                        .method_27692(class_124.field_1061), true);
                return class_1271.method_22431(stack);
            }

            // Creative players keep their scroll.
            if (!player.method_7337()) {
                stack.method_7934(1);
            }

            player.method_7259(class_3468.field_15372.method_14956(this));
            player.method_17356(RalrovioSounds.SCROLL_OPEN, class_3419.field_15248, 0.85F, 1.0F);
            // remainingUses from the result fills the translation's argument, so the message shows
            // how many uses are left.
            player.method_7353(class_2561.method_43469("message.ralrovio.daily_quest_scroll.used", result.remainingUses())
                    .method_27692(class_124.field_1060), true);
            return class_1271.method_22427(stack);
        }

        return class_1271.method_22430(stack);
    }
}
