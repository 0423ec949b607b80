/*
 * Lets a player mark a zone with a wand item. Attacking a block while holding it records the first
 * position, using it on a block records the second, and using it in the air opens an editor. Each
 * action reaches the spawn-zone service through the server singleton. It runs only where
 * world.field_9236 is false and the player is a class_3222. When no server or service exists, the
 * action is skipped but the same result is still returned.
 */
package fr.ralrovio.mod.common.item;

import fr.ralrovio.mod.common.RalrovioItems;
import fr.ralrovio.mod.server.RalrovioServer;
import fr.ralrovio.mod.server.spawnzone.SpawnZoneService;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

public final class SpawnZoneWandItem extends class_1792 {
    /**
     * Guards registerInteractionCallback so the attack handler is added to the Fabric event at
     * most once, even with repeated or concurrent calls.
     */
    private static final AtomicBoolean CALLBACK_REGISTERED = new AtomicBoolean(false);

    public SpawnZoneWandItem(class_1792.class_1793 settings) {
        super(settings);
    }

    public static void registerInteractionCallback() {
        if (!CALLBACK_REGISTERED.compareAndSet(false, true)) {
            return;
        }
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            // The check uses the stack in the hand the event reports, so the wand acts only when
            // it is in that hand.
            class_1799 stack = player.method_5998(hand);
            if (!stack.method_31574(RalrovioItems.SPAWN_ZONE_WAND)) {
                return class_1269.field_5811;
            }
            if (!world.field_9236 && player instanceof class_3222 serverPlayer) {
                SpawnZoneService service = service();
                if (service != null) {
                    service.selectFirstPosition(serverPlayer, pos);
                }
            }
            // Returns field_5812 whenever the wand is held, on both sides, whether or not the
            // service ran.
            return class_1269.field_5812;
        });
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.method_8045();
        class_1657 player = context.method_8036();
        if (!world.field_9236 && player instanceof class_3222 serverPlayer) {
            SpawnZoneService service = service();
            if (service != null) {
                service.selectSecondPosition(serverPlayer, context.method_8037());
            }
        }
        return class_1269.field_5812;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (!world.field_9236 && user instanceof class_3222 serverPlayer) {
            SpawnZoneService service = service();
            if (service != null) {
                service.openEditor(serverPlayer);
            }
        }
        // The second argument is world.field_9236, so the returned result differs between the two
        // sides.
        return class_1271.method_29237(stack, world.field_9236);
    }

    private static SpawnZoneService service() {
        RalrovioServer server = RalrovioServer.getInstance();
        return server == null ? null : server.getSpawnZoneService();
    }
}
