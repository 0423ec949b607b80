/*
 * Exposes class_332's drawTooltip through a Mixin invoker. Outside code can then draw a list of
 * class_5684 components at x, y with a given class_327 and class_8000.
 */
package fr.ralrovio.mod.mixins.client;

import java.util.List;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;
import net.minecraft.class_8000;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_332.class)
public interface DrawContextTooltipAccessor {
    @Invoker("drawTooltip")
    void ralrovio$drawTooltipComponents(class_327 textRenderer, List<class_5684> components, int x, int y, class_8000 positioner);
}
