/*
 * Exposes the visibleMessages field of class_338, a list of class_303.class_7590, through a Mixin
 * accessor so other code can read it.
 */
package fr.ralrovio.mod.mixins.client;

import java.util.List;

import net.minecraft.class_303;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_338.class)
public interface ChatHudAccessor {
    @Accessor("visibleMessages")
    List<class_303.class_7590> ralrovio$getVisibleMessages();
}
