/*
 * Registers two sound events under ids from RalrovioCommon.getIdentifier when the class is first
 * initialized.
 */
package fr.ralrovio.mod.common;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class RalrovioSounds {

    private RalrovioSounds() {}

    public static final class_3414 AZURE_FLUTE = register("item.azure_flute.play");
    public static final class_3414 SCROLL_OPEN = register("item.scroll.open");

    /**
     * Empty body: calling it only forces class initialization, which registers both sounds.
     */
    public static void initialize() {

    }

    /**
     * The same id names both the registry entry and the created sound event.
     */
    private static class_3414 register(String path) {
        class_2960 id = RalrovioCommon.getIdentifier(path);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }
}
