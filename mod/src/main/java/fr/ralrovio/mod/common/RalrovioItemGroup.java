/*
 * Creates, once when the class loads, the key and the tab object that RalrovioCommon.onInitialize
 * hands to registration. Both are static final, so every caller shares the same instances.
 */
package fr.ralrovio.mod.common;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

/**
 * Single creative inventory tab holding the mod's content, registered in
 * RalrovioCommon.onInitialize.
 */
public class RalrovioItemGroup {

    /**
     * Named ralrovio:main_item_group and scoped by the method_30517 result of field_44687.
     */
    public static final class_5321<class_1761> MAIN_ITEM_GROUP_KEY = class_5321.method_29179(class_7923.field_44687.method_30517(), RalrovioCommon.getIdentifier("main_item_group"));
    public static final class_1761 MAIN_ITEM_GROUP = FabricItemGroup.builder()
            .method_47320(() -> new class_1799(class_1802.field_8477))
            .method_47321(class_2561.method_43470("Ralrovio"))
            .method_47324();
}
