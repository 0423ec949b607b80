/*
 * Draws ranked-screen icons chosen by single-character glyph keys, each mapped to an image file
 * and its pixel size. draw returns false for a glyph with no entry, so the caller can fall back to
 * other drawing.
 */
package fr.ralrovio.mod.client.ranked;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.Map;

import net.minecraft.class_332;

final class RankedIconRenderer {
	/**
	 * inset crops that many texels from every edge of the image; the three-argument constructor
	 * uses 0 to draw the whole image.
	 */
	private record Icon(String name, int width, int height, int inset) {
		private Icon(String name, int width, int height) {
			this(name, width, height, 0);
		}
	}

	private static final java.util.Map<String, Icon> ICONS = java.util.Map.ofEntries(
			java.util.Map.entry("", new Icon("unranked.png", 1254, 1254, 180)),
			java.util.Map.entry("人", new Icon("cobbledollar_icon.png", 13, 13)),
			java.util.Map.entry("有", new Icon("moon_icon.png", 14, 14)),
			java.util.Map.entry("游", new Icon("36x36beginner_1.png", 36, 36)),
			java.util.Map.entry("龙", new Icon("36x36beginner_2.png", 36, 36)),
			java.util.Map.entry("树", new Icon("36x36beginner_3.png", 36, 36)),
			java.util.Map.entry("疑", new Icon("36x36expert_1.png", 36, 36)),
			java.util.Map.entry("层", new Icon("36x36expert_2.png", 36, 36)),
			java.util.Map.entry("冷", new Icon("36x36expert_3.png", 36, 36)),
			java.util.Map.entry("洲", new Icon("36x36expert_4.png", 36, 36)),
			java.util.Map.entry("冲", new Icon("36x36expert_5.png", 36, 36)),
			java.util.Map.entry("射", new Icon("36x36great_1.png", 36, 36)),
			java.util.Map.entry("略", new Icon("36x36great_2.png", 36, 36)),
			java.util.Map.entry("竟", new Icon("36x36great_3.png", 36, 36)),
			java.util.Map.entry("范", new Icon("36x36great_4.png", 36, 36)),
			java.util.Map.entry("句", new Icon("36x36ultra_1.png", 36, 36)),
			java.util.Map.entry("室", new Icon("36x36ultra_2.png", 36, 36)),
			java.util.Map.entry("异", new Icon("36x36ultra_3.png", 36, 36)),
			java.util.Map.entry("激", new Icon("36x36ultra_4.png", 36, 36)),
			java.util.Map.entry("汉", new Icon("36x36ultra_5.png", 36, 36)),
			java.util.Map.entry("村", new Icon("36x36veteran_1.png", 36, 36)),
			java.util.Map.entry("哈", new Icon("36x36veteran_2.png", 36, 36)),
			java.util.Map.entry("演", new Icon("36x36veteran_3.png", 36, 36)),
			java.util.Map.entry("策", new Icon("36x36veteran_4.png", 36, 36)),
			java.util.Map.entry("简", new Icon("36x36veteran_5.png", 36, 36)),
			java.util.Map.entry("卡", new Icon("36x36masters.png", 36, 36))
	);

	static boolean draw(class_332 context, String glyph, int x, int y, int size) {
		// A blank glyph (empty or whitespace only) is turned into the blank key, which selects
		// unranked.png.
		Icon icon = ICONS.get(glyph.isBlank() ? "" : glyph);
		if (icon == null)
			return false;
		context.method_51452();
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.setShaderColor(1, 1, 1, 1);
		// The icon is drawn as a size x size square. The source region is the image minus its
		// inset on each side: for unranked.png, 1254 - 2*180 gives a central 894x894 region
		// starting at texel (180,180).
		context.method_25293(RalrovioCommon.getIdentifier("textures/gui/trainer/ranked/icons/" + icon.name), x, y, size, size,
				icon.inset, icon.inset, icon.width - 2 * icon.inset, icon.height - 2 * icon.inset, icon.width, icon.height);
		return true;
	}

	private RankedIconRenderer() {
	}
}
