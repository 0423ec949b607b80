// Stand-in for Minecraft: net.minecraft.class_332 (DrawContext).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import org.joml.Vector3f;

public class class_332 {
	/** One recorded draw: what (kind: fill, gradient, border, texture, sprite, text, item, item_overlay, tooltip), its text, texture or stack,
	 * the rectangle and color as passed, and the top-left corner through the current matrices (screen coordinates). */
	public record Draw(String kind, String text, class_2960 texture, class_1799 stack, int x, int y, int width, int height, int color, float screenX, float screenY) {
		@Override
		public String toString() {
			StringBuilder b = new StringBuilder(kind).append(" @").append(x).append(',').append(y);
			if (width != 0 || height != 0) b.append(' ').append(width).append('x').append(height);
			if (screenX != x || screenY != y) b.append(" (screen ").append(screenX).append(',').append(screenY).append(')');
			if (text != null) b.append(" \"").append(text).append('"');
			if (texture != null) b.append(' ').append(texture);
			if (stack != null) b.append(' ').append(stack);
			if (color != 0) b.append(String.format(" #%08X", color));
			return b.toString();
		}
	}

	/** Every draw made on this context, in order. */
	public final List<Draw> draws = new ArrayList<>();
	private final class_310 client;
	private final class_4587 matrices = new class_4587();
	private final class_4597.class_4598 vertexConsumers;
	private final Deque<int[]> scissors = new ArrayDeque<>();
	private final float[] shaderColor = {1, 1, 1, 1};

	public class_332(class_310 client, class_4597.class_4598 vertexConsumers) {
		this.client = client;
		this.vertexConsumers = vertexConsumers;
	}

	/** A context on the current client, with its own buffers. */
	public class_332() {
		this(class_310.method_1551(), new class_4597.class_4598());
	}

	private void record(String kind, String text, class_2960 texture, class_1799 stack, int x, int y, int width, int height, int color) {
		Vector3f at = matrices.method_23760().method_23761().transformPosition(x, y, 0, new Vector3f());
		draws.add(new Draw(kind, text, texture, stack, x, y, width, height, color, at.x, at.y));
	}

	/** The recorded draws of the given kind. */
	public List<Draw> draws(String kind) {
		return draws.stream().filter(d -> d.kind().equals(kind)).toList();
	}

	/** The texts drawn, in order. */
	public List<String> drawnTexts() {
		return draws.stream().filter(d -> d.kind().equals("text") || d.kind().equals("tooltip")).map(Draw::text).toList();
	}

	/** getMatrices */
	public class_4587 method_51448() {
		return matrices;
	}

	/** getVertexConsumers */
	public class_4597.class_4598 method_51450() {
		return vertexConsumers;
	}

	/** draw: ends the pending buffers. */
	public void method_51452() {
		vertexConsumers.method_22993();
	}

	/** draw(Runnable) */
	public void method_51741(Runnable drawCallback) {
		method_51452();
		drawCallback.run();
		method_51452();
	}

	/** getScaledWindowWidth */
	public int method_51421() {
		return client != null ? client.method_22683().method_4486() : 0;
	}

	/** getScaledWindowHeight */
	public int method_51443() {
		return client != null ? client.method_22683().method_4502() : 0;
	}

	/** setShaderColor */
	public void method_51422(float red, float green, float blue, float alpha) {
		shaderColor[0] = red;
		shaderColor[1] = green;
		shaderColor[2] = blue;
		shaderColor[3] = alpha;
	}

	/** enableScissor */
	public void method_44379(int x1, int y1, int x2, int y2) {
		scissors.push(new int[]{x1, y1, x2, y2});
	}

	/** disableScissor */
	public void method_44380() {
		if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
		scissors.pop();
	}

	/** containsPointInScissor */
	public boolean method_58135(int x, int y) {
		int[] s = scissors.peek();
		return s == null || x >= s[0] && x < s[2] && y >= s[1] && y < s[3];
	}

	/** fill(x1, y1, x2, y2, color) */
	public void method_25294(int x1, int y1, int x2, int y2, int color) {
		method_51737(x1, y1, x2, y2, 0, color);
	}

	/** fill(x1, y1, x2, y2, z, color) */
	public void method_51737(int x1, int y1, int x2, int y2, int z, int color) {
		record("fill", null, null, null, Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color);
	}

