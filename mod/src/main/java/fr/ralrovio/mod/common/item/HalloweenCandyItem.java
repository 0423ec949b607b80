/*
 * Binds one candy Effect to an item and sends both right-click use and Pokémon selection through
 * the server's HalloweenCandyService, which is looked up again on every call. method_7836 runs the
 * start check and then hands off to use from PokemonSelectingItem. canUseOnPokemon and
 * applyToPokemon pass the stored effect on to the service. When there is no server instance or no
 * service, every path refuses.
 */
package fr.ralrovio.mod.common.item;

import com.cobblemon.mod.common.api.item.PokemonSelectingItem;
import com.cobblemon.mod.common.item.battle.BagItem;
import com.cobblemon.mod.common.pokemon.Pokemon;

import fr.ralrovio.mod.server.RalrovioServer;
import fr.ralrovio.mod.server.halloweencandy.HalloweenCandyService;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

/**
 * Bonbon d'Halloween : gere lui-meme le clic droit et l'application sur un Pokemon,
 * en deleguant les verifications et l'effet au {@code HalloweenCandyService}.
 */
public class HalloweenCandyItem extends class_1792 implements PokemonSelectingItem {

    public enum Effect { LEVEL, SHINY, IVS, SACRIFICE }

    private final Effect effect;

    public HalloweenCandyItem (Effect effect, class_1792.class_1793 settings) {
        super(settings);
        this.effect = effect;
    }

    public Effect getEffect () {
        return this.effect;
    }

    @Override
    public class_1271<class_1799> method_7836 (class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);

        // Only a class_3222 user goes through the service; any other user gets
        // class_1271.method_22427 for the held stack without the service being consulted.
        if (user instanceof class_3222 player) {
            HalloweenCandyService service = service();
            // A missing service is treated like a failed canStartUse and returns method_22431
            // before use is reached.
            if (service == null || !service.canStartUse(player))
                return class_1271.method_22431(stack);

            return this.use(player, stack);
        }

        return class_1271.method_22427(stack);
    }

    @Override
    public BagItem getBagItem () {
        return null;
    }

    @Override
    public boolean canUseOnPokemon (class_1799 stack, Pokemon pokemon) {
        HalloweenCandyService service = service();
        // Without a service, no Pokémon is accepted.
        return service != null && service.canUse(this.effect, pokemon);
    }

    @Override
    public class_1271<class_1799> applyToPokemon (class_3222 player, class_1799 stack, Pokemon pokemon) {
        HalloweenCandyService service = service();
        return service == null ? class_1271.method_22431(stack) : service.use(player, stack, this.effect, pokemon);
    }

    /**
     * Resolved on every call rather than stored in a field, and returns null when
     * RalrovioServer.getInstance() gives null.
     */
    private static HalloweenCandyService service () {
        RalrovioServer server = RalrovioServer.getInstance();
        return server == null ? null : server.getHalloweenCandyService();
    }
}
