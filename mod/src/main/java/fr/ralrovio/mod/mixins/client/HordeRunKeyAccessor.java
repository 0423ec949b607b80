/*
 * Mixin accessor for the private timesPressed counter of class_304, which wasPressed counts down.
 * HordeRunKeysMixin raises it for the run keys that hold no key code of their own.
 */
package fr.ralrovio.mod.mixins.client;

import net.minecraft.class_304;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads and writes the press count of a key binding.
 */
@Mixin(class_304.class)
public interface HordeRunKeyAccessor {

    @Accessor("timesPressed")
    int ralrovio$getTimesPressed();

    @Accessor("timesPressed")
    void ralrovio$setTimesPressed(int timesPressed);
}
