/*
 * Builds the displayed chat input text, replacing each `:name:` token that names an emote the
 * player may use with that emote's glyph in the emote font. Every other stretch of text is handed
 * back to the caller's vanilla renderer together with its absolute character offset. When emotes
 * are unsupported, the preview is off, the text has no colon, or no usable token is found, the
 * text goes to the vanilla renderer in one call.
 */
package fr.ralrovio.mod.client.chat;

import fr.ralrovio.mod.common.chat.ChatEmote;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

/**
 * Client-only projection for the chat composer. Every approved `:emote:` token in the visible text is
 * drawn as its glyph; the surrounding text is rendered by the vanilla renderer with its original
 * character positions.
 */
public final class ChatEmoteComposerPreview {
    private static final Pattern TOKEN_PATTERN = Pattern.compile(":([a-z0-9_]{2,24}):");

    private ChatEmoteComposerPreview() {
    }

    public static class_5481 render(final String visibleText, final int firstCharacterIndex,
                                    final BiFunction<String, Integer, class_5481> vanillaRenderer,
                                    final boolean previewEnabled) {
        if (!ChatEmoteAccess.isSupported() || !previewEnabled || visibleText.indexOf(':') < 0) {
            return vanillaRenderer.apply(visibleText, firstCharacterIndex);
        }

        final Matcher matcher = TOKEN_PATTERN.matcher(visibleText);
        final List<class_5481> parts = new ArrayList<>();
        int rawStart = 0;
        int searchFrom = 0;
        while (matcher.find(searchFrom)) {
            final ChatEmote emote = ChatEmote.fromSerializedName(matcher.group(1));
            if (!ChatEmoteAccess.canUse(emote)) {
                // Restart at the closing colon so it can open the next token: in ":foo:bar:" with
                // foo unusable, searching resumes at index 4 and can match ":bar:".
                searchFrom = matcher.end() - 1;
                continue;
            }
            if (matcher.start() > rawStart) {
                // Adding rawStart to firstCharacterIndex gives each piece the same absolute
                // positions it had in the unsplit text.
                parts.add(vanillaRenderer.apply(visibleText.substring(rawStart, matcher.start()),
                    firstCharacterIndex + rawStart));
            }
            parts.add(class_2561.method_43470(emote.glyph())
                .method_27694(style -> style.method_27704(ChatEmote.FONT_ID)).method_30937());
            // Both the raw-text start and the search restart move past the consumed token, so the
            // glyph fully replaces it.
            rawStart = matcher.end();
            searchFrom = rawStart;
        }
        // No usable token was found, so the text is rendered unsplit.
        if (parts.isEmpty()) {
            return vanillaRenderer.apply(visibleText, firstCharacterIndex);
        }
        if (rawStart < visibleText.length()) {
            parts.add(vanillaRenderer.apply(visibleText.substring(rawStart), firstCharacterIndex + rawStart));
        }
        return class_5481.method_30749(parts);
    }
}
