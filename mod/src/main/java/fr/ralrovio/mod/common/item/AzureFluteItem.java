/*
 * Turns right-clicks with the flute into a held use that the server-side warp service controls. On
 * the client the hand is only marked as in use. On the server, useAzureFlute decides whether the
 * use starts, and releasing before the 354-tick use time runs out calls cancelAzureFlute. Both
 * calls go through the RalrovioServer singleton, and a missing server or warp service makes the
 * use fail without effect.
 */
package fr.ralrovio.mod.common.item;

import fr.ralrovio.mod.server.RalrovioServer;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

public class AzureFluteItem extends class_1792 {

    public AzureFluteItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // The client cannot reach the warp service, so it starts the use locally and reports
        // success; the server-side call makes the real decision.
        if (world.field_9236) {
            user.method_6019(hand);
            return class_1271.method_22427(stack);
        }

        if (user instanceof class_3222 player) {
            RalrovioServer server = RalrovioServer.getInstance();
            if (server == null || server.getArceusWarpService() == null) {
                return class_1271.method_22431(stack);
            }

            // The hand is set in use only when the service accepts, so a refused flute never
            // enters the held use and never reaches method_7840.
            if (server.getArceusWarpService().useAzureFlute(player, hand, stack)) {
                user.method_6019(hand);
                return class_1271.method_22427(stack);
            }

            return class_1271.method_22431(stack);
        }

        return class_1271.method_22430(stack);
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_39058;
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        return 354;
    }

    @Override
    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        // A remainingUseTicks above zero means the use was released early: releasing after 100
        // ticks leaves 254 and cancels. Client calls and users that are not server players are
        // ignored.
        if (world.field_9236 || remainingUseTicks <= 0 || !(user instanceof class_3222 player)) {
            return;
        }

        RalrovioServer server = RalrovioServer.getInstance();
        if (server != null && server.getArceusWarpService() != null) {
            server.getArceusWarpService().cancelAzureFlute(player);
        }
    }

}
