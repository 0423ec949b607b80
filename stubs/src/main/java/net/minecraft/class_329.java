// Stand-in for Minecraft: net.minecraft.class_329.
package net.minecraft;

public class class_329 {
	private final class_338 chatHud = new class_338();

	/** getChatHud */
	public class_338 method_1743() {
		return chatHud;
	}
	private int ticks;
	private class_2561 title;
	private class_2561 subtitle;
	private int titleFadeInTicks = 10;
	private int titleStayTicks = 70;
	private int titleFadeOutTicks = 20;

	/** tick */
	public void method_1823(boolean paused) {
		if (!paused) ticks++;
	}

	/** getTicks */
	public int method_1738() {
		return ticks;
	}

	/** setTitleTicks */
	public void method_34001(int fadeInTicks, int stayTicks, int fadeOutTicks) {
		this.titleFadeInTicks = fadeInTicks;
		this.titleStayTicks = stayTicks;
		this.titleFadeOutTicks = fadeOutTicks;
	}

	/** setTitle */
	public void method_34004(class_2561 title) {
		// Unlike Minecraft, which also starts the title's display countdown here, the stub only
		// stores it, so the title stays until replaced.
		this.title = title;
	}

	/** setSubtitle */
	public void method_34002(class_2561 subtitle) {
		this.subtitle = subtitle;
	}

	/** The title shown (stand-in helper). */
	public class_2561 title() {
		return title;
	}

	/** The subtitle shown (stand-in helper). */
	public class_2561 subtitle() {
		return subtitle;
	}
}
