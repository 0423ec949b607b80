/*
 * A single tool that mines like an axe, pickaxe, shovel and hoe at once. The constructor attaches
 * a tool component built from one material, which gives that material's speed on all four mineable
 * tags. Right-click actions are delegated to the axe, shovel and hoe items in a fixed priority
 * order.
 */
package fr.ralrovio.mod.common.item;

import java.util.List;

import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1831;
import net.minecraft.class_1832;
import net.minecraft.class_1834;
import net.minecraft.class_1838;
import net.minecraft.class_3481;
import net.minecraft.class_9334;
import net.minecraft.class_9424;

public class DittoMultitoolItem extends class_1831 {

    public DittoMultitoolItem(class_1792.class_1793 settings) {
        // The component is set on the settings before super runs, so every stack of this item
        // carries these mining rules.
        super(class_1834.field_22033, settings.method_57349(
                class_9334.field_50077,
                createMultitoolComponent(class_1834.field_22033)
        ));
    }

    // Axe action first; otherwise shovel then hoe, or hoe then shovel while sneaking.
    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1269 axeResult = class_1802.field_22025.method_7884(context);
        if (axeResult != class_1269.field_5811) {
            return axeResult;
        }

        // method_8036 can be null when no player is behind the context, and that case takes the
        // non-sneaking order.
        if (context.method_8036() != null && context.method_8036().method_5715()) {
            class_1269 hoeResult = class_1802.field_22026.method_7884(context);
            return hoeResult == class_1269.field_5811 ? class_1802.field_22023.method_7884(context) : hoeResult;
        }

        class_1269 shovelResult = class_1802.field_22023.method_7884(context);
        return shovelResult == class_1269.field_5811 ? class_1802.field_22026.method_7884(context) : shovelResult;
    }

    /**
     * The drop-denying rule for the material's method_58419 tag comes first, so it is matched
     * before the mineable rules. Blocks outside every tag mine at the default speed of 1.0, and
     * each block mined costs 1 durability.
     */
    private static class_9424 createMultitoolComponent(class_1832 material) {
        float effectiveBlockSpeed = material.method_8027();
        return new class_9424(
                List.of(
                        class_9424.class_9425.method_58427(material.method_58419()),
                        class_9424.class_9425.method_58428(class_3481.field_33715, effectiveBlockSpeed),
                        class_9424.class_9425.method_58428(class_3481.field_33713, effectiveBlockSpeed),
                        class_9424.class_9425.method_58428(class_3481.field_33716, effectiveBlockSpeed),
                        class_9424.class_9425.method_58428(class_3481.field_33714, effectiveBlockSpeed)
                ),
                1.0F,
                1
        );
    }
}
