// Stand-in for Minecraft: com.mojang.blaze3d.platform.GlStateManager.
package com.mojang.blaze3d.platform;

import net.minecraft.*;

public class GlStateManager {
	/** DstFactor */
	public enum class_4534 {
		ONE, ONE_MINUS_SRC_ALPHA, SRC_ALPHA, ZERO
	}
	/** SrcFactor */
	public enum class_4535 {
		DST_COLOR, ONE, ONE_MINUS_SRC_ALPHA, SRC_ALPHA, ZERO
	}

	/** The framebuffer bound for drawing (0: the window's). */
	private static int boundFramebuffer;

	public static int getBoundFramebuffer() {
		return boundFramebuffer;
	}

	public static void _glBindFramebuffer(int target, int framebuffer) {
		boundFramebuffer = framebuffer;
	}
}
