/*
 * Accessor that returns the world renderer's private entityOutlinePostProcessor as a class_279.
 * Casting the renderer to this interface gives other code the processor without reflection.
 */
package fr.ralrovio.mod.mixins.client;

import net.minecraft.class_279;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the world renderer's entity-outline post-processor.
 */
@Mixin(class_761.class)
public interface HordeOutlineAccessor {

    @Accessor("entityOutlinePostProcessor")
    class_279 ralrovio$getEntityOutlinePostProcessor();
}
