/*
 * Extends the block-collision query of class_1941 with extra shapes that
 * StrengthBoulderVirtualState computes for the given world, entity and box. The injection runs at
 * RETURN, wraps the vanilla Iterable and leaves the result untouched when there is nothing to add.
 */
package fr.ralrovio.mod.mixins.common;

import fr.ralrovio.mod.common.strengthboulder.StrengthBoulderVirtualState;

import java.util.List;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.class_1297;
import net.minecraft.class_1941;
import net.minecraft.class_238;
import net.minecraft.class_265;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1941.class)
public interface StrengthBoulderCollisionMixin {
    @Inject(method = "getBlockCollisions", at = @At("RETURN"), cancellable = true)
    private void ralrovio$appendPersonalBoulderCollisions(
            class_1297 entity,
            class_238 box,
            CallbackInfoReturnable<Iterable<class_265>> callback
    ) {
        // A null entity or box passes the vanilla result through unchanged before collisionShapes
        // would receive it.
        if (entity == null || box == null) {
            return;
        }

        List<class_265> personalBoulders = StrengthBoulderVirtualState.collisionShapes(entity.method_37908(), entity, box);
        if (personalBoulders.isEmpty()) {
            return;
        }

        // The vanilla iterable is captured and both sources are streamed lazily. Vanilla shapes
        // come first, then the boulder shapes. Each iterator() call builds a fresh concatenated
        // stream, so the result can be walked more than once if vanilla allows it.
        Iterable<class_265> vanilla = callback.getReturnValue();
        callback.setReturnValue(() -> Stream.concat(
                        StreamSupport.stream(vanilla.spliterator(), false),
                        personalBoulders.stream()
                )
                .iterator());
    }
}
