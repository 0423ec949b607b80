// Stand-in for Minecraft: net.minecraft.class_3532.
package net.minecraft;

/**
 * sin and cos here call Math.sin and Math.cos directly, while Minecraft's helpers read a
 * precomputed table, so results can differ slightly.
 */
public class class_3532 {
	/** clamp */
	public static int method_15340(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
	/** clamp */
	public static float method_15363(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
	/** clamp */
	public static double method_15350(double value, double min, double max) { return value < min ? min : Math.min(value, max); }
	/** sqrt */
	public static float method_15355(float value) { return (float) Math.sqrt(value); }
	/** sin */
	public static float method_15374(float value) { return (float) Math.sin(value); }
	/** cos */
	public static float method_15362(float value) { return (float) Math.cos(value); }
	/** floor */
	public static int method_15375(float value) { return (int) Math.floor(value); }
	/** ceil */
	public static int method_15386(float value) { return (int) Math.ceil(value); }
	/** wrapDegrees */
	public static float method_15393(float degrees) { float f = degrees % 360.0F; if (f >= 180.0F) f -= 360.0F; if (f < -180.0F) f += 360.0F; return f; }
	/** floor */
	public static int method_15357(double value) { return (int) Math.floor(value); }
	/** lerp */
	public static float method_16439(float delta, float start, float end) { return start + delta * (end - start); }
	/** lerp */
	public static double method_16436(double delta, double start, double end) { return start + delta * (end - start); }
	/** lerp */
	public static int method_48781(float delta, int start, int end) { return start + (int) Math.floor(delta * (end - start)); }
}
