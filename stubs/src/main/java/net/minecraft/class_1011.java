// Stand-in for Minecraft: net.minecraft.class_1011.
package net.minecraft;

/** NativeImage: pixels held in an int array (ABGR, as the real one). */
public class class_1011 implements AutoCloseable {
	/** Format */
	public enum class_1012 {
		/** RGBA */
		field_4997;
	}
	private final class_1012 format;
	private final int width;
	private final int height;
	private final int[] pixels;
	public class_1011(int width, int height, boolean useStb) { this(class_1012.field_4997, width, height, useStb); }
	public class_1011(class_1012 format, int width, int height, boolean useStb) { this.format = format; this.width = width; this.height = height; this.pixels = new int[width * height]; }
	/** read: decodes a PNG */
	public static class_1011 method_4309(java.io.InputStream stream) throws java.io.IOException { java.awt.image.BufferedImage read = javax.imageio.ImageIO.read(stream); if (read == null) throw new java.io.IOException("Not an image"); class_1011 image = new class_1011(read.getWidth(), read.getHeight(), false); for (int y = 0; y < image.height; y++) for (int x = 0; x < image.width; x++) { int argb = read.getRGB(x, y); image.method_4305(x, y, argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF); } return image; }
	/** getWidth */
	public int method_4307() { return width; }
	/** getHeight */
	public int method_4323() { return height; }
	/** setColor (ABGR) */
	public void method_4305(int x, int y, int color) { pixels[y * width + x] = color; }
	/** fillRect (ABGR) */
	public void method_4326(int x, int y, int width, int height, int color) { for (int dy = 0; dy < height; dy++) for (int dx = 0; dx < width; dx++) method_4305(x + dx, y + dy, color); }
	/** read: decodes PNG bytes */
	public static class_1011 method_49277(byte[] bytes) throws java.io.IOException { return method_4309(new java.io.ByteArrayInputStream(bytes)); }
	/** getColor (ABGR) */
	public int method_4315(int x, int y) { return pixels[y * width + x]; }
	@Override public void close() { }
	/** resizeSubRectTo: scales the rectangle (nearest pixel) to fill the target image */
	public void method_4300(int x, int y, int width, int height, class_1011 target) {
		for (int ty = 0; ty < target.height; ty++)
			for (int tx = 0; tx < target.width; tx++)
				target.method_4305(tx, ty, method_4315(x + tx * width / target.width, y + ty * height / target.height));
	}
	/** getRed (the pixels are ABGR) */
	public byte method_35623(int x, int y) { return (byte) (method_4315(x, y) & 0xFF); }
	/** getGreen */
	public byte method_35624(int x, int y) { return (byte) (method_4315(x, y) >> 8 & 0xFF); }
	/** getBlue */
	public byte method_35625(int x, int y) { return (byte) (method_4315(x, y) >> 16 & 0xFF); }
}
