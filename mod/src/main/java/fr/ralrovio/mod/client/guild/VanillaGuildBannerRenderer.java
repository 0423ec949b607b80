/*
 * Draws a guild banner design centred in a given rectangle. When the design is null, the default
 * design is used. Its layers become a pattern list through resolvePatterns. A 20 by 40 model-unit
 * area is then scaled to fit the rectangle, and the "flag" part, base color and patterns are
 * passed to class_823.method_29999. Nothing is drawn when the context is null, the width or height
 * is zero or less, or the client's field_1687 is null.
 */
package fr.ralrovio.mod.client.guild;

import java.util.Optional;

import net.minecraft.class_1088;
import net.minecraft.class_1767;
import net.minecraft.class_2378;
import net.minecraft.class_2582;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_630;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_823;
import net.minecraft.class_9307;

final class VanillaGuildBannerRenderer {
    /**
     * Counts only layers that were added to the builder, so skipped layers do not use up any of
     * the 16 slots.
     */
    private static final int MAX_RENDERED_LAYERS = 16;
    private static final float MODEL_WIDTH = 20.0F;
    private static final float MODEL_HEIGHT = 40.0F;
    private static final float LOOM_MODEL_SCALE = 24.0F;
    private static final float CANVAS_SCALE = 0.6666667F;
    private static final float CANVAS_TOP_TO_ORIGIN = 44.0F;

    private VanillaGuildBannerRenderer() {
    }

    static void draw(class_332 context, GuildUiIntegration.BannerDesign design, int x, int y, int width, int height) {
        if (context == null || width <= 0 || height <= 0) {
            return;
        }
        class_310 client = class_310.method_1551();
        class_638 world = client.field_1687;
        if (world == null) {
            return;
        }
        GuildUiIntegration.BannerDesign resolvedDesign = design == null ? GuildUiIntegration.BannerDesign.DEFAULT : design;
        class_1767 baseColor = class_1767.method_7793(resolvedDesign.baseColor(), class_1767.field_7952);
        class_9307 patterns = resolvePatterns(world.method_30349().method_30530(class_7924.field_41252), resolvedDesign);
        class_630 canvas = client.method_31974().method_32072(class_5602.field_27678)
            .method_32086("flag");

        // One uniform scale is used, and the tighter side sets it. For example, a 60x100 box gives
        // min(3.0, 2.5) = 2.5 pixels per unit and a rendered height of 100. That puts originX at x
        // + 30 - 12*2.5 = x and originY at y + 0 + 44*2.5 = y + 110.
        float pixelsPerModelUnit = Math.min(width / MODEL_WIDTH, height / MODEL_HEIGHT);
        float renderedHeight = MODEL_HEIGHT * pixelsPerModelUnit;
        float originX = x + width / 2.0F - 12.0F * pixelsPerModelUnit;
        float originY = y + (height - renderedHeight) / 2.0F + CANVAS_TOP_TO_ORIGIN * pixelsPerModelUnit;

        class_308.method_24210();
        context.method_51448().method_22903();
        context.method_51448().method_46416(originX, originY, 0.0F);
        // The two scale steps multiply. The x and y scale is 24 * 0.6666667, about 16 times
        // pixelsPerModelUnit. The second step also negates z.
        float loomScale = LOOM_MODEL_SCALE * pixelsPerModelUnit;
        context.method_51448().method_22905(loomScale, loomScale, 1.0F);
        context.method_51448().method_46416(0.5F, -0.5F, 0.5F);
        context.method_51448().method_22905(CANVAS_SCALE, CANVAS_SCALE, -CANVAS_SCALE);
        // These two fields of the part are written before every draw, so the result does not
        // depend on values left by earlier code.
        canvas.field_3654 = 0.0F;
        canvas.field_3656 = -32.0F;
        class_823.method_29999(context.method_51448(), context.method_51450(), 15_728_880,
            class_4608.field_21444, canvas, class_1088.field_20847, true, baseColor, patterns);
        context.method_51448().method_22909();
        context.method_51452();
        class_308.method_24211();
    }

    /**
     * Walks the layers in order. A layer is skipped without being counted when its pattern string
     * does not parse through method_12829 or is not found in the registry. The loop stops once 16
     * layers have been added. For example, 20 layers that include 2 unknown ids produce the first
     * 16 valid ones.
     */
    private static class_9307 resolvePatterns(class_2378<class_2582> registry, GuildUiIntegration.BannerDesign design) {
        class_9307.class_3750 builder = new class_9307.class_3750();
        int layerCount = 0;
        for (GuildUiIntegration.BannerLayer layer : design.layers()) {
            if (layerCount >= MAX_RENDERED_LAYERS) {
                break;
            }
            class_2960 patternId = class_2960.method_12829(layer.pattern());
            if (patternId == null) {
                continue;
            }
            Optional<class_6880.class_6883<class_2582>> pattern = registry.method_55841(patternId);
            if (pattern.isEmpty()) {
                continue;
            }
            builder.method_16376(pattern.get(), class_1767.method_7793(layer.color(), class_1767.field_7963));
            layerCount++;
        }
        return builder.method_57573();
    }
}
