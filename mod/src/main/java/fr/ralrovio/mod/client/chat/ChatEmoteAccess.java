/*
 * Holds the client's view of which chat emotes and emote tabs the server allows, as one immutable
 * State record that is swapped whole on each change. apply installs a received permissions
 * payload, clear falls back to an unsupported state with nothing allowed, and requestRefresh asks
 * the server to send permissions again, clearing when it cannot. The query methods read that state
 * to filter emotes by the allowed mask and by each tab's own mask and lock.
 */
package fr.ralrovio.mod.client.chat;

import fr.ralrovio.mod.common.chat.ChatEmote;
import fr.ralrovio.mod.common.packet.client.ChatEmotePermissionsRequestPayload;
import fr.ralrovio.mod.common.packet.server.ChatEmotePermissionsPayload;

import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class ChatEmoteAccess {
    /**
     * Volatile so a state written by apply or clear on one thread is seen by readers on another;
     * each write replaces the record instead of mutating it.
     */
    private static volatile State state = new State(false, 0L, List.of());

    private ChatEmoteAccess() {
    }

    public static void apply(final ChatEmotePermissionsPayload payload) {
        // A payload with no tabs is treated like no payload at all: the client drops back to
        // unsupported with an empty mask.
        if (payload == null || payload.tabs().isEmpty()) {
            clear();
            return;
        }
        state = new State(true, payload.allowedMask(), payload.tabs());
    }

    public static void clear() {
        state = new State(false, 0L, List.of());
    }

    public static boolean isSupported() {
        return state.supported;
    }

    public static boolean canUse(final ChatEmote emote) {
        if (emote == null) {
            return false;
        }
        // Bit n of the mask allows the emote whose ordinal is n, so mask 0b101 allows ordinals 0
        // and 2; the mapping follows enum declaration order.
        return (state.allowedMask & (1L << emote.ordinal())) != 0L;
    }

    public static ChatEmote[] available() {
        return Arrays.stream(ChatEmote.values())
            .filter(ChatEmoteAccess::canUse)
            .toArray(ChatEmote[]::new);
    }

    public static List<ChatEmotePermissionsPayload.Tab> tabs() {
        return state.tabs;
    }

    /**
     * Clamps the index into range, keeps it if that tab is unlocked, else returns the first
     * unlocked tab, else the clamped index. With 3 tabs, request 7 becomes 2; if tab 2 is locked,
     * tab 0 locked and tab 1 unlocked, the result is 1.
     */
    public static int normalizeTabIndex(final int requestedIndex) {
        final List<ChatEmotePermissionsPayload.Tab> tabs = state.tabs;
        if (tabs.isEmpty()) {
            return 0;
        }

        final int safeIndex = Math.max(0, Math.min(requestedIndex, tabs.size() - 1));
        if (tabs.get(safeIndex).unlocked()) {
            return safeIndex;
        }

        for (int index = 0; index < tabs.size(); index++) {
            if (tabs.get(index).unlocked()) {
                return index;
            }
        }

        return safeIndex;
    }

    public static boolean isTabUnlocked(final int index) {
        return index >= 0 && index < state.tabs.size() && state.tabs.get(index).unlocked();
    }

    public static ChatEmote[] availableInTab(final int requestedIndex) {
        final List<ChatEmotePermissionsPayload.Tab> tabs = state.tabs;
        // With no tabs there is nothing to filter by tab, so every allowed emote is offered.
        if (tabs.isEmpty()) {
            return available();
        }

        final int index = Math.max(0, Math.min(requestedIndex, tabs.size() - 1));
        final ChatEmotePermissionsPayload.Tab tab = tabs.get(index);
        // A locked tab offers nothing, even when its emotes are allowed globally; an unlocked tab
        // offers emotes set in both its own mask and the allowed mask.
        if (!tab.unlocked()) {
            return new ChatEmote[0];
        }

        final long tabMask = tab.emoteMask();
        return Arrays.stream(ChatEmote.values())
            .filter(emote -> (tabMask & (1L << emote.ordinal())) != 0L)
            .filter(ChatEmoteAccess::canUse)
            .toArray(ChatEmote[]::new);
    }

    /**
     * Returns whether the request was sent; the reply is not applied here. The state is cleared
     * when the channel cannot be used or sending throws.
     */
    public static boolean requestRefresh() {
        try {
            if (!ClientPlayNetworking.canSend(ChatEmotePermissionsRequestPayload.ID)) {
                clear();
                return false;
            }
            ClientPlayNetworking.send(ChatEmotePermissionsRequestPayload.INSTANCE);
            return true;
        } catch (final RuntimeException exception) {
            clear();
            return false;
        }
    }

    private record State(boolean supported, long allowedMask, List<ChatEmotePermissionsPayload.Tab> tabs) {
        private State {
            // Null becomes an empty list and any other list is copied, so later changes to the
            // payload's list do not reach the stored state.
            tabs = tabs == null ? List.of() : List.copyOf(tabs);
        }
    }
}
