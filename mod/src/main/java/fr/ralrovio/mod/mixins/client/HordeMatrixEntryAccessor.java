/*
 * Mixin accessor for the private canSkipNormalization field of class_4587.class_4665. A caller
 * casts an entry to this interface to read or overwrite the flag, and the setter affects only that
 * one entry.
 */
package fr.ralrovio.mod.mixins.client;

import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads and writes the {@code canSkipNormalization} flag of a matrix stack entry.
 */
@Mixin(class_4587.class_4665.class)
public interface HordeMatrixEntryAccessor {

    @Accessor("canSkipNormalization")
    boolean ralrovio$canSkipNormalization();

    @Accessor("canSkipNormalization")
    void ralrovio$setCanSkipNormalization(boolean value);
}
