/*
 * Turns shift plus one key binding, pressed with no screen open and field_1724 present, into a
 * shortcut that selects GLOBAL and opens an empty class_408 screen, cancelling normal key
 * handling. The same keystroke also produces a character event. To keep that character out of the
 * new screen, onKey records the key's printed character and a 100 ms deadline. onChar then cancels
 * the first character event if it matches in time while that screen is open. The record is cleared
 * on that first character event whether or not it matched, so at most one character is dropped.
 */
package fr.calbeno.factions.client.mixin;

import fr.calbeno.factions.client.chat.GuildChatClient;

import net.minecraft.class_309;
import net.minecraft.class_310;
import net.minecraft.class_408;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public abstract class KeyboardMixin {
    @Shadow
    @Final
    private class_310 field_1678;

    /**
     * -1 means nothing to suppress; otherwise this holds the code point of the shortcut key's
     * name.
     */
    @Unique
    private int guilds$suppressedShortcutCodePoint = -1;

    /**
     * A System.nanoTime deadline, meaningful only while a code point is recorded.
     */
    @Unique
    private long guilds$suppressShortcutUntil;

    @Inject(method = "onKey", at = @At("HEAD"), cancellable = true)
    private void guilds$openGlobalChat(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        // Reacts only to a press, not a repeat or release, of that binding with shift held, when
        // no screen is open and field_1724 is set.
        if (action != GLFW.GLFW_PRESS
                || !field_1678.field_1690.field_1890.method_1417(key, scancode)
                || (modifiers & GLFW.GLFW_MOD_SHIFT) == 0
                || field_1678.field_1755 != null
                || field_1678.field_1724 == null) {
            return;
        }

        String keyName = GLFW.glfwGetKeyName(key, scancode);
        // Only a key name of exactly one code point can be matched against a typed character; GLFW
        // gives null for many keys, which leaves nothing to suppress.
        if (keyName != null && keyName.codePointCount(0, keyName.length()) == 1) {
            this.guilds$suppressedShortcutCodePoint = keyName.codePointAt(0);
            // 100_000_000 ns is 100 ms.
            this.guilds$suppressShortcutUntil = System.nanoTime() + 100_000_000L;
        } else {
            this.guilds$suppressedShortcutCodePoint = -1;
        }

        // select may leave the mode unchanged if the packet cannot be sent, but the screen still
        // opens.
        GuildChatClient.select(GuildChatClient.Mode.GLOBAL);
        field_1678.method_1507(new class_408(""));
        ci.cancel();
    }

    @Inject(method = "onChar", at = @At("HEAD"), cancellable = true)
    private void guilds$suppressGlobalChatShortcutCharacter(
            long window,
            int codePoint,
            int modifiers,
            CallbackInfo ci
    ) {
        int expected = this.guilds$suppressedShortcutCodePoint;
        if (expected < 0) {
            return;
        }

        // Cleared before the check, so a late or different character still uses up the single
        // chance.
        this.guilds$suppressedShortcutCodePoint = -1;
        if (System.nanoTime() <= this.guilds$suppressShortcutUntil
                && this.field_1678.field_1755 instanceof class_408
                && Character.toLowerCase(codePoint) == Character.toLowerCase(expected)) {
            ci.cancel();
        }
    }
}
