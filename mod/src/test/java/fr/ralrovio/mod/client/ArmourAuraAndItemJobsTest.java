/*
 * Exercises item and block behaviour through the booted client: armour tooltips and lore, hiding
 * armour from its renderer, aura item tints and particles, plushie blocks and the daily quest
 * scroll. Each test boots TestHost first so the entrypoints have registered items, renderers,
 * colour providers and particle aspects. The scroll test also starts the mod's server and stops it
 * in a finally block, so no test leaves it running for the next.
 */
package fr.ralrovio.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.cobblemon.mod.common.api.pokemon.aspect.AspectParticleMapKt;
import com.cobblemon.mod.common.api.pokemon.aspect.ParticleData;
import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.RalrovioBlocks;
import fr.ralrovio.mod.common.RalrovioItems;
import fr.ralrovio.mod.common.armor.RalrovioArmorData;
import fr.ralrovio.mod.common.armor.RalrovioArmorEffectType;
import fr.ralrovio.mod.common.armor.RalrovioArmorSet;
import fr.ralrovio.mod.common.armor.RalrovioArmorSlot;
import fr.ralrovio.mod.common.aura.RalrovioAura;
import fr.ralrovio.mod.common.block.entity.PokemonPlushieBlockEntity;
import fr.ralrovio.mod.common.plushie.PokemonPlushieData;
import fr.ralrovio.mod.server.RalrovioServer;
import net.fabricmc.fabric.api.client.rendering.v1.ArmorRenderer;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_287;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_326;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_572;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;

/** Plushies, server-side items, Ralrovio armour, hidden armour and aura items. */
class ArmourAuraAndItemJobsTest {
	@Test
	void armourTooltipShowsItsRolledEffectsAndSkin() {
		TestHost.boot();
		class_1799 helmet = new class_1799(RalrovioItems.getArmor(RalrovioArmorSet.EEVEE, RalrovioArmorSlot.HELMET));
		// A fresh piece with no rolled data shows the unforged lore line.
		assertTrue(strings(helmet.method_7950(null, null, class_1836.field_41070)).contains("armor.ralrovio.lore.unforged"));
		// Writing one rolled effect of 2.5 makes the piece forged.
		RalrovioArmorData.write(helmet, RalrovioArmorSet.EEVEE, RalrovioArmorSlot.HELMET,
				List.of(new RalrovioArmorData.RolledEffect(RalrovioArmorEffectType.CAPTURE_IVS, 2.5)));
		// The server puts a skin on the piece; the tooltip brings the lore up to date.
		class_9279.method_57452(class_9334.field_49628, helmet, nbt -> nbt.method_10562("RalrovioArmor").method_10582("Skin", "aquali"));
		// Asking for the tooltip is what refreshes the lore, so the unforged line is gone after
		// this call.
		assertFalse(strings(helmet.method_7950(null, null, class_1836.field_41070)).contains("armor.ralrovio.lore.unforged"));
		List<String> lore = strings(helmet.method_57825(class_9334.field_49632, null).comp_2400());
		// Three lines are expected in order: the forged header, the effect line, and a skin line
		// for the skin set above.
		assertEquals(3, lore.size());
		assertEquals("armor.ralrovio.lore.forged", lore.get(0));
		// The effect value is shown with two decimals, so 2.5 appears as "2.50" beside the
		// effect's translation key.
		assertTrue(lore.get(1).contains("2.50") && lore.get(1).contains(RalrovioArmorEffectType.CAPTURE_IVS.getTranslationKey()));
		assertTrue(lore.get(2).contains("armor.ralrovio.skin.aquali"));
	}

	@Test
	void hiddenArmourIsNotDrawn() {
		class_310 client = TestHost.boot();
		class_1799 helmet = new class_1799(RalrovioItems.getArmor(RalrovioArmorSet.EEVEE, RalrovioArmorSlot.HELMET));
		ArmorRenderer renderer = ArmorRenderer.RENDERERS.get(helmet.method_7909());
		// The buffer source keeps the layers the renderer draws into.
		List<class_1921> layers = new ArrayList<>();
		// Every layer the renderer asks for is recorded, and a fresh buffer is handed back so the
		// renderer can draw into it.
		class_4597 buffers = layer -> {
			layers.add(layer);
			return new class_287(layer.method_23033());
		};
		renderer.render(new class_4587(), buffers, helmet, client.field_1724, class_1304.field_6169, 0, new class_572<>());
		// Without the hidden flag the helmet draws into at least one layer.
		assertFalse(layers.isEmpty());
		// The toggle's flag on the stack hides the piece.
		layers.clear();
		// The flag lives on the stack, so the same renderer and player now draw nothing.
		RalrovioArmorData.toggleHidden(helmet);
		renderer.render(new class_4587(), buffers, helmet, client.field_1724, class_1304.field_6169, 0, new class_572<>());
		assertTrue(layers.isEmpty());
	}

