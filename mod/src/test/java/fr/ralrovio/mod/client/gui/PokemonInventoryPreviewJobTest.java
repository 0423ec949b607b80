package fr.ralrovio.mod.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.Species;
import fr.ralrovio.mod.TestHost;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_5684;
import org.joml.Vector2i;
import org.junit.jupiter.api.Test;

/** Hovering a Pokémon item in an inventory draws its model in a tooltip-styled panel that keeps clear of the item's tooltip. */
class PokemonInventoryPreviewJobTest {
	/** An inventory screen whose hovered slot holds the stack; hover() is the game's item tooltip and then HandledScreenPokemonPreviewMixin. */
	private static final class InventoryScreen extends class_465<class_1703> {
		InventoryScreen(class_1799 stack) {
			super(new class_1703() {
			}, null, class_2561.method_43470("Inventory"));
			field_2787 = new class_1735(null, 0, 152, 84) {
				@Override
				public class_1799 method_7677() {
					return stack;
				}
			};
			field_2787.field_7874 = 17;
		}

		void hover(class_332 context, int mouseX, int mouseY) {
			// drawMouseoverTooltip: the item's tooltip goes through DrawContext.drawTooltip, where
			// DrawContextTooltipBoundsMixin captures its bounds (12 px right of and above the cursor).
			class_327 textRenderer = class_310.method_1551().field_1772;
			class_2561 name = class_2561.method_43470("Pikachu");
			class_5684 line = new class_5684() {
				@Override
				public int method_32661() {
					return 10;
				}

				@Override
				public int method_32664(class_327 renderer) {
					return renderer.method_27525(name);
				}
			};
			PokemonTooltipBoundsTracker.capture(context, textRenderer, List.of(line), mouseX, mouseY,
					(screenWidth, screenHeight, x, y, width, height) -> new Vector2i(x + 12, y - 12));
			// HandledScreenPokemonPreviewMixin, at the tail of drawMouseoverTooltip.
			PokemonInventoryPreviewOverlay.request(this, field_2787.method_7677(), field_2787.field_7874, field_2776, field_2800,
					field_2792, field_2779, PokemonTooltipBoundsTracker.getRecent(mouseX, mouseY), mouseX, mouseY);
		}
	}

	@Test
	void previewPanelKeepsClearOfTheTooltip() {
		class_310 client = TestHost.boot();
		Species pikachu = new Species("Pikachu", class_2960.method_60655("cobblemon", "pikachu"), null);
		InventoryScreen screen = new InventoryScreen(PokemonItem.from(pikachu, Set.of(), 1, null));
		client.method_1507(screen);
		// 480x270 scaled window: the 176x166 inventory sits at 152,52; the cursor is over a slot on
		// its right side, so the tooltip (320,126 50x16) covers the spot right of the inventory.
		int mouseX = 312;
		int mouseY = 142;

		class_332 context = new class_332();
		screen.hover(context, mouseX, mouseY);
		screen.method_47413(context, mouseX, mouseY, 0);

		// The panel is drawn as a 90x102 tooltip (a 96x108 panel) left of the inventory, clear of the
		// item's tooltip.
		List<class_332.Draw> panel = context.draws("tooltip");
		assertEquals(1, panel.size(), context.draws.toString());
		class_332.Draw drawn = panel.getFirst();
		assertEquals(List.of(51, 84, 90, 102), List.of(drawn.x(), drawn.y(), drawn.width(), drawn.height()));
		assertTrue(drawn.x() + drawn.width() < 320, "the panel stays clear of the tooltip");
	}
}
