/*
 * Exposes class_304's static CATEGORY_ORDER_MAP, a Map from String to Integer, through a static
 * Mixin accessor.
 */
package fr.ralrovio.mod.mixins.client;

import java.util.Map;

import net.minecraft.class_304;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_304.class)
public interface KeyBindingCategoryOrderAccessor {
    @Accessor("CATEGORY_ORDER_MAP")
    static Map<String, Integer> ralrovio$getCategoryOrderMap() {
        throw new AssertionError();
    }
}
