/*
 * Calls RaidFxClient.applyBossBody with the entity and the matrix stack at the head of every
 * PokemonRenderer.render, before the renderer's own work. Any transform it applies therefore
 * affects the whole draw. The hook never cancels, so rendering always continues, and the choice of
 * which entities to alter is left to applyBossBody.
 */
package fr.ralrovio.mod.mixins.client;

import com.cobblemon.mod.common.client.render.pokemon.PokemonRenderer;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import fr.ralrovio.mod.client.raid.RaidFxClient;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the raid effects apply the boss body to the matrix stack before a
 * Pokemon is rendered.
 */
@Mixin(value = PokemonRenderer.class, remap = false)
public abstract class RaidBossRenderMixin {

    @Inject(method = "render", at = @At("HEAD"), remap = false)
    private void ralrovio$raidBossBody(PokemonEntity entity, float yaw, float tickDelta,
                                         class_4587 matrices, class_4597 consumers, int light,
                                         CallbackInfo ci) {
        RaidFxClient.applyBossBody(entity, matrices);
    }
}
