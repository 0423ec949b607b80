/*
 * Feeds ResourcePackScan.scan a lookup that resolves three resources: a stone model whose parent
 * is a full cube model, that cube model, and the stone texture. It checks that only a stone
 * texture coming from a player's pack and left mostly transparent is reported. Each class_3298
 * pairs a pack name with a supplier of a fresh stream, and any other identifier gets
 * Optional.empty.
 */
package fr.ralrovio.mod.client.integrity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import fr.ralrovio.mod.common.integrity.ModFinding;
import net.minecraft.class_3298;
import org.junit.jupiter.api.Test;

/** The resource-pack side of the mod scan: a player pack that makes stone see-through is flagged. */
class ResourcePackScanTest {
	/**
	 * One element spans 0 to 16 on every axis, and each of its six faces draws the #all texture,
	 * so the stone texture covers the whole block.
	 */
	private static final String CUBE = "{\"elements\":[{\"from\":[0,0,0],\"to\":[16,16,16],\"faces\":{"
			+ "\"down\":{\"texture\":\"#all\"},\"up\":{\"texture\":\"#all\"},\"north\":{\"texture\":\"#all\"},"
			+ "\"south\":{\"texture\":\"#all\"},\"west\":{\"texture\":\"#all\"},\"east\":{\"texture\":\"#all\"}}}]}";

	/** A 16x16 texture whose top rows (of 16) are solid. */
	private static byte[] png(int solidRows) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		// 0xFF808080 has a full alpha byte. The rows from solidRows down keep the zero value a new
		// ARGB image starts with, so they are fully transparent. With 4 rows, 64 of 256 pixels are
		// opaque, the 25% in the expected evidence.
		for (int y = 0; y < solidRows; y++) for (int x = 0; x < 16; x++) image.setRGB(x, y, 0xFF808080);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Vanilla stone as a cube_all child; the texture comes from the given pack. */
	private static List<ModFinding> scan(String texturePack, byte[] texture) {
		Map<String, class_3298> files = new HashMap<>();
		files.put("minecraft:models/block/stone.json", new class_3298("vanilla",
				() -> new ByteArrayInputStream("{\"parent\":\"block/cube_all\",\"textures\":{\"all\":\"block/stone\"}}".getBytes(StandardCharsets.UTF_8))));
		files.put("minecraft:models/block/cube_all.json", new class_3298("vanilla", () -> new ByteArrayInputStream(CUBE.getBytes(StandardCharsets.UTF_8))));
		// Only the texture takes the pack under test; both models always come from vanilla.
		files.put("minecraft:textures/block/stone.png", new class_3298(texturePack, () -> new ByteArrayInputStream(texture)));
		return ResourcePackScan.scan(id -> Optional.ofNullable(files.get(id.toString())));
	}

	@Test
	void seeThroughStoneFlagsOnlyAPlayerPack() throws IOException {
		assertEquals(List.of(new ModFinding("file/xray.zip", "xray.zip", "xray.zip", "resourcepack", List.of("see-through stone 25% opaque"))),
				scan("file/xray.zip", png(4)));
		// Twelve solid rows (75% opaque) are not flagged, and a server pack is not flagged even
		// when its texture is wholly transparent.
		assertEquals(List.of(), scan("file/smooth.zip", png(12)));
		assertEquals(List.of(), scan("server", png(0)));
	}
}
