/*
 * An armor item that records which armor set and slot it belongs to and plugs into GeckoLib as a
 * GeoItem. The slot supplies the armor type passed to super. The animatable cache is created once
 * per item instance, and no animation controllers are registered. The tooltip first calls
 * RalrovioArmorData.refreshLore on the stack, then builds the normal tooltip, and adds an extra
 * translated line to stacks that isRolledArmor rejects.
 */
package fr.ralrovio.mod.common.item;

import fr.ralrovio.mod.common.armor.RalrovioArmorData;
import fr.ralrovio.mod.common.armor.RalrovioArmorSet;
import fr.ralrovio.mod.common.armor.RalrovioArmorSlot;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_6880;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class RalrovioArmorItem extends class_1738 implements GeoItem {

    private final RalrovioArmorSet armorSet;
    private final RalrovioArmorSlot armorSlot;
    /**
     * Built in the field initializer from this, so getAnimatableInstanceCache hands back the same
     * cache on every call.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    public RalrovioArmorItem(class_6880<class_1741> material, RalrovioArmorSet armorSet, RalrovioArmorSlot armorSlot, class_1792.class_1793 settings) {
        super(material, armorSlot.getArmorType(), settings);
        this.armorSet = armorSet;
        this.armorSlot = armorSlot;
    }

    public RalrovioArmorSet getArmorSet() {
        return armorSet;
    }

    public RalrovioArmorSlot getArmorSlot() {
        return armorSlot;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    public Object getRenderProvider() {
        return GeoRenderProvider.DEFAULT;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        // Refreshing before super lets the base tooltip see any changes refreshLore makes to the
        // stack.
        RalrovioArmorData.refreshLore(stack);
        super.method_7851(stack, context, tooltip, type);
        // Unrolled stacks get one extra line after the base tooltip, with italics turned off.
        if (!RalrovioArmorData.isRolledArmor(stack)) {
            tooltip.add(class_2561.method_43471("armor.ralrovio.lore.unforged")
                    .method_27692(class_124.field_1063)
                    .method_27694(style -> style.method_10978(false)));
        }
    }
}
