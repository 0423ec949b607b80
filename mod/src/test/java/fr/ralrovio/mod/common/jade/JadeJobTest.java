/*
 * Loads the mod's Jade plugin the way Jade does, registers it on the common and client
 * registrations, and builds a wild Pokémon entity's tooltip twice. The first time no IV data is
 * known: the tooltip stays empty and one WildPokemonIvRequestPayload for the entity id is sent.
 * After a WildPokemonIvDataPayload for that id arrives, the same providers add three lines.
 */
package fr.ralrovio.mod.common.jade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.google.gson.JsonParser;
import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.client.WildPokemonIvRequestPayload;
import fr.ralrovio.mod.common.packet.server.WildPokemonIvDataPayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2588;
import net.minecraft.class_2561;
import org.junit.jupiter.api.Test;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/** The Jade plugin shows a wild Pokémon's IVs, asked from the server when Jade's own data has none. */
class JadeJobTest {
	@Test
	void wildPokemonTooltipAsksTheServerThenShowsTheIvs() throws Exception {
		TestHost.boot();
		// As Jade does: creates the "jade" entrypoint of fabric.mod.json and lets it register.
		IWailaPlugin plugin;
		// The class name is the first value under entrypoints.jade in fabric.mod.json, so the test
		// also fails if that entry is missing or names a class without a public no-argument
		// constructor.
		try (Reader json = new InputStreamReader(JadeJobTest.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
			String name = JsonParser.parseReader(json).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("jade").get(0).getAsString();
			plugin = (IWailaPlugin) Class.forName(name).getConstructor().newInstance();
		}
		IWailaCommonRegistration common = new IWailaCommonRegistration();
		IWailaClientRegistration client = new IWailaClientRegistration();
		plugin.register(common);
		plugin.registerClient(client);
		PokemonEntity wild = new PokemonEntity() {
		};
		assertEquals(1, common.getEntityDataProviders(wild).size());
		List<IEntityComponentProvider> providers = client.getEntityComponents(wild);
		// Only the entity is given to the accessor and the other arguments are null, so the
		// providers work from the entity alone.
		EntityAccessor accessor = new EntityAccessor(null, wild, null, null);

		ITooltip before = new ITooltip();
		providers.forEach(provider -> provider.appendTooltip(before, accessor, new IPluginConfig()));
		// An empty tooltip together with the request shows that missing data leads to a server
		// request, not to placeholder lines.
		assertTrue(before.isEmpty());
		assertEquals(List.of(new WildPokemonIvRequestPayload(wild.method_5628())), ClientPlayNetworking.sent(WildPokemonIvRequestPayload.class));

		ClientPlayNetworking.receive(new WildPokemonIvDataPayload(wild.method_5628(), true, 31, 0, 10, 20, 5, 31));
		ITooltip after = new ITooltip();
		providers.forEach(provider -> provider.appendTooltip(after, accessor, new IPluginConfig()));
		assertEquals(3, after.size());
		// The first line's first argument is 97, the sum 31 + 0 + 10 + 20 + 5 + 31 of the six
		// values received.
		assertEquals(List.of(97), List.of(((class_2588) after.getLines().getFirst().method_10851()).method_11023()));
		// The line at index 2 starts with a translatable part whose argument is 20, the fourth
		// value received.
		class_2561 secondLine = after.getLines().get(2);
		assertEquals(List.of(20), List.of(((class_2588) secondLine.method_10855().getFirst().method_10851()).method_11023()));
	}
}
