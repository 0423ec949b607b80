/*
 * Accessor for the in-game HUD's private title and subtitle texts. Both getters are nullable, so
 * callers must handle a null result before using the text.
 */
package fr.ralrovio.mod.mixins.client;

import net.minecraft.class_2561;
import net.minecraft.class_329;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the in-game HUD's private {@code title}/{@code subtitle} texts.
 */
@Mixin(class_329.class)
public interface RaidInGameHudAccessor {

    @Accessor("title")
    @Nullable class_2561 ralrovio$getTitle();

    @Accessor("subtitle")
    @Nullable class_2561 ralrovio$getSubtitle();
}
