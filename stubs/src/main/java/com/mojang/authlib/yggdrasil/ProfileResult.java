// Stand-in for authlib: com.mojang.authlib.yggdrasil.ProfileResult.
package com.mojang.authlib.yggdrasil;

import com.mojang.authlib.GameProfile;

public record ProfileResult(GameProfile profile) {
}
