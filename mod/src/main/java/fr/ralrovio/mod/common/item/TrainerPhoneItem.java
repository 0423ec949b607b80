/*
 * Opens the trainer hub on its "profile" page when a server player uses the phone. The client side
 * just reports success. The use fails without effect if the RalrovioServer singleton or its
 * trainer service is absent, and users that are not server players get a pass result.
 */
package fr.ralrovio.mod.common.item;

import fr.ralrovio.mod.server.RalrovioServer;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

public class TrainerPhoneItem extends class_1792 {

    public TrainerPhoneItem(class_1792.class_1793 settings) {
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
            if (server == null || server.getTrainerService() == null) {
                return class_1271.method_22431(stack);
            }

            // "profile" selects the hub page; the quest book opens the same hub on "quests".
            server.getTrainerService().openHub(player, "profile");
            return class_1271.method_22427(stack);
        }

        return class_1271.method_22430(stack);
    }
}