	/** fill(layer, x1, y1, x2, y2, color) */
	public void method_51739(class_1921 layer, int x1, int y1, int x2, int y2, int color) {
		method_51737(x1, y1, x2, y2, 0, color);
	}

	/** fill(layer, x1, y1, x2, y2, z, color) */
	public void method_51738(class_1921 layer, int x1, int y1, int x2, int y2, int z, int color) {
		method_51737(x1, y1, x2, y2, z, color);
	}

	/** fillGradient(x1, y1, x2, y2, colorStart, colorEnd) */
	public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {
		method_33284(x1, y1, x2, y2, 0, colorStart, colorEnd);
	}

	/** fillGradient(x1, y1, x2, y2, z, colorStart, colorEnd) */
	public void method_33284(int x1, int y1, int x2, int y2, int z, int colorStart, int colorEnd) {
		record("gradient", null, null, null, Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), colorStart);
	}

	/** fillGradient(layer, x1, y1, x2, y2, colorStart, colorEnd, z) */
	public void method_51740(class_1921 layer, int x1, int y1, int x2, int y2, int colorStart, int colorEnd, int z) {
		method_33284(x1, y1, x2, y2, z, colorStart, colorEnd);
	}

	/** drawHorizontalLine */
	public void method_25292(int x1, int x2, int y, int color) {
		method_25294(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color);
	}

	/** drawVerticalLine */
	public void method_25301(int x, int y1, int y2, int color) {
		method_25294(x, Math.min(y1, y2) + 1, x + 1, Math.max(y1, y2), color);
	}

	/** drawBorder(x, y, width, height, color) */
	public void method_49601(int x, int y, int width, int height, int color) {
		record("border", null, null, null, x, y, width, height, color);
	}

	/** drawTexture(texture, x, y, u, v, width, height): a 256x256 texture. */
	public void method_25302(class_2960 texture, int x, int y, int u, int v, int width, int height) {
		method_25290(texture, x, y, u, v, width, height, 256, 256);
	}

	/** drawTexture(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
	public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
		method_25293(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
	}

	/** drawTexture(texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight) */
	public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
		record("texture", null, texture, null, x, y, width, height, 0);
	}

	/** drawTexture(texture, x, y, z, u, v, width, height, textureWidth, textureHeight) */
	public void method_25291(class_2960 texture, int x, int y, int z, float u, float v, int width, int height, int textureWidth, int textureHeight) {
		method_25293(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
	}

	/** drawGuiTexture(sprite id, x, y, width, height) */
	public void method_52706(class_2960 texture, int x, int y, int width, int height) {
		record("sprite", null, texture, null, x, y, width, height, 0);
	}

	private int text(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
		if (text == null) return x;
		record("text", text, null, null, x, y, renderer.method_1727(text), renderer.field_2000, color);
		return x + renderer.method_1727(text) + (shadow ? 1 : 0);
	}

	/** drawText(renderer, String, x, y, color, shadow): answers the end x. */
	public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
		return text(renderer, text, x, y, color, shadow);
	}

	/** drawText(renderer, Text, x, y, color, shadow) */
	public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
		return text(renderer, text == null ? null : text.getString(), x, y, color, shadow);
	}

	/** drawText(renderer, OrderedText, x, y, color, shadow) */
	public int method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) {
		return text(renderer, class_5481.asString(text), x, y, color, shadow);
	}

	/** drawTextWithShadow(renderer, String, x, y, color) */
	public int method_25303(class_327 renderer, String text, int x, int y, int color) {
		return method_51433(renderer, text, x, y, color, true);
	}

	/** drawTextWithShadow(renderer, Text, x, y, color) */
	public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
		return method_51439(renderer, text, x, y, color, true);
	}

	/** drawTextWithShadow(renderer, OrderedText, x, y, color) */
	public int method_35720(class_327 renderer, class_5481 text, int x, int y, int color) {
		return method_51430(renderer, text, x, y, color, true);
	}

	/** drawCenteredTextWithShadow(renderer, String, centerX, y, color) */
	public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
		method_25303(renderer, text, centerX - renderer.method_1727(text) / 2, y, color);
	}

	/** drawCenteredTextWithShadow(renderer, Text, centerX, y, color) */
	public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
		method_35719(renderer, text.method_30937(), centerX, y, color);
	}

	/** drawCenteredTextWithShadow(renderer, OrderedText, centerX, y, color) */
	public void method_35719(class_327 renderer, class_5481 text, int centerX, int y, int color) {
		method_35720(renderer, text, centerX - renderer.method_30880(text) / 2, y, color);
	}

	/** drawTextWrapped(renderer, StringVisitable, x, y, width, color) */
	public void method_51440(class_327 renderer, class_5348 text, int x, int y, int width, int color) {
		for (class_5481 line : renderer.method_1728(text, width)) {
			method_51430(renderer, line, x, y, color, false);
			y += renderer.field_2000;
		}
	}

	/** drawItem(stack, x, y) */
	public void method_51427(class_1799 stack, int x, int y) {
		if (stack != null && !stack.method_7960()) record("item", null, null, stack, x, y, 16, 16, 0);
	}

	/** drawItem(stack, x, y, seed) */
	public void method_51428(class_1799 stack, int x, int y, int seed) {
		method_51427(stack, x, y);
	}

	/** drawItem(stack, x, y, seed, z) */
	public void method_51429(class_1799 stack, int x, int y, int seed, int z) {
		method_51427(stack, x, y);
	}

	/** drawItemWithoutEntity(stack, x, y) */
	public void method_51445(class_1799 stack, int x, int y) {
		method_51427(stack, x, y);
	}

	/** drawItemInSlot(renderer, stack, x, y): the count when above one. */
	public void method_51431(class_327 renderer, class_1799 stack, int x, int y) {
		method_51432(renderer, stack, x, y, null);
	}

	/** drawItemInSlot(renderer, stack, x, y, countOverride) */
	public void method_51432(class_327 renderer, class_1799 stack, int x, int y, String countOverride) {
		if (stack == null || stack.method_7960()) return;
		if (stack.method_7947() != 1 || countOverride != null) {
			String count = countOverride == null ? String.valueOf(stack.method_7947()) : countOverride;
			record("item_overlay", count, null, stack, x + 19 - 2 - renderer.method_1727(count), y + 6 + 3, renderer.method_1727(count), renderer.field_2000, 0xFFFFFFFF);
		}
	}

	/** drawTooltip(renderer, Text, x, y) */
	public void method_51438(class_327 renderer, class_2561 text, int x, int y) {
		method_51434(renderer, List.of(text), x, y);
	}

	/** drawTooltip(renderer, List of Text, x, y) */
	public void method_51434(class_327 renderer, List<class_2561> lines, int x, int y) {
		method_51447(renderer, lines.stream().map(class_2561::method_30937).toList(), x, y);
	}

	/** drawTooltip(renderer, List of Text, Optional data, x, y) */
	public void method_51437(class_327 renderer, List<class_2561> lines, Optional<class_5632> data, int x, int y) {
		method_51434(renderer, lines, x, y);
	}

	/** drawOrderedTooltip(renderer, List of OrderedText, x, y) */
	public void method_51447(class_327 renderer, List<? extends class_5481> lines, int x, int y) {
		if (lines.isEmpty()) return;
		int width = 0;
		List<String> texts = new ArrayList<>();
		for (class_5481 line : lines) {
			texts.add(class_5481.asString(line));
			width = Math.max(width, renderer.method_30880(line));
		}
		record("tooltip", String.join("\n", texts), null, null, x + 12, y - 12, width, lines.size() * 10 - 2, 0);
	}

	/** drawTooltip(renderer, List of TooltipComponent, x, y, positioner): sizes the components as the game does, places them
	 * through the positioner and records the tooltip's box (no text: components draw themselves). */
	private void drawTooltip(class_327 renderer, List<class_5684> components, int x, int y, class_8000 positioner) {
		if (components.isEmpty()) return;
		int width = 0;
		int height = components.size() == 1 ? -2 : 0;
		for (class_5684 component : components) {
			width = Math.max(width, component.method_32664(renderer));
			height += component.method_32661();
		}
		org.joml.Vector2ic at = positioner.method_47944(method_51421(), method_51443(), x, y, width, height);
		record("tooltip", "", null, null, at.x(), at.y(), width, height, 0);
	}

	/** drawItemTooltip(renderer, stack, x, y) */
	public void method_51446(class_327 renderer, class_1799 stack, int x, int y) {
		method_51437(renderer, class_437.method_25408(client, stack), stack.method_32347(), x, y);
	}
}
