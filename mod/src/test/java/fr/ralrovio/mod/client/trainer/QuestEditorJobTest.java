package fr.ralrovio.mod.client.trainer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.client.TrainerQuestEditorPlayerRequestPayload;
import fr.ralrovio.mod.common.packet.client.TrainerQuestEditorSavePayload;
import fr.ralrovio.mod.common.packet.server.TrainerQuestEditorPayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

/** Job 25: the admin quest editor opens on the server's quest tree and saves it back. */
class QuestEditorJobTest {
	@Test
	void editorShowsTheQuestTreeAndSavesItBack() {
		class_310 client = TestHost.boot();
		String quests = "{\"categories\":{\"story\":{\"displayName\":\"Histoire\",\"subcategories\":{\"intro\":{\"displayName\":\"Intro\","
				+ "\"quests\":[{\"id\":\"catch_pika\",\"title\":\"Attrape Pikachu\",\"actions\":[\"CATCH\"],\"amount\":3}]}}}}}";
		ClientPlayNetworking.receive(new TrainerQuestEditorPayload(quests, "[]", "", List.of(), List.of()));
		assertTrue(client.field_1755 instanceof TrainerQuestEditorScreen);
		// The player tab loads the admin's own progress at once.
		assertEquals(List.of(new TrainerQuestEditorPlayerRequestPayload(client.field_1724.method_7334().getName())),
				ClientPlayNetworking.sent(TrainerQuestEditorPlayerRequestPayload.class));
		assertTrue(TestHost.render().drawnTexts().stream().anyMatch(text -> text.contains("Histoire")));
		TestHost.click("Sauvegarder");
		JsonObject saved = JsonParser.parseString(ClientPlayNetworking.sent(TrainerQuestEditorSavePayload.class).getLast().questsJson()).getAsJsonObject();
		JsonObject quest = saved.getAsJsonObject("categories").getAsJsonObject("story").getAsJsonObject("subcategories").getAsJsonObject("intro")
				.getAsJsonArray("quests").get(0).getAsJsonObject();
		assertEquals(List.of("catch_pika", "Attrape Pikachu"), List.of(quest.get("id").getAsString(), quest.get("title").getAsString()));
	}
}
