/*
 * Draws a trainer hunts page of three offer cards from the latest server payload and sends reward
 * claims back to the server. accept, render and click share the payload, an absolute deadline and
 * a pending-claim lock. render also asks the server for fresh data every five seconds and shows a
 * countdown to the deadline. click sends the chosen reward for a completed, unclaimed offer and
 * blocks further claims for five seconds or until the next payload arrives. Small helpers scale,
 * centre and ellipsis-trim labels to fit fixed boxes.
 */
package fr.ralrovio.mod.client.trainer;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.client.TrainerHuntActionPayload;
import fr.ralrovio.mod.common.packet.server.TrainerHuntsPayload;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1074;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

/** Three Pokemon-card offers with model, progress and three configured server reward buttons. */
public final class TrainerHuntsPage {
    private static final class_2960 PANEL = asset("quests/detail/quest_backround_slot.png");
    private static final class_2960 BUTTON = asset("global/back/menu_button_back.png");
    private static final class_2960 ACTION = asset("ranks/popup/popup_button_blue.png");
    private static final class_2960 ACTION_HOVER = asset("ranks/popup/popup_button_blue_hover.png");
    private static final class_2960 PROGRESS = asset("quests/category/quest_xp.png");
    /**
     * Index order is shared by the drawn buttons, the hit test in click and the reward id sent; a
     * button is highlighted when the offer's claimed value equals its id.
     */
    private static final List<String> REWARDS = List.of("tokens", "money", "experience");
    /**
     * Cards are 196 wide but start every 202 pixels, leaving a 6 pixel gap: slots start at x 96,
     * 298 and 500.
     */
    private static final int CARD_X = 96, CARD_Y = 103, CARD_WIDTH = 196, CARD_HEIGHT = 279, CARD_STEP = 202;
    /**
     * The three reward buttons of a card sit at y 280, 306 and 332.
     */
    private static final int REWARD_INSET = 9, REWARD_Y = 280, REWARD_WIDTH = 178, REWARD_HEIGHT = 22, REWARD_STEP = 26;

    /**
     * deadline and pendingUntil are absolute times on the same millisecond clock as
     * class_156.method_658; pendingSlot is -1 when no claim is waiting.
     */
    private TrainerHuntsPayload data; private long deadline; private long nextRefresh; private int pendingSlot = -1; private long pendingUntil;

    /**
     * A negative remaining time is clamped to zero so the countdown starts at 00:00:00, and any
     * pending claim is cleared because the new payload already reflects it.
     */
    public void accept(TrainerHuntsPayload payload) { data = payload; deadline = class_156.method_658() + Math.max(0L, payload.remainingMillis()); pendingSlot = -1; }
    /**
     * A request with period 0, slot -1 and an empty reward asks for data rather than claiming; the
     * next refresh is scheduled five seconds later even when the packet cannot be sent.
     */
    public void refresh() { if (ClientPlayNetworking.canSend(TrainerHuntActionPayload.ID)) ClientPlayNetworking.send(new TrainerHuntActionPayload(0L, -1, "")); nextRefresh = class_156.method_658() + 5_000L; }

