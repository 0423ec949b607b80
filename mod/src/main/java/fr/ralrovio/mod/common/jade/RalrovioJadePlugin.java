/*
 * Hooks two providers into Jade. register ties WildPokemonIvProvider to PokemonEntity and
 * TrainerLevelProvider to class_1657 as data providers. registerClient ties the same two
 * singletons to the same types as tooltip components, so each provider's data side and rendering
 * side share one instance.
 */
package fr.ralrovio.mod.common.jade;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import fr.ralrovio.mod.client.horde.HordeClient;

import net.minecraft.class_1657;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/**
 * Registers the server data + client renderer for our Jade entity tooltips.
 */
@WailaPlugin("ralrovio")
public class RalrovioJadePlugin implements IWailaPlugin {

    /** Common registrations (server + client). */
    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerEntityDataProvider(WildPokemonIvProvider.INSTANCE, PokemonEntity.class);
        registration.registerEntityDataProvider(TrainerLevelProvider.INSTANCE, class_1657.class);
    }

    /** Client-only registrations. */
    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerEntityComponent(WildPokemonIvProvider.INSTANCE, PokemonEntity.class);
        registration.registerEntityComponent(TrainerLevelProvider.INSTANCE, class_1657.class);

        // Hide the tooltip whenever the horde client asks for it.
        registration.addRayTraceCallback((hit, accessor, original) ->
                HordeClient.hidesJade() ? null : accessor);
    }
}
