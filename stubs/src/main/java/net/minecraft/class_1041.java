// Stand-in for Minecraft: net.minecraft.class_1041.
package net.minecraft;

public class class_1041 {
	private int framebufferWidth = 1920;
	private int framebufferHeight = 1080;
	private int scaledWidth;
	private int scaledHeight;
	private double scaleFactor;
	private int guiScale;

	/** A 1920x1080 window at the automatic GUI scale (4: 480x270 scaled). */
	public class_1041() {
		method_15997(method_4476(0, false));
	}

	/** Sets the framebuffer size (the host's resize) and the GUI scale again (0 = automatic). */
	public void resize(int framebufferWidth, int framebufferHeight, int guiScale) {
		this.framebufferWidth = framebufferWidth;
		this.framebufferHeight = framebufferHeight;
		this.guiScale = guiScale;
		method_15997(method_4476(guiScale, false));
	}

	/** calculateScaleFactor(guiScale, forceUnicodeFont): the largest scale (up to guiScale, 0 = no limit) keeping 320x240 scaled. */
	public int method_4476(int guiScale, boolean forceUnicodeFont) {
		int scale = 1;
		while (scale != guiScale && scale < framebufferWidth && scale < framebufferHeight && framebufferWidth / (scale + 1) >= 320 && framebufferHeight / (scale + 1) >= 240) {
			scale++;
		}
		return scale;
	}

	/** setScaleFactor */
	public void method_15997(double scaleFactor) {
		this.scaleFactor = scaleFactor;
		int w = (int) (framebufferWidth / scaleFactor);
		this.scaledWidth = framebufferWidth / scaleFactor > w ? w + 1 : w;
		int h = (int) (framebufferHeight / scaleFactor);
		this.scaledHeight = framebufferHeight / scaleFactor > h ? h + 1 : h;
	}

	/** getScaleFactor */
	public double method_4495() {
		return scaleFactor;
	}

	/** getScaledWidth */
	public int method_4486() {
		return scaledWidth;
	}

	/** getScaledHeight */
	public int method_4502() {
		return scaledHeight;
	}

	/** getFramebufferWidth */
	public int method_4489() {
		return framebufferWidth;
	}

	/** getFramebufferHeight */
	public int method_4506() {
		return framebufferHeight;
	}

	/** getWidth */
	public int method_4480() {
		return framebufferWidth;
	}

	/** getHeight */
	public int method_4507() {
		return framebufferHeight;
	}

	/** getHandle: no GLFW window in the stand-in. */
	public long method_4490() {
		return 0L;
	}
}
