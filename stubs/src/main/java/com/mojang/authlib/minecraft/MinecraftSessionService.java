// Stand-in for authlib: com.mojang.authlib.minecraft.MinecraftSessionService.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.yggdrasil.ProfileResult;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MinecraftSessionService {
	/** The profiles the stand-in knows (it asks no session server), by id. */
	public final Map<UUID, GameProfile> profiles = new ConcurrentHashMap<>();

	/** fetchProfile: null when the profile is not known. */
	public ProfileResult fetchProfile(UUID profileId, boolean requireSecure) {
		GameProfile profile = profiles.get(profileId);
		return profile == null ? null : new ProfileResult(profile);
	}
}