    public void render(class_332 context, int mouseX, int mouseY, PokemonPreviewRenderer previews) {
        long now = class_156.method_658();
        // nextRefresh starts at 0, so the first rendered frame requests data at once.
        if (now >= nextRefresh) refresh();
        image(context, PANEL, 88, 82, 614, 334, 1228, 668);
        text(context, tr("title"), 96, 61, 400, 0xffffff, 1.4f);
        // Example: 3,725,000 ms left gives 3725 seconds, shown below as 01:02:05.
        long seconds = data == null ? 0 : Math.max(0, deadline - now) / 1_000;
        String time = String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3_600, (seconds / 60) % 60, seconds % 60);
        centered(context, tr("reset", time), 608, 63, 164, 0xffdd55, 1.0f);
        // Any offer count other than three is treated like a disabled page, while the countdown
        // above is still drawn.
        if (data == null || !data.enabled() || data.offers().size() != 3) { centered(context, tr(data == null ? "loading" : "disabled"), 395, 226, 590, 0xcccccc, 1.2f); return; }
        for (int slot = 0; slot < 3; slot++) {
            int x = CARD_X + slot * CARD_STEP;
            TrainerHuntsPayload.Offer offer = data.offers().get(slot);
            renderOffer(context, offer, slot, x, mouseX, mouseY, now, previews);
        }
        text(context, tr("legendary_hint"), 96, 391, 592, 0xffdd55, 1.0f);
    }

    private void renderOffer(class_332 context, TrainerHuntsPayload.Offer offer, int slot, int x, int mx, int my, long now, PokemonPreviewRenderer previews) {
        boolean claimed = !offer.claimed().isEmpty();
        boolean complete = offer.target() > 0 && offer.progress() >= offer.target();
        boolean pending = slot == pendingSlot && now < pendingUntil;
        context.method_25294(x, CARD_Y, x + CARD_WIDTH, CARD_Y + CARD_HEIGHT, 0xff404040);
        // An unknown difficulty falls back to the commune tier and its green colour.
        String tier = List.of("commune", "rare", "epique", "legendaire").contains(offer.difficulty()) ? offer.difficulty() : "commune";
        int tierColor = switch (tier) { case "rare" -> 0x64C4FF; case "epique" -> 0xE180FF; case "legendaire" -> 0xFFE178; default -> 0xC5F665; };
        centeredBox(context, tr("tier." + tier), x + 8, 111, 180, 29, tierColor, 1.2f);

        List<String> species = targetSpecies(offer);
        // Each species is shown for six seconds in turn; if there is no species or the preview
        // renderer reports failure, an item icon is drawn instead.
        boolean rendered = !species.isEmpty() && previews.render(context, species.get((int) ((now / 6_000) % species.size())), x + 63, 132, 70);
        if (!rendered) drawObjectiveItem(context, offer, x);

        centered(context, objectiveText(offer), x + 98, 207, 180, 0xffffff, 1.1f);
        // Blacklist conditions are hidden, a single species is hidden because objectiveText
        // already names it, and at most two lines fit under the objective.
        List<String> readableConditions = offer.conditions().stream().filter(condition -> !condition.startsWith("blacklist|") && (species.size() != 1 || !condition.startsWith("species|"))).limit(2).toList();
        for (int line = 0; line < readableConditions.size(); line++) centered(context, condition(readableConditions.get(line)), x + 98, 220 + line * 10, 178, 0xcccccc, 1.0f);
        if (readableConditions.isEmpty() && species.isEmpty()) centered(context, tr("unrestricted"), x + 98, 220, 178, 0xcccccc, 1.0f);

        text(context, tr("progress"), x + 9, 241, 100, 0xffffff, 1.0f);
        class_2561 count = class_2561.method_43470(offer.progress() + " / " + offer.target());
        rightAligned(context, count, x + 187, 241, 77, complete ? 0xc5f665 : 0xbbbbbb, 1.0f);
        context.method_25294(x + 9, 254, x + 187, 258, 0xff292929);
        // Progress is clamped to 0..1 of the 178 pixel bar: progress 3 of target 4 gives
        // round(133.5) = 134 pixels.
        int fill = offer.target() <= 0 ? 0 : (int) Math.round(178 * Math.max(0, Math.min(1, offer.progress() / (double) offer.target())));
        if (fill > 0) image(context, PROGRESS, x + 9, 254, fill, 4, 4, 4);

        centered(context, tr(complete && !claimed ? "choose" : "reward_choice"), x + 98, 268, 178, 0xffffff, 1.02f);
        for (int i = 0; i < 3; i++) {
            int y = REWARD_Y + i * REWARD_STEP;
            // Buttons are only clickable once the target is reached, nothing is claimed, no claim
            // is pending and the deadline has not passed.
            boolean available = complete && !claimed && !pending && deadline > now;
            boolean selected = REWARDS.get(i).equals(offer.claimed());
            boolean hover = available && inside(mx, my, x + REWARD_INSET, y, REWARD_WIDTH, REWARD_HEIGHT);
            // Each state passes its own texture size and border band heights to the nine-slice
            // renderer.
            TrainerMenuButtonRenderer.draw(context, available ? hover ? ACTION_HOVER : ACTION : BUTTON, x + REWARD_INSET, y, REWARD_WIDTH, REWARD_HEIGHT, available ? 604 : 198, available ? 101 : 52, available ? 20 : 16, available ? 12 : 8);
            // Needs at least three reward buttons per offer, one per REWARDS entry.
            TrainerHuntsPayload.RewardButton button = offer.rewardButtons().get(i);
            drawRewardIcon(context, button, x + 16, y + 3);
            centeredBox(context, button.text(), x + 38, y, 140, REWARD_HEIGHT, selected ? 0xc5f665 : available ? 0xffffff : 0xbbbbbb, 1.0f);
        }
        // Status text priority is claimed, then claiming, then complete, then in progress.
        centeredBox(context, tr(claimed ? "claimed" : pending ? "claiming" : complete ? "complete" : "in_progress"), x + 9, 362, 178, 14, complete ? 0xc5f665 : 0xbbbbbb, 1.0f);
    }

    private static List<String> targetSpecies(TrainerHuntsPayload.Offer offer) {
        // The first species condition wins; its prefix is 8 characters and its entries are
        // separated by a comma and space.
        for (String condition : offer.conditions()) if (condition.startsWith("species|")) return List.of(condition.substring(8).split(", "));
        return List.of();
    }

    private static class_2561 objectiveText(TrainerHuntsPayload.Offer offer) {
        List<String> species = targetSpecies(offer);
        // One target species switches to the translation key ending in .species, which also takes
        // the species name.
        return species.size() == 1 ? tr(offer.action() + ".species", offer.target(), conditionValue("species", species.getFirst())) : tr(offer.action(), offer.target());
    }

    /**
     * Defeat objectives show a fixed item; other actions show a ball item.
     */
    private static void drawObjectiveItem(class_332 context, TrainerHuntsPayload.Offer offer, int x) {
        class_1799 objective = new class_1799(class_1802.field_8802);
        if (!offer.action().equals("defeat")) {
            String ball = "cobblemon:poke_ball";
            // Each balls condition overwrites the previous one, so the first entry of the last
            // such condition is used.
            for (String condition : offer.conditions()) if (condition.startsWith("balls|")) ball = condition.substring(6).split(", ")[0];
            if (!ball.contains(":")) ball = "cobblemon:" + ball;
            class_2960 id = class_2960.method_12829(ball);
            // An unparsable or unregistered ball id falls back to the standard poke ball.
            if (id == null || !class_7923.field_41178.method_10250(id)) id = class_2960.method_60655("cobblemon", "poke_ball");
            objective = new class_1799(class_7923.field_41178.method_10223(id));
        }
        drawItem(context, objective, x + 86, 150, 1.5f);
    }

    /**
     * Refuses clicks while nothing is loaded, the page is disabled, the offer count is wrong or
     * the deadline has passed.
     */
    public boolean click(int x, int y) {
        if (data == null || !data.enabled() || data.offers().size() != 3 || deadline <= class_156.method_658()) return false;
        // Consumes clicks during the five second pending window so a second claim cannot be sent.
        if (pendingSlot >= 0 && class_156.method_658() < pendingUntil) return true;
        for (int slot = 0; slot < data.offers().size(); slot++) {
            TrainerHuntsPayload.Offer offer = data.offers().get(slot);
            if (!offer.claimed().isEmpty() || offer.target() <= 0 || offer.progress() < offer.target()) continue;
            // Uses the same geometry as renderOffer, so only a drawn, available button can be hit.
            for (int choice = 0; choice < REWARDS.size(); choice++) if (inside(x, y, CARD_X + slot * CARD_STEP + REWARD_INSET, REWARD_Y + choice * REWARD_STEP, REWARD_WIDTH, REWARD_HEIGHT) && ClientPlayNetworking.canSend(TrainerHuntActionPayload.ID)) {
                // The claim carries the payload period along with the slot and reward id; the lock
                // lasts until five seconds pass or accept is called.
                ClientPlayNetworking.send(new TrainerHuntActionPayload(data.period(), slot, REWARDS.get(choice))); pendingSlot = slot; pendingUntil = class_156.method_658() + 5_000; TrainerGuiSounds.play("quests.reward"); return true;
            }
        }
        return false;
    }

    /**
     * Returns whether a model was drawn, which decides whether the item fallback is shown.
     */
    @FunctionalInterface public interface PokemonPreviewRenderer { boolean render(class_332 context, String speciesId, int x, int y, int size); }
    /**
     * Splits "kind|a, b" at the first bar, turns each entry into styled text, joins them with
     * commas and fills the condition.kind translation; text without a bar is shown as is.
     */
    private static class_2561 condition(String value) { String[] kind = value.split("\\|", 2); if (kind.length < 2) return class_2561.method_43470(value); class_5250 list = class_2561.method_43473(); for (String item : kind[1].split(", ")) { if (!list.getString().isEmpty()) list.method_10852(class_2561.method_43470(", ")); list.method_10852(conditionValue(kind[0], item)); } return tr("condition." + kind[0], list); }
    /**
     * Balls become the item's coloured name, types and labels use a translation when one exists,
     * and blacklist entries are routed by their label:, type: or species: prefix. Species and
     * other blacklist entries become the species' translated name, and anything unresolved becomes
     * readable text.
     */
    private static class_2561 conditionValue(String type, String value) { if (type.equals("balls")) { class_2960 id = class_2960.method_12829(value.contains(":") ? value : "cobblemon:" + value); if (id != null && class_7923.field_41178.method_10250(id)) return new class_1799(class_7923.field_41178.method_10223(id)).method_7964().method_27661().method_27694(style -> style.method_36139(id.method_12832().equals("ultra_ball") ? 0xffe178 : 0x64c4ff)); } if (type.equals("types")) return (class_1074.method_4663("cobblemon.type." + value) ? class_2561.method_43471("cobblemon.type." + value) : readable(value)).method_27661().method_27694(style -> style.method_36139(0xe180ff)); if (type.equals("labels")) return (class_1074.method_4663("screen.ralrovio.hunts.label." + value) ? class_2561.method_43471("screen.ralrovio.hunts.label." + value) : readable(value)).method_27661().method_27694(style -> style.method_36139(0xffe178)); if (type.equals("blacklist")) for (String prefix : List.of("label:", "type:", "species:")) if (value.startsWith(prefix)) return conditionValue(prefix.equals("label:") ? "labels" : prefix.equals("type:") ? "types" : "species", value.substring(prefix.length())); if (type.equals("species") || type.equals("blacklist")) { class_2960 id = class_2960.method_12829(value.contains(":") ? value : "cobblemon:" + value); Species species = id == null ? null : PokemonSpecies.getByIdentifier(id); if (species != null) return species.getTranslatedName(); } return readable(value); }
    /**
     * Drops one leading namespace and turns underscores into spaces: "cobblemon:great_ball"
     * becomes "great ball".
     */
    private static class_2561 readable(String value) { return class_2561.method_43470(value.replaceFirst("^[^:]+:", "").replace('_', ' ')); }
    private static net.minecraft.class_2960 asset(String path) { return RalrovioCommon.getIdentifier("textures/gui/trainer/" + path); } private static class_2561 tr(String key, Object... args) { return class_2561.method_43469("screen.ralrovio.hunts." + key, args); }
    /**
     * The right and bottom edges are exclusive.
     */
    private static boolean inside(int x, int y, int left, int top, int width, int height) { return x >= left && y >= top && x < left + width && y < top + height; }
    /**
     * Draws the whole texture, scaled into the target rectangle.
     */
    private static void image(class_332 context, net.minecraft.class_2960 texture, int x, int y, int width, int height, int textureWidth, int textureHeight) { context.method_25293(texture, x, y, width, height, 0, 0, textureWidth, textureHeight, textureWidth, textureHeight); }
    /**
     * Sizes are clamped to 4..16 and the icon is centred in a 16 pixel square. Text is scaled so
     * its larger side matches that size. Textures keep their aspect ratio: a 32 by 16 texture at
     * size 16 is drawn 16 by 8.
     */
    private static void drawRewardIcon(class_332 context, TrainerHuntsPayload.RewardButton button, int x, int y) { if (button.iconType().equals("none")) return; int drawSize = Math.clamp(button.iconSize(), 4, 16); if (button.iconType().equals("text")) { class_327 textRenderer = net.minecraft.class_310.method_1551().field_1772; class_2561 text = class_2561.method_43470(button.icon()); int width = textRenderer.method_27525(text); int height = Math.max(1, textRenderer.field_2000 - 2); float scale = (float) drawSize / Math.max(width, height); context.method_51448().method_22903(); context.method_51448().method_46416(x + (16 - width * scale) / 2f, y + (16 - height * scale) / 2f, 0); context.method_51448().method_22905(scale, scale, 1); context.method_51439(textRenderer, text, 0, 0, 0xffffff, false); context.method_51448().method_22909(); return; } net.minecraft.class_2960 id = net.minecraft.class_2960.method_12829(button.icon()); if (id == null) return; if (button.iconType().equals("item") && class_7923.field_41178.method_10250(id)) { class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id)); if (button.customModelData() > 0) stack.method_57379(class_9334.field_49637, new class_9280(button.customModelData())); drawItem(context, stack, x + (16 - drawSize) / 2, y + (16 - drawSize) / 2, drawSize / 16f); } else if (button.iconType().equals("texture")) { int width = Math.max(1, button.textureWidth()); int height = Math.max(1, button.textureHeight()); int sourceSize = Math.max(width, height); int size = Math.max(1, Math.round((float) (drawSize * width) / sourceSize)); int high = Math.max(1, Math.round((float) (drawSize * height) / sourceSize)); image(context, id, x + (16 - size) / 2, y + (16 - high) / 2, size, high, width, height); } }
    /**
     * Scaling is applied around the top-left corner, so a 16 pixel item at 1.5 covers 24 pixels.
     */
    private static void drawItem(class_332 context, class_1799 stack, int x, int y, float scale) { context.method_51448().method_22903(); context.method_51448().method_46416(x, y, 0); context.method_51448().method_22905(scale, scale, 1); context.method_51427(stack, 0, 0); context.method_51448().method_22909(); }
    /**
     * Text is shrunk to the width but never below 0.9, then centred vertically using the font
     * height minus two pixels.
     */
    private static void centeredBox(class_332 context, class_2561 text, int x, int y, int width, int height, int color, float maxScale) { net.minecraft.class_327 renderer = net.minecraft.class_310.method_1551().field_1772; float scale = Math.max(0.9f, Math.min(maxScale, width / (float) Math.max(1, renderer.method_27525(text)))); int textY = y + Math.round((height - (renderer.field_2000 - 2) * scale) / 2f); centered(context, text, x + width / 2, textY, width, color, scale); }
    /**
     * Only shrinks to fit, with no minimum scale and no trimming.
     */
    private static void rightAligned(class_332 context, class_2561 text, int edge, int y, int maxWidth, int color, float maxScale) { net.minecraft.class_327 renderer = net.minecraft.class_310.method_1551().field_1772; float scale = Math.min(maxScale, maxWidth / (float) Math.max(1, renderer.method_27525(text))); float width = renderer.method_27525(text) * scale; text(context, text, edge - Math.round(width), y, maxWidth, color, scale); }
    /**
     * Shrinks to fit the width down to 0.9; text still too wide is trimmed with an ellipsis before
     * being centred.
     */
    private static void centered(class_332 context, class_2561 text, int centerX, int y, int maxWidth, int color, float maxScale) { net.minecraft.class_327 renderer = net.minecraft.class_310.method_1551().field_1772; float scale = Math.max(0.9f, Math.min(maxScale, maxWidth / (float) Math.max(1, renderer.method_27525(text)))); class_2561 shown = text; if (renderer.method_27525(text) * scale > maxWidth) { int available = Math.max(1, (int) (maxWidth / scale) - renderer.method_1727("…")); shown = trimmed(text, available); } int x = Math.round(centerX - renderer.method_27525(shown) * scale / 2f); text(context, shown, x, y, maxWidth, color, scale); }
    /**
     * Draws at maxScale without shrinking, trimming with an ellipsis when the scaled width exceeds
     * maxWidth.
     */
    private static void text(class_332 context, class_2561 text, int x, int y, int maxWidth, int color, float maxScale) { net.minecraft.class_327 renderer = net.minecraft.class_310.method_1551().field_1772; class_2561 shown = text; if (renderer.method_27525(text) * maxScale > maxWidth) { int available = Math.max(1, (int) (maxWidth / maxScale) - renderer.method_1727("…")); shown = trimmed(text, available); } context.method_51448().method_22903(); context.method_51448().method_46416(x, y, 0); context.method_51448().method_22905(maxScale, maxScale, 1); context.method_51439(renderer, shown, 0, 0, color, false); context.method_51448().method_22909(); }
    /**
     * Keeps each cut segment's own style and gives the ellipsis the style of the whole text.
     */
    private static class_2561 trimmed(class_2561 text, int width) { class_5250 result = class_2561.method_43473(); net.minecraft.class_310.method_1551().field_1772.method_1714(text, width).method_27658((style, value) -> { result.method_10852(class_2561.method_43470(value).method_10862(style)); return java.util.Optional.empty(); }, net.minecraft.class_2583.field_24360); return result.method_10852(class_2561.method_43470("…").method_10862(text.method_10866())); }
}
