// Stand-in for Minecraft: net.minecraft.class_290.
package net.minecraft;

/**
 * These formats carry only a name here, not the vertex elements the real ones list.
 */
public class class_290 {
	/** POSITION_TEXTURE_COLOR */
	public static final class_293 field_1575 = new class_293("position_texture_color");
	/** POSITION_COLOR */
	public static final class_293 field_1576 = new class_293("position_color");
	/** POSITION_COLOR_TEXTURE_LIGHT_NORMAL */
	public static final class_293 field_1580 = new class_293("new_entity");
	/** POSITION_TEXTURE */
	public static final class_293 field_1585 = new class_293("position_texture");
}
