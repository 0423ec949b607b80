package fr.ralrovio.mod.client.armor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.RalrovioItems;
import fr.ralrovio.mod.common.armor.RalrovioArmorData;
import fr.ralrovio.mod.common.armor.RalrovioArmorSet;
import fr.ralrovio.mod.common.armor.RalrovioArmorSlot;
import fr.ralrovio.mod.common.packet.client.ArmorVisibilityTogglePayload;
import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import io.wispforest.accessories.networking.AccessoriesNetworking;
import io.wispforest.accessories.networking.server.SyncCosmeticToggle;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ContactInformation;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

/**
 * The Accessories half of hidden armour: with Accessories loaded, the toggle (what the inventory screen's
 * button runs) hides a Ralrovio armour piece and tells the server. Runs in a JVM of its own
 * (mod/pom.xml), as the bridge to Accessories is made once, when the class loads.
 */
class ArmourVisibilityToggleJobTest {
	static {
		// The host loads Accessories before anything loads RalrovioArmorVisibility.
		Path root = Path.of("accessories");
		FabricLoader.getInstance().getAllMods().add(new ModContainer(
				new ModMetadata("fabric", "accessories", "1.0", "Accessories", "", new ContactInformation(Map.of()), List.of()),
				ModOrigin.path(List.of(root)), List.of(root)));
	}

	@Test
	void toggleHidesRalrovioArmourAndTellsTheServer() {
		class_310 client = TestHost.boot();
		assertTrue(RalrovioArmorVisibility.isAccessoriesAvailable());
		class_1799 helmet = new class_1799(RalrovioItems.getArmor(RalrovioArmorSet.EEVEE, RalrovioArmorSlot.HELMET));
		client.field_1724.method_5673(class_1304.field_6169, helmet);

		assertTrue(RalrovioArmorVisibility.toggleArmorVisibility(class_1304.field_6169, helmet));
		assertTrue(RalrovioArmorData.isHidden(helmet));
		assertTrue(RalrovioArmorVisibility.isArmorHidden(client.field_1724, class_1304.field_6169));
		assertEquals(List.of(new ArmorVisibilityTogglePayload("head")), ClientPlayNetworking.sent(ArmorVisibilityTogglePayload.class));

		// A piece that is not Ralrovio armour is refused, and nothing is sent.
		ClientPlayNetworking.SENT.clear();
		class_1799 other = new class_1799(class_1802.field_8477);
		assertFalse(RalrovioArmorVisibility.toggleArmorVisibility(class_1304.field_6169, other));
		assertTrue(ClientPlayNetworking.SENT.isEmpty());
	}

	@Test
	void toggleShowsArmourThatAccessoriesHides() {
		class_310 client = TestHost.boot();
		class_1799 helmet = new class_1799(RalrovioItems.getArmor(RalrovioArmorSet.EEVEE, RalrovioArmorSlot.HELMET));
		client.field_1724.method_5673(class_1304.field_6169, helmet);
		AccessoriesContainer head = new AccessoriesContainer();
		head.renderOptions().add(false);
		AccessoriesCapability.get(client.field_1724).getContainers().put("head", head);
		assertTrue(RalrovioArmorVisibility.isArmorHidden(client.field_1724, class_1304.field_6169));

		// The button's click turns the Accessories option back on and tells the server through Accessories.
		assertTrue(RalrovioArmorVisibility.toggleArmorVisibility(class_1304.field_6169, helmet));
		assertFalse(RalrovioArmorVisibility.isArmorHidden(client.field_1724, class_1304.field_6169));
		assertTrue(AccessoriesNetworking.SENT.contains(new SyncCosmeticToggle(null, "head", 0)));
		assertTrue(ClientPlayNetworking.SENT.isEmpty());
	}
}
