/*
 * Defines a block with a fixed box outline, inset two units from each side and 13 units tall, that
 * is moved by the offset its block state gives for each position. The codec rebuilds the block
 * from its settings alone.
 */
package fr.ralrovio.mod.common.horde;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

public final class HordePlantBlock extends class_2248 {
   public static final MapCodec<HordePlantBlock> CODEC = method_54094(HordePlantBlock::new);
   private static final class_265 SHAPE = class_2248.method_9541(2.0, 0.0, 2.0, 14.0, 13.0, 14.0);

   public HordePlantBlock(class_4970.class_2251 settings) {
      super(settings);
   }

   protected MapCodec<? extends class_2248> method_53969() {
      return CODEC;
   }

   /** Outline shifted by the state's per-position offset. */
   protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
      // The offset is taken from state and position on every call, so the moved shape is built
      // fresh each time rather than cached.
      class_243 offset = state.method_26226(world, pos);
      return SHAPE.method_1096(offset.field_1352, offset.field_1351, offset.field_1350);
   }
}
