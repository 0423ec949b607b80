package fr.ralrovio.mod.client.trainer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.server.TrainerGuiSoundsPayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import org.junit.jupiter.api.Test;

/** The server's GUI sounds, played for a clicked widget as ClickableWidgetTrainerSoundMixin asks. */
class TrainerGuiSoundsJobTest {
	private static class_4185 button(String label) {
		return class_4185.method_46430(class_2561.method_43470(label), pressed -> {
		}).method_46431();
	}

	@Test
	void clickSoundsFollowTheServerConfigurationByKeyFamily() {
		class_310 client = TestHost.boot();
		ClientPlayNetworking.receive(new TrainerGuiSoundsPayload(List.of(new TrainerGuiSoundsPayload.Entry("shop", true, "ralrovio:gui.shop", 0.8f, 1.2f),
				new TrainerGuiSoundsPayload.Entry("pagination", false, "", 1f, 1f))));
		client.method_1483().playing.clear();
		// "Acheter" in the shop group is shop.acheter, which falls back to shop; "Suiv." is pagination.next (muted); "Fermer" waits for the screen's close sound.
		for (String label : List.of("Acheter", "Suiv.", "Fermer")) TrainerGuiSounds.playWidget(button(label), "shop");
		assertEquals(List.of("ralrovio:gui.shop"), client.method_1483().playing.stream().map(sound -> sound.method_4775().toString()).toList());
	}
}
