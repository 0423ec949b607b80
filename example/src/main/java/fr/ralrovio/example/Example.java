package fr.ralrovio.example;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import fr.ralrovio.mod.common.packet.server.CutTreePromptPayload;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;

/**
 * Plays the host for one run of the mod. As Fabric Loader: creates each client entrypoint that
 * fabric.mod.json names and initializes it. As the game's server: asks the player to cut a tree
 * (the payload goes through its codec to the receiver the mod registered). Then draws the screen
 * the mod opened, clicks its first button and prints what the mod sent back.
 */
public final class Example {
	public static void main(String[] args) throws Exception {
		class_310 client = class_310.method_1551();
		try (Reader json = new InputStreamReader(Example.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
			for (JsonElement name : JsonParser.parseReader(json).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
				((ClientModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitializeClient();
				System.out.println("started " + name.getAsString());
			}
		}

		ClientPlayNetworking.receive(new CutTreePromptPayload(new class_2338(12, 64, -3), "Scyther"));
		class_437 screen = client.field_1755;
		System.out.println("\nopen screen: " + screen.getClass().getSimpleName() + ", drawn:");
		class_332 context = new class_332();
		screen.method_25394(context, 0, 0, 0);
		context.draws.forEach(draw -> System.out.println("  " + draw));

		class_339 button = (class_339) screen.method_25396().getFirst();
		System.out.println("\nclick \"" + button.method_25369().getString() + "\"");
		screen.method_25402(button.method_46426() + 1, button.method_46427() + 1, 0);
		System.out.println("sent to the server: " + ClientPlayNetworking.SENT);
		System.out.println("open screen: " + client.field_1755);
	}
}
