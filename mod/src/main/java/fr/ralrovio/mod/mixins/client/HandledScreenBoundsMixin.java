/*
 * Mixes RalrovioHandledScreenBounds into class_465. Both getters answer straight from the shadowed
 * fields field_2776 and field_2800, so code holding only the interface can read them.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.gui.RalrovioHandledScreenBounds;

import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_465.class)
public abstract class HandledScreenBoundsMixin implements RalrovioHandledScreenBounds {
    @Shadow
    protected int field_2776;

    @Shadow
    protected int field_2800;

    /**
     * Gives outside code the screen's left and top positions through the
     * RalrovioHandledScreenBounds interface.
     */
    @Override
    public int ralrovio$getX() {
        // Read live on each call, so a later change to the field is reflected immediately.
        return this.field_2776;
    }

    @Override
    public int ralrovio$getY() {
        return this.field_2800;
    }
}
