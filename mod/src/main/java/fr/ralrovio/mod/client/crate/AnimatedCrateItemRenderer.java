/*
 * Registers a built-in item renderer for every animated crate block item and every crate key, each
 * drawing a GeckoLib model found by its model name. register chooses the model kind for each item.
 * render builds the GeoItemRenderer on its first call and reuses it for every later stack of that
 * item.
 */
package fr.ralrovio.mod.client.crate;

import fr.ralrovio.mod.common.RalrovioBlocks;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.RalrovioItems;
import fr.ralrovio.mod.common.block.AnimatedCrateBlock;
import fr.ralrovio.mod.common.item.AnimatedCrateItem;
import fr.ralrovio.mod.common.item.AnimatedCrateKeyItem;

import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.DefaultedBlockGeoModel;
import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class AnimatedCrateItemRenderer<T extends class_1792 & GeoAnimatable> implements BuiltinItemRendererRegistry.DynamicItemRenderer {

    /**
     * A supplier, so the model is only created when the first render builds the renderer.
     */
    private final Supplier<GeoModel<T>> model;

    private GeoItemRenderer<T> renderer;

    private AnimatedCrateItemRenderer(Supplier<GeoModel<T>> model) {
        this.model = model;
    }

    public static void register() {
        for (AnimatedCrateBlock block : RalrovioBlocks.ANIMATED_CRATE_BLOCKS) {
            // Every crate block's item must be an AnimatedCrateItem and every key an
            // AnimatedCrateKeyItem, or these casts throw during registration.
            AnimatedCrateItem item = (AnimatedCrateItem) block.method_8389();
            class_2960 path = RalrovioCommon.getIdentifier(item.getModel().name());

            BuiltinItemRendererRegistry.INSTANCE.register(item,
                new AnimatedCrateItemRenderer<>(() -> (GeoModel) new DefaultedBlockGeoModel(path)));
        }

        for (class_1792 key : RalrovioItems.ANIMATED_CRATE_KEYS) {
            class_2960 path = RalrovioCommon.getIdentifier(((AnimatedCrateKeyItem) key).getModelName());

            BuiltinItemRendererRegistry.INSTANCE.register(key,
                new AnimatedCrateItemRenderer<>(() -> (GeoModel) new DefaultedItemGeoModel(path)));
        }
    }

    @Override
    public void render(class_1799 stack, class_811 mode, class_4587 matrices,
                       class_4597 vertexConsumers, int light, int overlay) {
        // Built lazily, on first render
        if (renderer == null) {
            renderer = new GeoItemRenderer<T>(model.get()) {
                @Override
                public class_1921 getRenderType(T animatable, class_2960 texture,
                                                class_4597 bufferSource, float partialTick) {
                    // Builds the render type from the texture alone, the same way the block
                    // renderer does, so a crate in hand and a placed crate use the same render
                    // type.
                    return class_1921.method_23578(texture);
                }
            }.useAlternateGuiLighting();
        }

        // Each call passes the stack and transform straight to the cached renderer.
        renderer.method_3166(stack, mode, matrices, vertexConsumers, light, overlay);
    }
}
