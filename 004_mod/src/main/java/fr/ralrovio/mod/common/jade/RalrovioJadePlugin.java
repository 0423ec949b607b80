/*
 * Registers two Jade providers. On the common side each is a server data provider, for
 * PokemonEntity and class_1657 entities. On the client side the same instances draw the tooltip
 * component.
 */
package fr.ralrovio.mod.common.jade;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_1657;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin("ralrovio")
public class RalrovioJadePlugin implements IWailaPlugin {

    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerEntityDataProvider(WildPokemonIvProvider.INSTANCE, PokemonEntity.class);
        registration.registerEntityDataProvider(TrainerLevelProvider.INSTANCE, class_1657.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Adds a config toggle for the trainer-level line, enabled by default.
        registration.addConfig(TrainerLevelProvider.UID, true);
        registration.registerEntityComponent(WildPokemonIvProvider.INSTANCE, PokemonEntity.class);
        registration.registerEntityComponent(TrainerLevelProvider.INSTANCE, class_1657.class);
    }
}
