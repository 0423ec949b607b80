/*
 * Adds an emote browser and an inline emote autocomplete list to the chat screen, and lowercases
 * the first word of outgoing slash commands. init resets the per-screen state and, when emotes are
 * supported, wraps the input field's text renderer with ChatEmoteComposerPreview. render,
 * mouseClicked, mouseScrolled and keyPressed then read and update the same state (open flag, tab,
 * scroll row, autocomplete key and selection) and hand it to ChatEmotePicker for drawing and hit
 * testing. Every emote hook first checks both the support flag captured in init and
 * ChatEmoteAccess.isSupported(), so nothing changes if support was absent when chat opened or has
 * since gone away.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.chat.ChatEmoteAccess;
import fr.ralrovio.mod.client.chat.ChatEmoteComposerPreview;
import fr.ralrovio.mod.client.chat.ChatEmotePicker;
import fr.ralrovio.mod.common.chat.ChatEmote;

import java.util.function.BiFunction;

import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_5481;
import net.minecraft.class_7591;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = class_408.class, priority = 1500)
public class ChatScreenMixin {
    @Unique
    private static final float RALROVIO_EMOTE_LAYER_Z = 1000.0F;

    /**
     * The screen's input field: the hooks read its text for autocomplete, insert tokens into it
     * and replace its render provider.
     */
    @Shadow
    protected class_342 field_2382;

    /**
     * True while the full browser panel is shown; while it is, ralrovio$currentAutocomplete
     * returns null, so the browser and the autocomplete list are never both active.
     */
    @Unique private boolean ralrovio$emotePickerOpen;
    /**
     * Result of ChatEmoteAccess.requestRefresh() at init; false disables every emote hook on this
     * screen instance until init runs again.
     */
    @Unique private boolean ralrovio$emotesSupported;
    /**
     * Index into the current autocomplete matches; reset to 0 whenever the autocomplete key
     * changes and wrapped around by the arrow keys.
     */
    @Unique private int ralrovio$autocompleteSelection;
    /**
     * First visible browser row; reset to 0 when the browser opens or the tab changes, otherwise
     * updated only by ChatEmotePicker.scrollBrowser.
     */
    @Unique private int ralrovio$browserScrollRow;
    @Unique private int ralrovio$browserTab;
    /**
     * Key of the last autocomplete seen; a different key means a new query, so the selection
     * restarts at 0.
     */
    @Unique private String ralrovio$autocompleteKey = "";
    /**
     * Key dismissed with Escape; the list stays hidden only while the computed key still equals it
     * and shows again as soon as the key differs.
     */
    @Unique private String ralrovio$dismissedAutocompleteKey = "";

    /**
     * Rewrites the message keyPressed passes to sendMessage: for text starting with "/", the part
     * before the first space is lowercased and the rest kept, so "/TP Steve" becomes "/tp Steve";
     * the split limit of 2 keeps the arguments untouched, and messages without a leading slash
     * pass through unchanged.
     */
    @ModifyArg(method = "keyPressed", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screen/ChatScreen;sendMessage(Ljava/lang/String;Z)V"))
    private String result(String text) {
        if (text.startsWith("/")) {
            String[] c = text.split(" ", 2);
            return c[0].toLowerCase() + text.substring(c[0].length());
        }

        return text;
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void ralrovio$initializeEmotePicker(CallbackInfo ci) {
        // Each completed init starts with the browser closed, tab 0, scroll 0 and no autocomplete
        // or dismissal memory.
        ralrovio$emotePickerOpen = false;
        ralrovio$autocompleteSelection = 0;
        ralrovio$browserScrollRow = 0;
        ralrovio$browserTab = 0;
        ralrovio$autocompleteKey = "";
        ralrovio$dismissedAutocompleteKey = "";
        // Request a refresh every time chat opens.
        ralrovio$emotesSupported = ChatEmoteAccess.requestRefresh();
        // Without support the field keeps its own renderer and every other emote hook returns
        // early.
        if (!ralrovio$emotesSupported) return;

        // The existing provider is captured through the accessor before being replaced, so the
        // preview can fall back to it instead of recursing into itself.
        BiFunction<String, Integer, class_5481> vanillaRenderer = ((TextFieldWidgetAccessor) field_2382).ralrovio$getRenderTextProvider();
        // The lambda hands each visible slice and its start index to the preview together with
        // whether method_1866() is empty, checked on every render call rather than once here.
        field_2382.method_1854((visibleText, firstCharacterIndex) -> ChatEmoteComposerPreview.render(
                visibleText,
                firstCharacterIndex,
                vanillaRenderer,
                field_2382.method_1866().isEmpty()
        ));
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void ralrovio$renderEmotePicker(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (!ralrovio$emotesSupported || !ChatEmoteAccess.isSupported()) {
            return;
        }

        class_408 screen = (class_408) (Object) this;
        // Called every frame, so the tracked key and selection are refreshed before drawing and
        // match what the click and key handlers will see.
        var autocomplete = ralrovio$currentAutocomplete();

        // While the browser is open the tab is passed through normalizeTabIndex each frame, so the
        // drawn tab is always one that method currently accepts.
        if (ralrovio$emotePickerOpen) {
            ralrovio$browserTab = ChatEmoteAccess.normalizeTabIndex(ralrovio$browserTab);
        }

        // Draw the emote layer on a new root layer, raised above the chat screen.
        context.method_51452();
        context.method_51448().method_22903();
        context.method_51448().method_46416(0, 0, RALROVIO_EMOTE_LAYER_Z);
        // The pop sits in finally so the push above is always balanced, even if the picker's
        // drawing throws.
        try {
            ChatEmotePicker.render(
                    context,
                    class_310.method_1551().field_1772,
                    field_2382,
                    mouseX,
                    mouseY,
                    screen.field_22789,
                    ralrovio$emotePickerOpen,
                    ralrovio$browserScrollRow,
                    ralrovio$browserTab,
                    autocomplete,
                    ralrovio$autocompleteSelection
            );
            context.method_51452();
        } finally {
            context.method_51448().method_22909();
        }
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void ralrovio$handleEmoteClick(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        if (!ralrovio$emotesSupported || !ChatEmoteAccess.isSupported()) {
            return;
        }

        class_408 screen = (class_408) (Object) this;
        var autocomplete = ralrovio$currentAutocomplete();

        // Buttons other than 0 never change picker state; they are only swallowed when the pointer
        // is over emote UI, so they cannot reach chat behind it.
        if (button != 0) {
            if (ChatEmotePicker.isMouseOverUi(
                    mouseX,
                    mouseY,
                    field_2382,
                    screen.field_22789,
                    ralrovio$emotePickerOpen,
                    ralrovio$browserTab,
                    autocomplete
            )) {
                cir.setReturnValue(true);
            }
            return;
        }

        // The toggle button is tested first; opening resets the scroll and normalizes the tab,
        // while closing keeps the tab for the next open.
        if (ChatEmotePicker.isBrowserButton(mouseX, mouseY, field_2382, screen.field_22789)) {
            ralrovio$emotePickerOpen = !ralrovio$emotePickerOpen;
            if (ralrovio$emotePickerOpen) {
                ralrovio$browserScrollRow = 0;
                ralrovio$browserTab = ChatEmoteAccess.normalizeTabIndex(ralrovio$browserTab);
            }
            cir.setReturnValue(true);
            return;
        }

        // With the browser closed only the autocomplete list reacts: a click on an entry applies
        // it, a click elsewhere inside the list is consumed, and any other click falls through to
        // vanilla.
        if (!ralrovio$emotePickerOpen) {
            int suggestion = ChatEmotePicker.autocompleteIndexAt(
                    mouseX,
                    mouseY,
                    field_2382,
                    screen.field_22789,
                    autocomplete
            );
            if (suggestion >= 0) {
                ChatEmotePicker.applyAutocomplete(field_2382, autocomplete, suggestion);
                ralrovio$resetAutocomplete();
                cir.setReturnValue(true);
            } else if (ChatEmotePicker.isInsideAutocomplete(
                    mouseX,
                    mouseY,
                    field_2382,
                    screen.field_22789,
                    autocomplete
            )) {
                cir.setReturnValue(true);
            }
            return;
        }

        // Tab hits are checked before emote hits; a click on a tab that isTabUnlocked rejects is
        // still consumed but leaves the tab and scroll unchanged.
        int clickedTab = ChatEmotePicker.browserTabAt(
                mouseX,
                mouseY,
                field_2382,
                screen.field_22789,
                ralrovio$browserTab
        );
        if (clickedTab >= 0) {
            if (ChatEmoteAccess.isTabUnlocked(clickedTab)) {
                ralrovio$browserTab = clickedTab;
                ralrovio$browserScrollRow = 0;
            }
            cir.setReturnValue(true);
            return;
        }

        ChatEmote emote = ChatEmotePicker.browserEmoteAt(
                mouseX,
                mouseY,
                field_2382,
                screen.field_22789,
                ralrovio$browserScrollRow,
                ralrovio$browserTab
        );
        if (emote != null) {
            // The token is passed to method_1867 with a trailing space so the next typed word does
            // not run into it, then the browser closes and autocomplete memory is cleared.
            field_2382.method_1867(emote.token() + " ");
            ralrovio$emotePickerOpen = false;
            ralrovio$resetAutocomplete();
            cir.setReturnValue(true);
        } else if (ChatEmotePicker.isInsideBrowser(
                mouseX,
                mouseY,
                field_2382,
                screen.field_22789,
                ralrovio$browserTab
        )) {
            cir.setReturnValue(true);
        } else {
            ralrovio$emotePickerOpen = false;
        }
    }

    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    private void ralrovio$blockChatScrollThroughEmotes(double mouseX, double mouseY, double horizontalAmount, double verticalAmount, CallbackInfoReturnable<Boolean> cir) {
        if (!ralrovio$emotesSupported || !ChatEmoteAccess.isSupported()) {
            return;
        }

        class_408 screen = (class_408) (Object) this;
        // Scrolling over the open browser moves its rows; scrolling over any other emote UI is
        // only swallowed, so chat history does not scroll underneath it.
        if (ralrovio$emotePickerOpen && ChatEmotePicker.isInsideBrowser(
                mouseX,
                mouseY,
                field_2382,
                screen.field_22789,
                ralrovio$browserTab
        )) {
            ralrovio$browserScrollRow = ChatEmotePicker.scrollBrowser(
                    ralrovio$browserScrollRow,
                    verticalAmount,
                    ralrovio$browserTab
            );
            cir.setReturnValue(true);
        } else if (ralrovio$isMouseOverEmoteUi(mouseX, mouseY)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Replaces the ChatHud.getIndicatorAt call in render: over emote UI it returns null so nothing
     * behind the emotes reacts to hover, otherwise the original call runs on the given hud.
     */
    @Redirect(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/hud/ChatHud;getIndicatorAt(DD)Lnet/minecraft/client/gui/hud/MessageIndicator;"))
    private class_7591 ralrovio$blockChatIndicatorHover(class_338 chatHud, double mouseX, double mouseY) {
        return ralrovio$isMouseOverEmoteUi(mouseX, mouseY) ? null : chatHud.method_44723(mouseX, mouseY);
    }

    /**
     * Replaces the screen's getTextStyleAt call in render: over emote UI no style is returned,
     * otherwise the style is looked up through the client's field_1705.method_1743().method_1816.
     */
    @Redirect(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screen/ChatScreen;getTextStyleAt(DD)Lnet/minecraft/text/Style;"))
    private class_2583 ralrovio$blockChatTextHover(class_408 screen, double mouseX, double mouseY) {
        if (ralrovio$isMouseOverEmoteUi(mouseX, mouseY)) {
            return null;
        }

        return class_310.method_1551().field_1705.method_1743().method_1816(mouseX, mouseY);
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void ralrovio$closeEmotePicker(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        if (!ralrovio$emotesSupported || !ChatEmoteAccess.isSupported()) {
            return;
        }

        // Escape first closes an open browser and is consumed, so it does not also close the chat
        // screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && ralrovio$emotePickerOpen) {
            ralrovio$emotePickerOpen = false;
            cir.setReturnValue(true);
            return;
        }

        var autocomplete = ralrovio$currentAutocomplete();
        // With no visible autocomplete every key goes to vanilla unchanged.
        if (autocomplete == null) return;

        int resultCount = autocomplete.matches().size();
        if (keyCode == GLFW.GLFW_KEY_DOWN) {
            // Selection wraps in both directions: with 3 matches, Down from 2 gives (2 + 1) % 3 =
            // 0, and Up from 0 gives floorMod(-1, 3) = 2.
            ralrovio$autocompleteSelection = (ralrovio$autocompleteSelection + 1)
                    % resultCount;
            cir.setReturnValue(true);
        } else if (keyCode == GLFW.GLFW_KEY_UP) {
            ralrovio$autocompleteSelection = Math.floorMod(ralrovio$autocompleteSelection - 1, resultCount);
            cir.setReturnValue(true);
        } else if (keyCode == GLFW.GLFW_KEY_TAB
                || keyCode == GLFW.GLFW_KEY_ENTER
                || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            ChatEmotePicker.applyAutocomplete(field_2382, autocomplete, ralrovio$autocompleteSelection);
            ralrovio$resetAutocomplete();
            cir.setReturnValue(true);
        } else if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape with the browser closed hides the list for the current key and is consumed
            // instead of closing chat.
            ralrovio$dismissedAutocompleteKey = autocomplete.key();
            cir.setReturnValue(true);
        }
    }

    /**
     * Returns the autocomplete for the field's current text, or null when unsupported, when the
     * browser is open, when ChatEmotePicker finds none or when the key was dismissed. It also
     * updates state: no result clears selection and dismissal, and a new key resets the selection,
     * which is why every hook calls it before reading the selection.
     */
    @Unique
    private ChatEmotePicker.Autocomplete ralrovio$currentAutocomplete() {
        if (!ralrovio$emotesSupported || !ChatEmoteAccess.isSupported()) return null;
        if (ralrovio$emotePickerOpen) return null;

        var autocomplete = ChatEmotePicker.autocomplete(field_2382);
        if (autocomplete == null) {
            ralrovio$resetAutocomplete();
            return null;
        }

        String key = autocomplete.key();
        if (!key.equals(ralrovio$autocompleteKey)) {
            ralrovio$autocompleteKey = key;
            ralrovio$autocompleteSelection = 0;
        }
        return key.equals(ralrovio$dismissedAutocompleteKey) ? null : autocomplete;
    }

    /**
     * Shared hit test for the scroll hook and both render redirects; it checks the browser or the
     * autocomplete list depending on the open flag.
     */
    @Unique
    private boolean ralrovio$isMouseOverEmoteUi(double mouseX, double mouseY) {
        if (!ralrovio$emotesSupported || !ChatEmoteAccess.isSupported()) return false;

        class_408 screen = (class_408) (Object) this;
        var autocomplete = ralrovio$currentAutocomplete();
        return ChatEmotePicker.isMouseOverUi(
                mouseX,
                mouseY,
                field_2382,
                screen.field_22789,
                ralrovio$emotePickerOpen,
                ralrovio$browserTab,
                autocomplete
        );
    }

    /**
     * Forgets selection, last key and dismissal, so the next computed autocomplete counts as new
     * and is shown from its first entry.
     */
    @Unique
    private void ralrovio$resetAutocomplete() {
        ralrovio$autocompleteSelection = 0;
        ralrovio$autocompleteKey = "";
        ralrovio$dismissedAutocompleteKey = "";
    }
}
