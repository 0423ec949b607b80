/*
 * An item whose glint flag is fixed per instance at construction, false unless the two-argument
 * constructor asks for it.
 */
package fr.ralrovio.mod.common.item;

import net.minecraft.class_1792;
import net.minecraft.class_1799;

public class LoreItem extends class_1792 {

    private boolean hasClint;

    public LoreItem(class_1792.class_1793 settings) {
        this(settings, false);
    }

    public LoreItem(class_1792.class_1793 settings, boolean hasClint) {
        super(settings);

        this.hasClint = hasClint;
    }

    @Override
    public boolean method_7886(class_1799 stack) {
        return this.hasClint;
    }

}
