/*
 * Draws a crate block with GeckoLib, loading its geometry, texture and animation files by the
 * crate's own model name, and raises the light of a fixed set of bones so they stay bright in the
 * dark. The nested Model supplies those resources and the render type, while the outer renderer
 * only changes the light for each bone and answers true from method_3563 for every crate.
 */
package fr.ralrovio.mod.client.crate;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.block.entity.AnimatedCrateBlockEntity;

import java.util.Set;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class AnimatedCrateBlockRenderer extends GeoBlockRenderer<AnimatedCrateBlockEntity> {

    /**
     * Bone names must match the names in the geo file exactly, case included, so a renamed bone
     * quietly stops glowing.
     */
    private static final Set<String> GLOWING_BONES = Set.of("lueur", "lueur_sombre", "flamme_g", "flamme_d");

    public AnimatedCrateBlockRenderer(class_5614.class_5615 context) {
        // The context is unused, and each renderer gets its own Model, which holds no fields.
        super(new Model());
    }

    @Override
    public void renderRecursively(class_4587 poseStack, AnimatedCrateBlockEntity animatable,
                                  GeoBone bone, class_1921 renderType,
                                  class_4597 bufferSource, class_4588 buffer,
                                  boolean isReRender, float partialTick, int packedLight,
                                  int packedOverlay, int colour) {
        // Glowing bones render at full brightness
        int light = GLOWING_BONES.contains(bone.getName()) ? 15728880 : packedLight;

        // Only the light argument is swapped; every other argument passes through unchanged.
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource,
            buffer, isReRender, partialTick, light, packedOverlay, colour);
    }

    @Override
    public boolean method_3563(AnimatedCrateBlockEntity blockEntity) {
        return true;
    }

    private static final class Model extends GeoModel<AnimatedCrateBlockEntity> {

        @Override
        public class_2960 getModelResource(AnimatedCrateBlockEntity crate) {
            // A crate whose model name() is basic loads geo/block/basic.geo.json,
            // textures/block/basic.png and animations/block/basic.animation.json, so all three
            // files must share that name.
            return RalrovioCommon.getIdentifier("geo/block/" + crate.getModel().name() + ".geo.json");
        }

        @Override
        public class_2960 getTextureResource(AnimatedCrateBlockEntity crate) {
            return RalrovioCommon.getIdentifier("textures/block/" + crate.getModel().name() + ".png");
        }

        @Override
        public class_2960 getAnimationResource(AnimatedCrateBlockEntity crate) {
            return RalrovioCommon.getIdentifier("animations/block/" + crate.getModel().name() + ".animation.json");
        }

        @Override
        public class_1921 getRenderType(AnimatedCrateBlockEntity crate, class_2960 texture) {
            return class_1921.method_23578(texture);
        }
    }
}