	private static List<String> strings(List<class_2561> lines) {
		// Compares text as plain strings so that assertions can match translation keys.
		return lines.stream().map(class_2561::getString).toList();
	}

	@Test
	void auraItemsAreTintedAndActiveAurasShowParticles() {
		TestHost.boot();
		class_326 tint = ColorProviderRegistry.ITEM.get(RalrovioItems.getAura(RalrovioAura.EMBER));
		class_1799 stack = new class_1799(RalrovioItems.getAura(RalrovioAura.EMBER));
		// Each of the three tint indices of the ember aura item gets its own colour.
		assertEquals(List.of(0xFFFF6A22, 0xFFFFC247, 0xFFFFFFFF), List.of(tint.getColor(stack, 0), tint.getColor(stack, 1), tint.getColor(stack, 2)));
		// The active aura's aspect key maps to a snowstorm particle whose effect is the
		// ralrovio:aura/ember id.
		ParticleData.SnowstormParticle ember = (ParticleData.SnowstormParticle) AspectParticleMapKt.getAspectParticleMap().get("ralrovio_aura-ember");
		assertEquals(class_2960.method_60655("ralrovio", "aura/ember"), ember.getEffect());
		// An inactive aura borrows another's look and adds no particle of its own.
		assertEquals("ralrovio_aura-aurora", RalrovioAura.FROST.getAspect());
		// FROST reuses the aurora aspect, so nothing is registered under its own key.
		assertNull(AspectParticleMapKt.getAspectParticleMap().get("ralrovio_aura-frost"));
	}

	@Test
	void placedPlushieKeepsTheItemsPokemonAndGivesItBack() {
		TestHost.boot();
		class_3218 world = new class_3218();
		class_2338 pos = new class_2338(0, 64, 0);
		PokemonPlushieData eevee = new PokemonPlushieData(class_2960.method_60655("cobblemon", "eevee"), Set.of("shiny"), 2.5f);
		world.method_8652(pos, RalrovioBlocks.POKEMON_PLUSHIE.method_9564(), 3);
		// Placing the block with the plushie stack is what copies the stack's data into the new
		// block entity.
		RalrovioBlocks.POKEMON_PLUSHIE.method_9567(world, pos, world.method_8320(pos), null, eevee.createStack());
		PokemonPlushieBlockEntity plushie = (PokemonPlushieBlockEntity) world.method_8321(pos);
		assertEquals(eevee, plushie.getAppearance());
		// This plushie data says its appearance reaches beyond the block.
		assertTrue(plushie.getAppearance().reachesBeyondBlock());
		class_1799 picked = new class_1799(RalrovioBlocks.POKEMON_PLUSHIE);
		// Copying back into a plain plushie stack must give the same data, so breaking and placing
		// it again keeps the Pokémon.
		plushie.copyToStack(picked);
		assertEquals(eevee, PokemonPlushieData.fromStack(picked));
	}

	@Test
	void dailyQuestScrollIsSpentOnlyWhenTheServerResetsTheQuests() {
		TestHost.boot();
		RalrovioServer server = RalrovioServer.start();
		try {
			class_3222 player = new class_3222();
			class_3218 world = new class_3218();
			// Two scrolls in the main hand let the count show whether a use spent one.
			player.method_6122(class_1268.field_5808, new class_1799(RalrovioItems.DAILY_QUEST_SCROLL, 2));
			server.getTrainerService().setResetsLeft(player, 1, 0);
			RalrovioItems.DAILY_QUEST_SCROLL.method_7836(world, player, class_1268.field_5808);
			// One reset was available, so the first use spent a scroll, dropping the count from 2
			// to 1.
			assertEquals(1, player.method_5998(class_1268.field_5808).method_7947());
			// No reset left: the scroll is kept.
			RalrovioItems.DAILY_QUEST_SCROLL.method_7836(world, player, class_1268.field_5808);
			assertEquals(1, player.method_5998(class_1268.field_5808).method_7947());
		} finally {
			// Stopping in finally frees the server even when an assertion fails.
			RalrovioServer.stop();
		}
	}
}
