/*
 * Registers the mod's legendary armor material in the armor material registry when the class
 * loads, and keeps the registry entry for armor items to reference.
 */
package fr.ralrovio.mod.common;

import java.util.List;
import java.util.Map;

import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1802;
import net.minecraft.class_1856;
import net.minecraft.class_1935;
import net.minecraft.class_2378;
import net.minecraft.class_3417;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

public final class RalrovioArmorMaterials {
    /**
     * Defense points per armor slot, totalling 20 over a full set.
     */
    public static final class_6880<class_1741> LEGENDARY = register("legendary", Map.of(
            class_1738.class_8051.field_41934, 3,
            class_1738.class_8051.field_41935, 8,
            class_1738.class_8051.field_41936, 6,
            class_1738.class_8051.field_41937, 3
    ));

    private RalrovioArmorMaterials() {
    }

    private static class_6880<class_1741> register(String id, Map<class_1738.class_8051, Integer> defense) {
        // Enchantability is 18, toughness 3.0 and knockback resistance 0.1. The supplier builds
        // the repair ingredient lazily, and the single layer reuses the material id.
        return class_2378.method_47985(
                class_7923.field_48976,
                RalrovioCommon.getIdentifier(id),
                new class_1741(
                        defense,
                        18,
                        class_3417.field_21866,
                        () -> class_1856.method_8091(new class_1935[]{class_1802.field_22020}),
                        List.of(new class_1741.class_9196(RalrovioCommon.getIdentifier(id))),
                        3.0f,
                        0.1f
                )
        );
    }

    /**
     * Calling it only loads the class, whose static initializer performs the registration above.
     */
    public static void initialize() {
    }
}
