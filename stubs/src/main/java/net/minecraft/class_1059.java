// Stand-in for Minecraft: net.minecraft.class_1059.
package net.minecraft;

public class class_1059 extends class_1044 {
	/** BLOCK_ATLAS_TEXTURE */
	public static final class_2960 field_17898 = class_2960.method_60656("textures/atlas/blocks.png");
	private final class_2960 atlasId;
	private final java.util.Map<class_2960, class_1058> sprites = new java.util.HashMap<>();
	public class_1059(class_2960 atlasId) { this.atlasId = atlasId; }
	/** adds a sprite, as stitching would */
	public void put(class_1058 sprite) { sprites.put(sprite.method_45851().method_45816(), sprite); }
	/** getSprite: the missing sprite when none is stitched under the id */
	public class_1058 method_4608(class_2960 id) { class_1058 sprite = sprites.get(id); return sprite != null ? sprite : new class_1058(atlasId, new class_7764(class_1047.method_4539()), 0.0F, 1.0F, 0.0F, 1.0F); }
}
