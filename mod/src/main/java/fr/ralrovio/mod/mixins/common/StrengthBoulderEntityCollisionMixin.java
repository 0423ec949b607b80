/*
 * Adds the same boulder shapes to the static findCollisionsForMovement of class_1297, which
 * returns a List rather than an Iterable. At RETURN it queries StrengthBoulderVirtualState with
 * the method's world, entity and box, and replaces the result with a new list only if shapes come
 * back.
 */
package fr.ralrovio.mod.mixins.common;

import fr.ralrovio.mod.common.strengthboulder.StrengthBoulderVirtualState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_265;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class StrengthBoulderEntityCollisionMixin {
    @Inject(method = "findCollisionsForMovement", at = @At("RETURN"), cancellable = true)
    private static void ralrovio$appendPersonalBoulderMovementCollisions(
            class_1297 entity,
            class_1937 world,
            List<class_265> entityCollisions,
            class_238 box,
            CallbackInfoReturnable<List<class_265>> callback
    ) {
        List<class_265> personalBoulders = StrengthBoulderVirtualState.collisionShapes(world, entity, box);
        // An empty result keeps the original list object, so no copy is made on that path.
        if (personalBoulders.isEmpty()) {
            return;
        }

        // A fresh ArrayList leaves the list returned by the original method unchanged. Vanilla
        // shapes stay first and boulder shapes follow.
        List<class_265> combined = new ArrayList<>(callback.getReturnValue());
        combined.addAll(personalBoulders);
        callback.setReturnValue(combined);
    }
}
