/*
 * Draws the boutique screen's building blocks: text that is clipped, scaled to fit, cut with an
 * ellipsis or wrapped; textures stretched whole or in nine slices; and a description panel that
 * scrolls. It works in a 740 by 440 design space. guiScale, guiX and guiY fit that space into the
 * window and centre it, and screenX, screenY, localX and localY convert between design and screen
 * coordinates. The scroll offset and its limit are the only instance state, and every render of
 * the description clamps the offset again. The enum and records hold modal states, tab data,
 * article sections, button bounds and layout results.
 */
package fr.ralrovio.mod.client.boutique;

import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.client.trainer.TrainerMenuLayout;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.server.BoutiqueScreenPayload;
import java.util.List;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public final class BoutiqueScreen extends class_437 implements TrainerMenuGuide.Host {
	/**
	 * Offset in pixels from the top of the description text. Code outside the render can set it to
	 * any value, because renderScrollableDescription clamps it into 0..descriptionMaxScroll before
	 * it is used.
	 */
	private int descriptionScroll = 0;
	/**
	 * Recomputed on every render from the wrapped text height minus the box height, so it is 0
	 * whenever the text fits.
	 */
	private int descriptionMaxScroll = 0;

	/**
	 * Wraps the text to the box width, draws only the lines that overlap the box inside a clip
	 * region, then adds a scrollbar 4 pixels to the right of the box when the content is taller
	 * than the box. A null text is treated as empty, which leaves no lines and no scrollbar.
	 */
	private void renderScrollableDescription(class_332 renderContext, class_2561 text, int x, int y, int width, int height) {
		class_2561 safeText = text == null ? class_2561.method_43473() : text;
		List<class_5481> lines = field_22793.method_1728(safeText, width);
		int lineHeight = field_22793.field_2000 + 1;
		int contentHeight = lines.size() * lineHeight;
		// For example, 12 lines with a font height of 9 make 12 × 10 = 120 pixels of content; in
		// an 80 pixel box the maximum scroll is 40.
		descriptionMaxScroll = Math.max(0, contentHeight - height);
		// The clamp here means a stale offset from longer text can't scroll past the end of
		// shorter text.
		descriptionScroll = Math.max(0, Math.min(descriptionScroll, descriptionMaxScroll));

		// The text is drawn at x and y as given, but the clip is built from screenX and screenY.
		// The clip therefore lines up with the text only when the current transform maps local
		// coordinates the same way those helpers do.
		enableLocalScissor(renderContext, x, y, width, height);
		for (int index = 0; index < lines.size(); index++) {
			int lineY = y + index * lineHeight - descriptionScroll;
			// Lines partly inside the box still pass this test, and the clip trims them to the box
			// edge.
			if (lineY + lineHeight >= y && lineY <= y + height) {
				renderContext.method_51430(field_22793, lines.get(index), x, lineY, 0xFF949494, false);
			}
		}
		renderContext.method_44380();

		// Without this return the thumb position below would divide by a zero scroll limit.
		if (descriptionMaxScroll <= 0) {
			return;
		}
		int trackX = x + width + 4;
		// The thumb shrinks in proportion to how much of the content is visible, with a floor of
		// 15 pixels. For example, 80 × 80 / 120 gives 53, which leaves 27 pixels of travel; at a
		// scroll of 20 the thumb starts 27 × 20 / 40 = 13 pixels below y.
		int thumbHeight = Math.max(15, height * height / Math.max(height, contentHeight));
		int travel = height - thumbHeight;
		int thumbY = y + travel * descriptionScroll / descriptionMaxScroll;
		renderContext.method_25294(trackX, y, trackX + 4, y + height, 0xFF383838);
		renderContext.method_25294(trackX, thumbY, trackX + 4, thumbY + thumbHeight, 0xFFD8D8D8);
	}

	/**
	 * Draws the text translated and then scaled, centred on centerX. Half of the scaled, rounded
	 * width is subtracted, so a text 50 pixels wide at scale 1.5 starts at centerX − 37.5.
	 */
	private void drawCenteredScaled(class_332 renderContext, class_2561 text, int centerX, int y, int color, float scale) {
		class_2561 safeText = text == null ? class_2561.method_43473() : text;
		class_5481 orderedText = class_2477.method_10517().method_30934(safeText);
		int scaledWidth = Math.round(field_22793.method_30880(orderedText) * scale);
		renderContext.method_51448().method_22903();
		renderContext.method_51448().method_46416(centerX - scaledWidth / 2.0F, y, 0.0F);
		renderContext.method_51448().method_22905(scale, scale, 1.0F);
		renderContext.method_51430(field_22793, orderedText, 0, 0, color, false);
		renderContext.method_51448().method_22909();
	}

	/**
	 * Picks the scale with fittedTextScale, which leaves a 2 pixel margin, and then centres the
	 * text horizontally only.
	 */
	private void drawCenteredScaledFitted(
		class_332 renderContext,
		class_2561 text,
		int centerX,
		int y,
		int availableWidth,
		int color,
		float preferredScale,
		float minimumScale
	) {
		float scale = fittedTextScale(text, availableWidth, preferredScale, minimumScale);
		drawCenteredScaled(renderContext, text, centerX, y, color, scale);
	}

	/**
	 * This overload leaves a 4 pixel margin and also centres the text vertically in
	 * availableHeight. With a font height of 9 at scale 0.8 the text is 7 pixels high, so in a 20
	 * pixel band it starts 6.5 pixels below y.
	 */
	private void drawCenteredScaledFitted(
		class_332 renderContext,
		class_2561 text,
		int centerX,
		int y,
		int availableWidth,
		int availableHeight,
		int color,
		float preferredScale,
		float minimumScale
	) {
		class_2561 safeText = text == null ? class_2561.method_43473() : text;
		class_5481 orderedText = class_2477.method_10517().method_30934(safeText);
		int textWidth = Math.max(1, field_22793.method_30880(orderedText));
		float scale = Math.max(minimumScale, Math.min(preferredScale, (availableWidth - 4.0F) / textWidth));
		int renderedHeight = Math.round(field_22793.field_2000 * scale);
		renderContext.method_51448().method_22903();
		renderContext.method_51448().method_46416(
			centerX - textWidth * scale / 2.0F,
			y + (availableHeight - renderedHeight) / 2.0F,
			0.0F
		);
		renderContext.method_51448().method_22905(scale, scale, 1.0F);
		renderContext.method_51430(field_22793, orderedText, 0, 0, color, false);
		renderContext.method_51448().method_22909();
	}

	/**
	 * Draws at a fixed scale with no fitting. The translate, scale and draw steps sit between the
	 * matrix calls method_22903 and method_22909, so the transform stays local to this text.
	 */
	private void drawLeftScaled(class_332 renderContext, class_2561 text, int x, int y, int color, float scale) {
		class_2561 safeText = text == null ? class_2561.method_43473() : text;
		class_5481 orderedText = class_2477.method_10517().method_30934(safeText);
		renderContext.method_51448().method_22903();
		renderContext.method_51448().method_46416(x, y, 0.0F);
		renderContext.method_51448().method_22905(scale, scale, 1.0F);
		renderContext.method_51430(field_22793, orderedText, 0, 0, color, false);
		renderContext.method_51448().method_22909();
	}

	/**
	 * Left aligned at x with a fitted scale. There is no vertical centring, so y is the top of the
	 * scaled text.
	 */
	private void drawLeftScaledFitted(
		class_332 renderContext,
		class_2561 text,
		int x,
		int y,
		int maxWidth,
		int color,
		float preferredScale,
		float minimumScale
	) {
		class_2561 safeText = text == null ? class_2561.method_43473() : text;
		class_5481 orderedText = class_2477.method_10517().method_30934(safeText);
		float scale = fittedTextScale(orderedText, maxWidth, preferredScale, minimumScale);
		renderContext.method_51448().method_22903();
		renderContext.method_51448().method_46416(x, y, 0.0F);
		renderContext.method_51448().method_22905(scale, scale, 1.0F);
		renderContext.method_51430(field_22793, orderedText, 0, 0, color, false);
		renderContext.method_51448().method_22909();
	}

	private void drawRightScaledFitted(
		class_332 renderContext,
		class_2561 text,
		int rightX,
		int y,
		int maxWidth,
		int color,
		float preferredScale,
		float minimumScale
	) {
		class_2561 safeText = text == null ? class_2561.method_43473() : text;
		class_5481 orderedText = class_2477.method_10517().method_30934(safeText);
		int textWidth = Math.max(1, field_22793.method_30880(orderedText));
		float scale = fittedTextScale(orderedText, maxWidth, preferredScale, minimumScale);
		renderContext.method_51448().method_22903();
		// The right edge of the scaled text lands exactly on rightX, because the start is found by
		// moving left by textWidth × scale.
		renderContext.method_51448().method_46416(rightX - textWidth * scale, y, 0.0F);
		renderContext.method_51448().method_22905(scale, scale, 1.0F);
		renderContext.method_51430(field_22793, orderedText, 0, 0, color, false);
		renderContext.method_51448().method_22909();
	}

	/**
	 * Null-safe wrapper that converts the text and delegates to the width-based overload.
	 */
	private float fittedTextScale(class_2561 text, int availableWidth, float preferredScale, float minimumScale) {
		class_5481 orderedText = class_2477.method_10517().method_30934(text == null ? class_2561.method_43473() : text);
		return fittedTextScale(orderedText, availableWidth, preferredScale, minimumScale);
	}

	/**
	 * The scale is the one that makes the text fill availableWidth − 2, clamped between
	 * minimumScale and preferredScale. For example, a width of 196 in a 100 pixel space gives
	 * 98/196 = 0.5; a width of 49 gives 2.0, which is capped at the preferred scale. The minimum
	 * wins over the fit, so very long text can still overflow.
	 */
	private float fittedTextScale(class_5481 orderedText, int availableWidth, float preferredScale, float minimumScale) {
		int textWidth = Math.max(1, field_22793.method_30880(orderedText));
		// The width is floored at 1 earlier in this method, so an empty text can't cause a
		// division by zero.
		return Math.max(minimumScale, Math.min(preferredScale, (availableWidth - 2.0F) / textWidth));
	}

	/**
	 * Fixed limits for the top tabs: a target of 72 pixels, clamped between 0.78 and 1.4. A label
	 * 60 pixels wide gets 1.2, one 120 pixels wide is held at 0.78, and one 40 pixels wide is
	 * capped at 1.4.
	 */
	private float fittedTopTabTextScale(class_2561 label) {
		int textWidth = Math.max(1, field_22793.method_27525(label));
		return Math.max(0.78F, Math.min(1.4F, 72.0F / textWidth));
	}

	/**
	 * Draws the text unchanged when it fits. Otherwise it removes characters from the end until
	 * the shortened string plus "…" fits in maxWidth. If no character fits, only the ellipsis is
	 * drawn.
	 */
	private void drawFitted(class_332 renderContext, class_2561 text, int x, int y, int maxWidth, int color) {
		class_2561 safeText = text == null ? class_2561.method_43473() : text;
		class_5481 orderedText = class_2477.method_10517().method_30934(safeText);
		if (field_22793.method_30880(orderedText) <= maxWidth) {
			renderContext.method_51430(field_22793, orderedText, x, y, color, false);
			return;
		}
		// The shortened path works on getString(), and the result is drawn as a plain String, so
		// the styling of the original text is not kept.
		String value = safeText.getString();
		String ellipsis = "\u2026";
		while (!value.isEmpty() && field_22793.method_1727(value + ellipsis) > maxWidth) {
			value = value.substring(0, value.length() - 1);
		}
		renderContext.method_51433(field_22793, value + ellipsis, x, y, color, false);
	}

	/**
	 * Shrinks the text, never enlarges it (cap 1.0), with a 4 pixel margin. It centres the text
	 * both ways inside a band of width maxWidth and height lineHeight.
	 */
	private void drawCenteredFitted(
		class_332 renderContext,
		class_2561 text,
		int centerX,
		int y,
		int maxWidth,
		int lineHeight,
		int color,
		float minimumScale
	) {
		class_2561 safeText = text == null ? class_2561.method_43473() : text;
		class_5481 orderedText = class_2477.method_10517().method_30934(safeText);
		int textWidth = Math.max(1, field_22793.method_30880(orderedText));
		float scale = Math.max(minimumScale, Math.min(1.0F, (maxWidth - 4.0F) / textWidth));
		int renderedHeight = Math.round(field_22793.field_2000 * scale);
		renderContext.method_51448().method_22903();
		renderContext.method_51448().method_46416(
			centerX - textWidth * scale / 2.0F,
			y + (lineHeight - renderedHeight) / 2.0F,
			0.0F
		);
		renderContext.method_51448().method_22905(scale, scale, 1.0F);
		renderContext.method_51430(field_22793, orderedText, 0, 0, color, false);
		renderContext.method_51448().method_22909();
	}

	/**
	 * Shrinks the text only, with a 2 pixel margin, and centres it vertically in lineHeight using
	 * a fixed 9 pixel glyph height.
	 */
	private void drawLeftFitted(
		class_332 renderContext,
		class_2561 text,
		int x,
		int y,
		int maxWidth,
		int lineHeight,
		int color,
		float minimumScale
	) {
		class_2561 safeText = text == null ? class_2561.method_43473() : text;
		class_5481 orderedText = class_2477.method_10517().method_30934(safeText);
		int textWidth = Math.max(1, field_22793.method_30880(orderedText));
		float scale = Math.max(minimumScale, Math.min(1.0F, (maxWidth - 2.0F) / textWidth));
		renderContext.method_51448().method_22903();
		// At scale 0.5 in a 20 pixel line, the text is shifted down by (20 − 4.5) / 2 = 7.75.
		renderContext.method_51448().method_46416(x, y + (lineHeight - 9.0F * scale) / 2.0F, 0.0F);
		renderContext.method_51448().method_22905(scale, scale, 1.0F);
		renderContext.method_51430(field_22793, orderedText, 0, 0, color, false);
		renderContext.method_51448().method_22909();
	}

	/**
	 * Mirror of drawLeftFitted: the scaled text ends at rightX and is centred vertically the same
	 * way.
	 */
	private void drawRightFitted(
		class_332 renderContext,
		class_2561 text,
		int rightX,
		int y,
		int maxWidth,
		int lineHeight,
		int color,
		float minimumScale
	) {
		class_2561 safeText = text == null ? class_2561.method_43473() : text;
		class_5481 orderedText = class_2477.method_10517().method_30934(safeText);
		int textWidth = Math.max(1, field_22793.method_30880(orderedText));
		float scale = Math.max(minimumScale, Math.min(1.0F, (maxWidth - 2.0F) / textWidth));
		renderContext.method_51448().method_22903();
		renderContext.method_51448().method_46416(rightX - textWidth * scale, y + (lineHeight - 9.0F * scale) / 2.0F, 0.0F);
		renderContext.method_51448().method_22905(scale, scale, 1.0F);
		renderContext.method_51430(field_22793, orderedText, 0, 0, color, false);
		renderContext.method_51448().method_22909();
	}

	/**
	 * Wraps the text, keeps at most maxLines lines, and centres each line on its own width. The
	 * block of lines is then centred vertically inside lineHeight, which here is the height of the
	 * whole area, not the height of one line.
	 */
	private void drawCenteredWrapped(
		class_332 renderContext,
		class_2561 text,
		int centerX,
		int y,
		int maxWidth,
		int lineHeight,
		int maxLines,
		int color
	) {
		List<class_5481> lines = field_22793.method_1728(text, maxWidth);
		int renderedLines = Math.min(maxLines, lines.size());
		// For example, 2 lines with a font height of 9 take 20 pixels, so in a 30 pixel area they
		// start 5 pixels down. When the lines are taller than the area, the offset is clamped to 0
		// and the text runs below it.
		int startY = y + Math.max(0, (lineHeight - renderedLines * (field_22793.field_2000 + 1)) / 2);

		for (int lineIndex = 0; lineIndex < renderedLines; lineIndex++) {
			class_5481 line = lines.get(lineIndex);
			int lineWidth = field_22793.method_30880(line);
			renderContext.method_51430(
				field_22793,
				line,
				centerX - lineWidth / 2,
				startY + lineIndex * (field_22793.field_2000 + 1),
				color,
				false
			);
		}
	}

	private void drawWrapped(
		class_332 renderContext,
		class_2561 text,
		int x,
		int y,
		int maxWidth,
		int maxHeight,
		int maxLines,
		int color
	) {
		// The row height is the font height plus 1. With a font height of 9 and maxHeight 45, at
		// most 45/10 = 4 lines are drawn, even if maxLines allows more.
		List<class_5481> lines = field_22793.method_1728(text, maxWidth);
		// Only whole lines that fit in the available height are drawn
		int computedMaxLines = Math.min(maxLines, Math.min(lines.size(), maxHeight / (field_22793.field_2000 + 1)));
		for (int i = 0; i < computedMaxLines; i++) {
			renderContext.method_51430(field_22793, lines.get(i), x, y + i * (field_22793.field_2000 + 1), color, false);
		}
	}

	/**
	 * Stretches the whole texture, from (0,0) across its full size, onto the target rectangle. A
	 * null texture draws nothing.
	 */
	private void drawTexture(
		class_332 renderContext,
		class_2960 texture,
		int x,
		int y,
		int width,
		int height,
		int textureWidth,
		int textureHeight
	) {
		if (texture == null) {
			return;
		}
		renderContext.method_25293(
			texture,
			x,
			y,
			width,
			height,
			0.0F,
			0.0F,
			textureWidth,
			textureHeight,
			textureWidth,
			textureHeight
		);
	}

	/**
	 * Splits the texture into a 3 × 3 grid, using sourceSlice pixels of border in the texture and
	 * destinationSlice pixels of border on screen. For example, a 32 × 32 texture with sourceSlice
	 * 8 drawn at 100 × 60 with destinationSlice 6 maps a 16 × 16 source centre onto an 88 × 48
	 * centre. The width and height should be at least twice destinationSlice; otherwise the centre
	 * sizes become negative.
	 */
	private void drawNineSlicedTexture(
		class_332 renderContext,
		class_2960 texture,
		int x,
		int y,
		int width,
		int height,
		int textureWidth,
		int textureHeight,
		int sourceSlice,
		int destinationSlice
	) {
		if (texture == null) {
			return;
		}

		int sourceCenterWidth = textureWidth - sourceSlice * 2;
		int sourceCenterHeight = textureHeight - sourceSlice * 2;
		int destinationCenterWidth = width - destinationSlice * 2;
		int destinationCenterHeight = height - destinationSlice * 2;

		// Corners keep their size, edges stretch along one axis and the center along both
		drawTextureRegion(renderContext, texture, x, y, destinationSlice, destinationSlice, 0, 0, sourceSlice, sourceSlice, textureWidth, textureHeight);
		// The three calls per row go left, middle and right, and the rows go top, middle and
		// bottom. Each call's x position adds the previous widths, so the pieces tile with no
		// gaps.
		drawTextureRegion(renderContext, texture, x + destinationSlice, y, destinationCenterWidth, destinationSlice, sourceSlice, 0, sourceCenterWidth, sourceSlice, textureWidth, textureHeight);
		drawTextureRegion(renderContext, texture, x + destinationSlice + destinationCenterWidth, y, destinationSlice, destinationSlice, textureWidth - sourceSlice, 0, sourceSlice, sourceSlice, textureWidth, textureHeight);

		drawTextureRegion(renderContext, texture, x, y + destinationSlice, destinationSlice, destinationCenterHeight, 0, sourceSlice, sourceSlice, sourceCenterHeight, textureWidth, textureHeight);
		drawTextureRegion(renderContext, texture, x + destinationSlice, y + destinationSlice, destinationCenterWidth, destinationCenterHeight, sourceSlice, sourceSlice, sourceCenterWidth, sourceCenterHeight, textureWidth, textureHeight);
		drawTextureRegion(renderContext, texture, x + destinationSlice + destinationCenterWidth, y + destinationSlice, destinationSlice, destinationCenterHeight, textureWidth - sourceSlice, sourceSlice, sourceSlice, sourceCenterHeight, textureWidth, textureHeight);

		drawTextureRegion(renderContext, texture, x, y + destinationSlice + destinationCenterHeight, destinationSlice, destinationSlice, 0, textureHeight - sourceSlice, sourceSlice, sourceSlice, textureWidth, textureHeight);
		drawTextureRegion(renderContext, texture, x + destinationSlice, y + destinationSlice + destinationCenterHeight, destinationCenterWidth, destinationSlice, sourceSlice, textureHeight - sourceSlice, sourceCenterWidth, sourceSlice, textureWidth, textureHeight);
		drawTextureRegion(renderContext, texture, x + destinationSlice + destinationCenterWidth, y + destinationSlice + destinationCenterHeight, destinationSlice, destinationSlice, textureWidth - sourceSlice, textureHeight - sourceSlice, sourceSlice, sourceSlice, textureWidth, textureHeight);
	}

	/**
	 * Draws the source region at (u, v) of size sourceWidth × sourceHeight, stretched to the
	 * destination size. The full texture size is passed so the region can be placed within the
	 * texture.
	 */
	private void drawTextureRegion(
		class_332 renderContext,
		class_2960 texture,
		int x,
		int y,
		int width,
		int height,
		int u,
		int v,
		int sourceWidth,
		int sourceHeight,
		int textureWidth,
		int textureHeight
	) {
		if (texture == null) {
			return;
		}
		renderContext.method_25293(texture, x, y, width, height, u, v, sourceWidth, sourceHeight, textureWidth, textureHeight);
	}

	/**
	 * Converts both corners from local to screen coordinates on their own. Each edge is rounded
	 * separately, so the clip can differ by a pixel from a width scaled on its own.
	 */
	private void enableLocalScissor(class_332 renderContext, int localX, int localY, int width, int height) {
		renderContext.method_44379(
			screenX(localX),
			screenY(localY),
			screenX(localX + width),
			screenY(localY + height)
		);
	}

	/**
	 * Builds a mod identifier under textures/gui/ through RalrovioCommon.getIdentifier.
	 */
	private static class_2960 texture(final String path) {
		return RalrovioCommon.getIdentifier("textures/gui/" + path);
	}

	/**
	 * Adds the boutique/ folder, so boutique("x.png") resolves to textures/gui/boutique/x.png.
	 */
	private static class_2960 boutique(final String path) {
		return texture("boutique/" + path);
	}

	/**
	 * The test is half-open: a point on the right or bottom edge is outside, so neighbouring areas
	 * that share an edge never both match.
	 */
	private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}

	/**
	 * Reads the window's scale factor on each call and passes it, with the screen size and the
	 * design height of 440, to TrainerMenuLayout.guiScale. Every coordinate helper below goes
	 * through this method, so they all follow the window size.
	 */
	private double guiScale() {
		double minecraftGuiScale = class_310.method_1551().method_22683().method_4495();
		return TrainerMenuLayout.guiScale(field_22789, field_22790, 440, minecraftGuiScale);
	}

	/**
	 * Centres the 740-wide design area: a screen 960 wide at scale 1.0 gives (960 − 740) / 2 =
	 * 110.
	 */
	private int guiX() {
		double guiWidth = 740.0 * guiScale();
		return (int) Math.round((field_22789 - guiWidth) / 2.0);
	}

	/**
	 * Centres the 440-high design area: a screen 540 high at scale 1.0 gives 50.
	 */
	private int guiY() {
		double guiHeight = 440.0 * guiScale();
		return (int) Math.round((field_22790 - guiHeight) / 2.0);
	}

	/**
	 * Local 100 at scale 0.5 becomes guiX + 50.
	 */
	private int screenX(int localX) {
		return guiX() + (int) Math.round(localX * guiScale());
	}

	private int screenY(int localY) {
		return guiY() + (int) Math.round(localY * guiScale());
	}

	/**
	 * Never returns less than 1, so a thin element can't vanish when it is scaled down.
	 */
	private int screenW(int localWidth) {
		return Math.max(1, (int) Math.round(localWidth * guiScale()));
	}

	/**
	 * Inverse of screenX, with flooring so that a point maps to the local pixel that contains it.
	 * At scale 0.5, guiX + 51 becomes 102.
	 */
	private int localX(double screenX) {
		return (int) Math.floor((screenX - guiX()) / guiScale());
	}

	private int localY(double screenY) {
		return (int) Math.floor((screenY - guiY()) / guiScale());
	}

	/**
	 * Modal states this screen can be in, with NONE meaning no modal.
	 */
	private enum Modal {
		NONE,
		ARTICLE,
		GIFT,
		GIFT_CONFIRM
	}

	private record CategoryTab(String id, String name) {
	}

	private record RankArticleSections(class_2561 benefits, class_2561 purchaseGifts, boolean hasPurchaseGifts) {
	}

	private record RankRawSections(List<String> benefits, List<String> purchaseGifts) {
	}

	private record ProductDetails(class_2561 heading, class_2561 body) {
	}

	private record RankKitButton(BoutiqueScreenPayload.KitLinkEntry kit, int x, int y, int width, int height) {
	}

	private record ProductVariantButton(BoutiqueScreenPayload.ArticleEntry article, class_2561 label, int x, int y, int width, int height) {
	}

	private record ProductVariantLayout(
		int previewHeight,
		int optionsY,
		int optionsHeight,
		int rowX,
		int rowY,
		int rowWidth,
		int rowHeight
	) {
	}

	private record SectionTitle(
		int x,
		int y,
		int width,
		String name,
		List<String> infoTooltip,
		long nextRefreshAt
	) {
	}

	private record CardPosition(BoutiqueScreenPayload.ArticleEntry article, int x, int y) {
	}

	/**
	 * Unlike CardPosition, this record keys a card by its article id and keeps its size, which
	 * gives a full rectangle.
	 */
	private record CardBounds(String articleId, int x, int y, int width, int height) {
	}

	/**
	 * Groups the section titles and card positions with one total height.
	 */
	private record Layout(List<SectionTitle> titles, List<CardPosition> cards, int height) {
	}
}
