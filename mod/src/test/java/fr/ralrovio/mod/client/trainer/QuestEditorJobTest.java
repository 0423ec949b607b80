/*
 * Drives the quest editor screen through the test host: a TrainerQuestEditorPayload carrying quest
 * JSON opens the screen, clicks and drags go to the current screen, and the
 * TrainerQuestEditorSavePayload sent by the Sauvegarder button is parsed back with Gson to check
 * what the editor wrote. Each test boots the host before receiving the payload, since the screen,
 * the render and the sent-packet log all come from that client.
 */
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
import net.minecraft.class_332;
import org.junit.jupiter.api.Test;

/** The admin quest editor opens on the server's quest tree and saves it back. */
class QuestEditorJobTest {
	@Test
	void editorShowsTheQuestTreeAndSavesItBack() {
		class_310 client = TestHost.boot();
		// The tree nests categories, then subcategories, then a quests array; the save below is
		// read back along the same path, so the editor has to keep the keys story and intro as
		// they arrived.
		String quests = "{\"categories\":{\"story\":{\"displayName\":\"Histoire\",\"subcategories\":{\"intro\":{\"displayName\":\"Intro\","
				+ "\"quests\":[{\"id\":\"catch_pika\",\"title\":\"Attrape Pikachu\",\"actions\":[\"CATCH\"],\"amount\":3}]}}}}}";
		ClientPlayNetworking.receive(new TrainerQuestEditorPayload(quests, "[]", "", List.of(), List.of()));
		assertTrue(client.field_1755 instanceof TrainerQuestEditorScreen);
		// The player tab loads the admin's own progress at once.
		assertEquals(List.of(new TrainerQuestEditorPlayerRequestPayload(client.field_1724.method_7334().getName())),
				ClientPlayNetworking.sent(TrainerQuestEditorPlayerRequestPayload.class));
		// Only a substring is matched, because labels are drawn with text around them, as the drag
		// test shows with "Cat Alpha".
		assertTrue(TestHost.render().drawnTexts().stream().anyMatch(text -> text.contains("Histoire")));
		TestHost.click("Sauvegarder");
		// getLast takes the save produced by this click, since the sent log can also hold earlier
		// packets.
		JsonObject saved = JsonParser.parseString(ClientPlayNetworking.sent(TrainerQuestEditorSavePayload.class).getLast().questsJson()).getAsJsonObject();
		JsonObject quest = saved.getAsJsonObject("categories").getAsJsonObject("story").getAsJsonObject("subcategories").getAsJsonObject("intro")
				.getAsJsonArray("quests").get(0).getAsJsonObject();
		assertEquals(List.of("catch_pika", "Attrape Pikachu"), List.of(quest.get("id").getAsString(), quest.get("title").getAsString()));
	}

	@Test
	void resizingKeepsTypedEdits() {
		class_310 client = TestHost.boot();
		// An empty categories object is enough here: the Nom field exists without any quest
		// loaded.
		ClientPlayNetworking.receive(new TrainerQuestEditorPayload("{\"categories\":{}}", "[]", "", List.of(), List.of()));
		TestHost.field("Nom").method_1852("Renamed");
		// Resizing to 40 pixels less in each direction rebuilds the screen; the assertion fails
		// unless the rebuilt Nom field is refilled with the text typed before.
		client.field_1755.method_25410(client, client.field_1755.field_22789 - 40, client.field_1755.field_22790 - 40);
		assertEquals("Renamed", TestHost.field("Nom").method_1882());
	}

	@Test
	void subcategoryDraggedOntoACategoryHoldingItsIdKeepsBoth() {
		class_310 client = TestHost.boot();
		// Both categories hold a subcategory with the same id intro, so moving IntroA into Beta
		// collides with IntroB.
		ClientPlayNetworking.receive(new TrainerQuestEditorPayload("{\"categories\":{\"a\":{\"displayName\":\"Alpha\",\"subcategories\":{\"intro\":{\"displayName\":\"IntroA\"}}},"
				+ "\"b\":{\"displayName\":\"Beta\",\"subcategories\":{\"intro\":{\"displayName\":\"IntroB\"}}}}}", "[]", "", List.of(), List.of()));
		class_332.Draw alpha = TestHost.render().draws.stream().filter(d -> "Cat Alpha".equals(d.text())).findFirst().orElseThrow();
		// A click with button 1 on Alpha makes its subcategory appear in the next render, which
		// the drag below needs to find Sub IntroA.
		client.field_1755.method_25402(alpha.screenX() + 1, alpha.screenY() + 1, 1);
		List<class_332.Draw> draws = TestHost.render().draws;
		class_332.Draw from = draws.stream().filter(d -> "Sub IntroA".equals(d.text())).findFirst().orElseThrow();
		class_332.Draw to = draws.stream().filter(d -> "Cat Beta".equals(d.text())).findFirst().orElseThrow();
		// Press on the subcategory and release on Beta; the +1 offsets put both points inside the
		// drawn labels instead of on their top-left corner.
		client.field_1755.method_25402(from.screenX() + 1, from.screenY() + 1, 0);
		client.field_1755.method_25406(to.screenX() + 1, to.screenY() + 1, 0);
		TestHost.click("Sauvegarder");
		JsonObject saved = JsonParser.parseString(ClientPlayNetworking.sent(TrainerQuestEditorSavePayload.class).getLast().questsJson()).getAsJsonObject();
		// Two entries under b means IntroB survived and the dragged subcategory sits beside it,
		// under a key other than intro since JSON object keys are unique.
		assertEquals(2, saved.getAsJsonObject("categories").getAsJsonObject("b").getAsJsonObject("subcategories").size());
	}
}
