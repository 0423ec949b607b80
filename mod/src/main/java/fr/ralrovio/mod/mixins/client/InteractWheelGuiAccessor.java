/*
 * Exposes InteractWheelGUI's options Multimap from Orientation to InteractWheelOption through a
 * Mixin accessor. remap = false keeps the target and field names exactly as written.
 */
package fr.ralrovio.mod.mixins.client;

import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelGUI;
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption;
import com.cobblemon.mod.common.client.gui.interact.wheel.Orientation;
import com.google.common.collect.Multimap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = InteractWheelGUI.class, remap = false)
public interface InteractWheelGuiAccessor {

    @Accessor(value = "options", remap = false)
    Multimap<Orientation, InteractWheelOption> ralrovio$getOptions();
}
