/*
 * Shows a Pokémon preview on top of a screen for a short time after each request. A caller passes
 * the hovered stack and layout data to request. request registers Fabric afterRender and remove
 * callbacks for that screen and replaces the single shared PreviewRequest. Each afterRender pass
 * draws through the one static renderer only while the request belongs to the screen being drawn
 * and is at most 100 ms old, so the preview disappears unless request keeps being called every
 * frame.
 */
package fr.ralrovio.mod.client.gui;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class PokemonInventoryPreviewOverlay {
    private static final long MAX_REQUEST_AGE_MS = 100L;
    private static final PokemonInventoryPreviewRenderer RENDERER = new PokemonInventoryPreviewRenderer();
    /**
     * Weak keys let closed screens be collected. Set membership, together with the event instance
     * recorded for the screen, ensures each screen's callbacks are registered only once per init.
     */
    private static final Set<class_437> REGISTERED_SCREENS = Collections.newSetFromMap(new WeakHashMap<>());
    private static final Map<class_437, Event<ScreenEvents.AfterRender>> REGISTERED_EVENTS = new WeakHashMap<>();
    /**
     * Only one request exists across all screens, so a request from another screen replaces it and
     * the first screen's callback then skips drawing.
     */
    private static PreviewRequest request;

    private PokemonInventoryPreviewOverlay() {
    }

    public static void request(class_437 screen, class_1799 stack, int slotId, int screenX, int screenY, int backgroundWidth, int backgroundHeight, PokemonInventoryPreviewRenderer.TooltipBounds tooltipBounds, int mouseX, int mouseY) {
        register(screen);
        // The time is taken here, and renderAfterScreen measures the age limit from it; the stack
        // is stored as stack.method_46651(1).
        request = new PreviewRequest(screen, stack.method_46651(1), slotId, screenX, screenY, backgroundWidth, backgroundHeight, tooltipBounds, mouseX, mouseY, System.currentTimeMillis());
    }

    public static void clear(class_437 screen) {
        // The identity check means a clear from a screen that does not own the request leaves both
        // the request and the renderer's cache alone.
        if (request != null && request.screen() == screen) {
            request = null;
            RENDERER.clear();
        }
    }

    private static void register(class_437 screen) {
        Event<ScreenEvents.AfterRender> afterRender = ScreenEvents.afterRender(screen);
        // Skips only when the screen is already known and its recorded event is the same instance;
        // a known screen that returns a different afterRender event gets fresh callbacks on that
        // event.
        if (!REGISTERED_SCREENS.add(screen) && REGISTERED_EVENTS.get(screen) == afterRender) {
            return;
        }

        REGISTERED_EVENTS.put(screen, afterRender);
        afterRender.register(PokemonInventoryPreviewOverlay::renderAfterScreen);
        // On removal the request is cleared first, then the screen is dropped from both
        // collections so a later register treats it as new.
        ScreenEvents.remove(screen).register(removedScreen -> {
            clear(removedScreen);
            REGISTERED_SCREENS.remove(removedScreen);
            REGISTERED_EVENTS.remove(removedScreen);
        });
    }

    private static void renderAfterScreen(class_437 screen, class_332 context, int mouseX, int mouseY, float tickDelta) {
        if (request == null || request.screen() != screen) {
            return;
        }

        // Example: requested at 1000 ms, a frame at 1100 ms still draws, while one at 1101 ms
        // drops the request and resets the renderer's cache.
        if (System.currentTimeMillis() - request.requestedAt() > MAX_REQUEST_AGE_MS) {
            request = null;
            RENDERER.clear();
            return;
        }

        RENDERER.render(context, request.stack(), request.slotId(), request.screenX(), request.screenY(), request.backgroundWidth(), request.backgroundHeight(), request.tooltipBounds(), mouseX, mouseY, tickDelta);
    }

    private record PreviewRequest(class_437 screen, class_1799 stack, int slotId, int screenX, int screenY, int backgroundWidth, int backgroundHeight, PokemonInventoryPreviewRenderer.TooltipBounds tooltipBounds, int mouseX, int mouseY, long requestedAt) {
    }
}
