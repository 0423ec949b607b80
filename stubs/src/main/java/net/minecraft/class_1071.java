// Stand-in for Minecraft: net.minecraft.class_1071 (PlayerSkinProvider).
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class class_1071 {
	/** The skins known to the stand-in (it downloads none), by profile id. */
	public final Map<UUID, class_8685> skins = new HashMap<>();

	/** fetchSkinTextures(profile): completes with null when the skin is not known. */
	public java.util.concurrent.CompletableFuture<class_8685> method_52863(GameProfile profile) {
		return java.util.concurrent.CompletableFuture.completedFuture(skins.get(profile.getId()));
	}
}
