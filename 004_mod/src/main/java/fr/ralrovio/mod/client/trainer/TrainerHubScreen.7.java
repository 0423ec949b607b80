package fr.ralrovio.mod.client.trainer;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_5348;
import net.minecraft.class_5481;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Trainer hub screen that draws the profile player, six showcase slots, a stats column and rank
 * cards from one TrainerHubPayload; in a public profile the slots show no hover and no "+"
 * placeholder.
 */
public class TrainerHubScreen extends class_437 implements TrainerSoundScreen {
    private static final class_2960 RANK_SLOT = texture("ranks/rangs_slot.png");
    private static final class_2960 RANK_SLOT_HOVER = texture("ranks/rangs_slot_hover.png");
    private static final class_2960 PARTY_SLOT_BACKGROUND = texture("profile/profil_party_pokemon_background.png");
    private static final class_2960 PARTY_SLOT = texture("profile/profil_party_pokemon.png");
    private static final class_2960 STATS_ROW = texture("profile/profil_stats.png");
    private static final class_2960 PLATFORM_DEFAULT = texture("profile/platform/platform_base.png");
    private static final class_2960 DEFAULT_BALL_GUI_TEXTURE = class_2960.method_60655("cobblemon", "textures/gui/ball/poke_ball.png");
    private final TrainerHubPayload payload;
    /**
     * Keyed by entry uuid, species, aspects and screen position and size, so a widget is reused
     * across frames and rebuilt when any of these change; entries are never removed while the
     * screen lives.
     */
    private final Map<String, ModelWidget> pokemonWidgets = new HashMap<>();
    private TrainerHubPayload.RankEntry confirmingRank;
    private TagSlotGroup tagVariantModalGroup;

    private enum TagSlotGroup {
        GRADE("screen.ralrovio.trainer_hub.tag_grade"),
        TAG("screen.ralrovio.trainer_hub.tag_custom");

        private final String translationKey;

        TagSlotGroup(String translationKey) {
            this.translationKey = translationKey;
        }

        private class_2561 label() {
            return class_2561.method_43471(translationKey);
        }
    }
    /**
     * Own profile uses the local player; a public profile looks the owner up among loaded world
     * players and yields null when there is no world, the uuid is blank or unparsable, or the
     * owner is not loaded.
     */
    private class_1657 profilePlayer() {
        class_310 client = class_310.method_1551();
        if (!isPublicProfile()) {
            return client.field_1724;
        }
        if (client.field_1687 == null || payload.profileOwnerUuid().isBlank()) {
            return null;
        }
        try {
            UUID ownerId = UUID.fromString(payload.profileOwnerUuid());
            for (class_1657 player : client.field_1687.method_18456()) {
                if (ownerId.equals(player.method_5667())) {
                    return player;
                }
            }
        } catch (IllegalArgumentException ignored) {
            return null;
        }
        return null;
    }

    /**
     * Temporarily points the player's body and head toward the mouse for the inventory-style
     * render, then restores every rotation field in the finally block so the live entity is left
     * unchanged even if rendering throws.
     */
    private void renderProfilePlayer(class_332 context, class_1657 player, int mouseX, int mouseY) {
        float previousBodyYaw = player.field_6283;
        float previousYaw = player.method_36454();
        float previousPitch = player.method_36455();
        float previousPrevHeadYaw = player.field_6259;
        float previousHeadYaw = player.field_6241;
        try {
            float entityScale = player.method_55693();
            // Dividing by the entity scale keeps the drawn size constant, e.g. a scale of 2 gives
            // 28 so the model still spans the same pixels.
            float scale = 56.0F / entityScale;
            float centerX = 166.5F;
            float centerY = 169.0F;
            // atan of the offset over 40 bounds the turn to about plus or minus 1.57 radians, so
            // far-off mouse positions cannot spin the model past roughly 31 degrees of body yaw or
            // 63 of head yaw.
            float yawOffset = (float) Math.atan((centerX - mouseX) / 40.0F);
            float pitchOffset = (float) Math.atan((centerY - mouseY) / 40.0F);
            player.field_6283 = 180.0F + yawOffset * 20.0F;
            player.method_36456(180.0F + yawOffset * 40.0F);
            player.method_36457(-pitchOffset * 20.0F);
            // Both head yaw fields are set to the same value so the head is not interpolated from
            // a stale previous yaw.
            player.field_6259 = player.method_36454();
            player.field_6241 = player.method_36454();
            Vector3f position = new Vector3f(0.0F, player.method_17682() / 2.0F + 0.0625F * entityScale, 0.0F);
            Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
            Quaternionf cameraRotation = new Quaternionf().rotateX(pitchOffset * 20.0F * ((float) Math.PI / 180.0F));
            rotation.mul(cameraRotation);
            // Label suppression must be ended even when rendering fails, hence the nested finally.
            TrainerProfileEntityRenderContext.beginLabelSuppression();
            try {
                class_490.method_48472(context, centerX, centerY, scale, position, rotation, cameraRotation, player);
            } finally {
                TrainerProfileEntityRenderContext.endLabelSuppression();
            }
        } finally {
            player.field_6283 = previousBodyYaw;
            player.method_36456(previousYaw);
            player.method_36457(previousPitch);
            player.field_6259 = previousPrevHeadYaw;
            player.field_6241 = previousHeadYaw;
        }
    }

    private void renderPartyPreview(class_332 context, int mouseX, int mouseY, float delta) {
        drawCenteredFlat(context, class_2561.method_43471(isPublicProfile()
                ? "screen.ralrovio.trainer_hub.favorite_pokemon_other"
                : "screen.ralrovio.trainer_hub.favorite_pokemon"), 348, 58, 0xFFFFFFFF, 1.4F);
        for (int index = 0; index < 6; index++) {
            int x = showcaseSlotX(index);
            int y = showcaseSlotY(index);
            drawPokemonSlotBackground(context, x, y);
            if (!isPublicProfile() && isInside(mouseX, mouseY, x, y, 92, 54)) {
                drawPokemonSlotHover(context, x, y);
            }
        }
    }

    /**
     * Models are drawn in raw screen pixels: the matrix is scaled by the inverse GUI scale and
     * shifted by the GUI origin, with slot coordinates converted through screenX/screenY first.
     */
    private void renderProfilePartyModels(class_332 context, int mouseX, int mouseY, float delta) {
        for (int index = 0; index < 6; index++) {
            TrainerHubPayload.PokemonEntry pokemon = showcasePokemon(index);
            if (pokemon == null || pokemon.speciesId().isBlank()) {
                continue;
            }
            int slotX = showcaseSlotX(index);
            int slotY = showcaseSlotY(index);
            int screenModelX = screenX(slotX + 8);
            int screenModelY = screenY(slotY + 4);
            int screenModelSize = screenW(31);
            ModelWidget widget = pokemonWidget(pokemon, screenModelX, screenModelY, screenModelSize);
            if (widget == null) {
                continue;
            }
            try {
                context.method_51448().method_22903();
                float inverseScale = (float)(1.0 / guiScale());
                context.method_51448().method_22905(inverseScale, inverseScale, 1.0F);
                context.method_51448().method_46416(-guiX(), -guiY(), 0.0F);
                // Pushes the model forward on z so it is drawn over the slot background.
                context.method_51448().method_46416(0.0F, 0.0F, 180.0F);
                widget.getRotationVector().set(12.0F, 325.0F, 0.0F);
                widget.method_25394(context, screenX(mouseX), screenY(mouseY), delta);
            } catch (RuntimeException ignored) {
            } finally {
                context.method_51448().method_22909();
            }
        }
    }

    private void renderPartyForeground(class_332 context, int mouseX, int mouseY) {
        for (int index = 0; index < 6; index++) {
            int x = showcaseSlotX(index);
            int y = showcaseSlotY(index);
            TrainerHubPayload.PokemonEntry pokemon = showcasePokemon(index);
            drawPokemonSlotForeground(context, x, y, pokemon, !isPublicProfile() && isInside(mouseX, mouseY, x, y, 92, 54));
        }
    }

    private void drawPokemonSlotBackground(class_332 context, int x, int y) {
        drawTexture(context, PARTY_SLOT_BACKGROUND, x + 4, y + 4, 84, 50, 168, 100);
        drawTexture(context, PARTY_SLOT, x, y, 92, 54, 184, 108);
    }

    private void drawPokemonSlotForeground(class_332 context, int x, int y, TrainerHubPayload.PokemonEntry pokemon, boolean hovered) {
        if (pokemon == null || pokemon.speciesId().isBlank()) {
            drawEmptyShowcaseSlot(context, x, y, hovered);
            return;
        }
        drawPokemonBallIcon(context, pokemon, x - 4, y - 7);
        class_2561 level = class_2561.method_43469("screen.ralrovio.trainer_hub.short_level", pokemon.level());
        drawTextWithShadow(context, level, x + 79 - scaledTextWidth(level), y + 25, 0xFFFFFFFF);
        class_2561 gender = genderText(pokemon);
        int nameX = x + 8;
        int nameY = y + 42;
        // Room for the gender symbol plus a 2-pixel gap is reserved before the name is trimmed;
        // the name keeps at least 24 pixels even if this leaves overlap.
        int genderWidth = gender.getString().isBlank() ? 0 : scaledTextWidth(gender) + 2;
        int maxNameWidth = Math.max(24, x + 82 - nameX - genderWidth);
        class_2561 name = class_2561.method_43470(field_22793.method_27523(pokemonName(pokemon), maxNameWidth));
        drawTextWithShadow(context, name, nameX, nameY, 0xFFFFFFFF);
        if (!gender.getString().isBlank()) {
            // The symbol follows the trimmed name but never starts past x + 80.
            int genderX = Math.min(x + 80, nameX + scaledTextWidth(name) + 2);
            drawTextWithShadow(context, gender, genderX, nameY, genderColor(pokemon));
        }
    }

    private TrainerHubPayload.PokemonEntry showcasePokemon(int slot) {
        // Out-of-range slots are treated as empty, so a payload with fewer than six entries leaves
        // the remaining slots blank.
        if (slot < 0 || slot >= payload.showcasePokemon().size()) {
            return null;
        }
        return payload.showcasePokemon().get(slot);
    }

    private void drawEmptyShowcaseSlot(class_332 context, int x, int y, boolean hovered) {
        if (isPublicProfile()) {
            return;
        }
        class_2561 plus = class_2561.method_43470("+");
        int plusWidth = scaledTextWidth(plus, 2.24F);
        int plusHeight = Math.round(field_22793.field_2000 * 2.24F);
        drawText(context, plus, x + 43 - plusWidth / 2, y + 21 - plusHeight / 2, hovered ? 0xFFFFFFFF : 0xFFB8B8B8, false, 2.24F);
    }

    /**
     * Additive blending at 28% alpha redraws the slot as a light highlight; blend function and
     * shader color are reset afterwards so later draws are unaffected.
     */
    private void drawPokemonSlotHover(class_332 context, int x, int y) {
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 0.28F);
        drawPokemonSlotBackground(context, x, y);
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private int showcaseSlotAt(int mouseX, int mouseY) {
        for (int index = 0; index < 6; index++) {
            int x = showcaseSlotX(index);
            int y = showcaseSlotY(index);
            if (isInside(mouseX, mouseY, x, y, 92, 54)) {
                return index;
            }
        }
        // -1 means the mouse is over no slot.
        return -1;
    }

    /**
     * Two columns 95 pixels apart and rows 56 pixels apart; e.g. index 3 is at (353, 135).
     */
    private int showcaseSlotX(int index) {
        return 258 + (index % 2) * 95;
    }

    private int showcaseSlotY(int index) {
        return 79 + (index / 2) * 56;
    }

    private String pokemonName(TrainerHubPayload.PokemonEntry entry) {
        return TrackerSelectionScreen.localizedPokemonName(entry.speciesId(), entry.displayName());
    }

    private void drawPokemonBallIcon(class_332 context, TrainerHubPayload.PokemonEntry entry, int x, int y) {
        context.method_25293(ballGuiTexture(entry), x, y, 18, 22, 0.0F, 0.0F, 18, 22, 18, 44);
    }

    /**
     * Uses only the path of the ball id under the cobblemon ball folder, falling back to the Poké
     * Ball texture when the id is unparsable, blank or has no loaded resource.
     */
    private class_2960 ballGuiTexture(TrainerHubPayload.PokemonEntry entry) {
        class_2960 ballId = class_2960.method_12829(entry.ballId());
        String path = ballId == null || ballId.method_12832().isBlank() ? "poke_ball" : ballId.method_12832();
        class_2960 texture = class_2960.method_60655("cobblemon", "textures/gui/ball/" + path + ".png");
        return class_310.method_1551().method_1478().method_14486(texture).isPresent() ? texture : DEFAULT_BALL_GUI_TEXTURE;
    }

    /**
     * Gender matching ignores case and surrounding spaces; anything other than male or female
     * gives an empty text, which callers test to skip the symbol.
     */
    private class_2561 genderText(TrainerHubPayload.PokemonEntry entry) {
        String gender = entry.gender().trim().toLowerCase(Locale.ROOT);
        if ("male".equals(gender)) {
            return class_2561.method_43470(String.valueOf('\u2642'));
        }
        if ("female".equals(gender)) {
            return class_2561.method_43470(String.valueOf('\u2640'));
        }
        return class_2561.method_43470("");
    }

    private int genderColor(TrainerHubPayload.PokemonEntry entry) {
        String gender = entry.gender().trim().toLowerCase(Locale.ROOT);
        if ("female".equals(gender)) {
            return 0xFFFF4D6A;
        }
        if ("male".equals(gender)) {
            return 0xFF55A7FF;
        }
        return 0xFFFFFFFF;
    }

    private ModelWidget pokemonWidget(TrainerHubPayload.PokemonEntry entry, int x, int y, int size) {
        // The aspects collection's string form is part of the key, so a different aspect order
        // gives a separate widget.
        String cacheKey = entry.uuid() + ":" + entry.speciesId() + entry.aspects() + "@" + x + "," + y + "," + size;
        ModelWidget cached = pokemonWidgets.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        Species species = speciesFor(entry);
        if (species == null) {
            return null;
        }
        // Aspects are copied into a set, so duplicates collapse.
        RenderablePokemon pokemon = new RenderablePokemon(species, Set.copyOf(entry.aspects()), class_1799.field_8037);
        // Model scale grows with slot size, e.g. a 62-pixel slot gives about 1.94.
        ModelWidget widget = new ModelWidget(x, y, size, size, pokemon, size / 32.0F, 325.0F, -size * 0.1, false, false);
        widget.setPokemon(pokemon);
        pokemonWidgets.put(cacheKey, widget);
        return widget;
    }

    private Species speciesFor(TrainerHubPayload.PokemonEntry entry) {
        class_2960 id = parseSpeciesId(entry.speciesId());
        return id == null ? null : PokemonSpecies.getByIdentifier(id);
    }

    // Ids with several namespaces keep only their last segment; bare ids get the cobblemon namespace.
    private class_2960 parseSpeciesId(String rawId) {
        if (rawId == null || rawId.isBlank()) {
            return null;
        }
        String normalized = rawId.trim().toLowerCase(Locale.ROOT);
        int firstColon = normalized.indexOf(':');
        int lastColon = normalized.lastIndexOf(':');
        // Example: "a:b:pikachu" becomes "cobblemon:pikachu"; a single-namespace id such as
        // "foo:bar" is kept, and an unparsable result yields null.
        if (firstColon != lastColon && lastColon >= 0 && lastColon < normalized.length() - 1) {
            normalized = "cobblemon:" + normalized.substring(lastColon + 1);
        } else if (!normalized.contains(":")) {
            normalized = "cobblemon:" + normalized;
        }
        return class_2960.method_12829(normalized);
    }

    private class_2960 platformFor(TrainerHubPayload.PokemonEntry entry) {
        Species species = speciesFor(entry);
        if (species == null || species.getPrimaryType() == null) {
            return PLATFORM_DEFAULT;
        }
        String type = species.getPrimaryType().getName().toLowerCase(Locale.ROOT);
        // Lookup uses the lowercased primary type name; unknown types use the base platform.
        return PLATFORM_BY_TYPE.getOrDefault(type, PLATFORM_DEFAULT);
    }

    private void renderStatsPreview(class_332 context) {
        // Row labels are matched by exact text below to choose how each value is drawn, so
        // renaming a label changes its rendering.
        String[][] rows = {
                {"Grade", trainerGrade()},
                {"Rang", trainerRank()},
                {"Tag", activeTagLabel()},
                {"Pokédex", payload.pokedexProgress()},
                {"PokéPass", payload.pokePassLevel()},
                {"Badges", "À venir"}
        };
        for (int index = 0; index < rows.length; index++) {
            int y = 72 + index * 30;
            drawTexture(context, STATS_ROW, 467, y, 226, 22, 451, 44);
            drawProfileText(context, class_2561.method_43470(rows[index][0]), 478, y + 6, 0xFFFFFFFF, 1.43F);
            if ("Tag".equals(rows[index][0])) {
                drawProfileTagPreview(context, 563, y + 6, 114);
            } else if ("Grade".equals(rows[index][0]) || "Rang".equals(rows[index][0])) {
                drawProfileFormattedValue(context, rows[index][1], 563, y + 6, 114);
            } else {
                // The width limit is converted from on-screen pixels to unscaled text width
                // because the text is drawn at 1.43x.
                drawProfileText(context, class_2561.method_43470(field_22793.method_27523(rows[index][1], visualToTextWidth(114, 1.43F))), 563, y + 6, 0xFFFFFFFF, 1.43F);
            }
        }
    }

    private String rankedPlacementLabel() {
        // "__unranked__" is a marker value shown with a translated label instead of verbatim.
        return "__unranked__".equals(payload.rankedPlacement())
                ? class_2561.method_43471("screen.ralrovio.trainer_hub.ranked_unranked").getString()
                : payload.rankedPlacement();
    }

    private String trainerGrade() {
        String grade = payload.trainerGrade();
        return grade == null || grade.isBlank() ? "Aucun" : grade;
    }

    private String trainerRank() {
        TrainerHubPayload.RankEntry rank = activeRankEntry();
        if (rank == null) {
            return "Aucun";
        }
        // A rank without a tag character counts as none.
        String tagCharacter = rank.tagCharacter() == null ? "" : rank.tagCharacter().trim();
        return tagCharacter.isBlank() ? "Aucun" : tagCharacter;
    }

    private String activeTagLabel() {
        TrainerHubPayload.TagEntry tag = activeTagEntry();
        return tag == null ? "Aucun" : tag.displayName();
    }

    private TrainerHubPayload.TagEntry activeTagEntry() {
        for (TrainerHubPayload.TagEntry tag : payload.tags()) {
            // Only tags in the TAG group count; the first selected one wins.
            if (tag.selected() && belongsToTagGroup(tag, TagSlotGroup.TAG)) {
                return tag;
            }
        }
        return null;
    }

    private void drawProfileTagPreview(class_332 context, int x, int y, int maxWidth) {
        TrainerHubPayload.TagEntry tag = activeTagEntry();
        if (tag == null) {
            drawProfileText(context, class_2561.method_43470("Aucun"), x, y, 0xFFFFFFFF, 1.43F);
            return;
        }
        TrainerHubPayload.TagVariant variant = selectedTagVariant(tag);
        // Prefers the chat form, then the tab form, then the tag's own preview, and shows "Aucun"
        // when all are blank.
        String preview = variant.chat().isBlank() ? variant.tab() : variant.chat();
        if (preview == null || preview.isBlank()) {
            preview = tag.preview();
        }
        if (preview == null || preview.isBlank()) {
            drawProfileText(context, class_2561.method_43470("Aucun"), x, y, 0xFFFFFFFF, 1.43F);
            return;
        }
        drawProfileFormattedValue(context, preview, x, y, maxWidth);
    }

    private void drawProfileFormattedValue(class_332 context, String value, int x, int y, int maxWidth) {
        if (value == null || value.isBlank()) {
            drawProfileText(context, class_2561.method_43470("-"), x, y, 0xFFFFFFFF, 1.43F);
            return;
        }
        class_2561 text = formattedTagPreview(value);
        class_5348 trimmed = field_22793.method_1714(text, visualToTextWidth(maxWidth, 1.43F));
        class_5481 ordered = class_2477.method_10517().method_30934(trimmed);
        drawProfileText(context, ordered, x, y, 0xFFFFFFFF, 1.43F);
    }

    private void renderRanks(class_332 context, int mouseX, int mouseY) {
        drawTextWithShadow(context, class_2561.method_43471("screen.ralrovio.trainer_hub.ranks_subtitle"), 88, 54, 0xFFB8B8B8, 1.4F);
        List<TrainerHubPayload.RankEntry> ranks = payload.ranks();
        if (ranks.isEmpty()) {
            drawTextWithShadow(context, class_2561.method_43471("screen.ralrovio.trainer_hub.no_ranks"), 108, 108, 0xFFB8B8B8);
            return;
        }
        TrainerHubPayload.RankEntry hoveredRank = null;
        int visibleRanks = ranks.size();
        for (int index = 0; index < visibleRanks; index++) {
            TrainerHubPayload.RankEntry rank = ranks.get(index);
            int cardX = rankCardX(index, visibleRanks);
            int cardY = rankCardY(index, visibleRanks);
            boolean hovered = isInside(mouseX, mouseY, cardX, cardY, 172, 102);
            if (hovered) {
                hoveredRank = rank;
            }
            drawRankEntry(context, rank, cardX, cardY, hovered);
        }
        // The tooltip is suppressed while a confirmation or tag variant modal is open so it cannot
        // cover them.
        if (hoveredRank != null && confirmingRank == null && tagVariantModalGroup == null) {
            drawRankTooltip(context, hoveredRank, mouseX + 12, mouseY + 12);
        }
    }

    private void drawRankEntry(class_332 context, TrainerHubPayload.RankEntry rank, int x, int y, boolean hovered) {
        boolean unlocked = rank.unlocked();
        if (hovered) {
            // The hover frame is 4 pixels larger on each side, so it is drawn offset by -4.
            drawTexture(context, RANK_SLOT_HOVER, x - 4, y - 4, 179, 110, 357, 220);
        } else {
            drawTexture(context, RANK_SLOT, x, y, 172, 102, 343, 204);
        }
        class_2960 texture = rankTexture(rank.texture());
        int sourceWidth = rankTextureSourceWidth(rank.texture());
        int iconX = x + 59;
        int iconY = y + 9;
        drawTexture(context, texture, iconX, iconY, 53, 53, sourceWidth, 53);
        class_5481 name = class_2477.method_10517().method_30934(field_22793.method_1714(rankLabelText(rank), 156));
        drawTextWithShadow(context, name, x + (172 - scaledTextWidth(name)) / 2, y + 66, unlocked ? 0xFFFFFFFF : 0xFF9A9A9A);
        class_2561 status = rankStatus(rank);
        drawCentered(context, status, x + 86, y + 82, unlocked ? 0xFF64DE7C : 0xFFEB6A6A);
    }

    private class_2561 rankStatus(TrainerHubPayload.RankEntry rank) {
        if (rank.unlocked()) {
            String text = rank.statusText().isBlank()
                    ? class_2561.method_43471("screen.ralrovio.trainer_hub.rank_unlocked").getString()
                    : rank.statusText();
            return parseFormattedTagText(text);
        }
        String source = rank.source();
        // A "level:" source shows the text after the prefix as the required level, taking
        // precedence over any server status text.
        if (source.startsWith("level:")) {
            return class_2561.method_43469("screen.ralrovio.trainer_hub.rank_locked_level", source.substring("level:".length()));
        }
        if (!rank.statusText().isBlank()) {
            return parseFormattedTagText(rank.statusText());
        }
        if ("permission".equals(source)) {
            return class_2561.method_43471("screen.ralrovio.trainer_hub.rank_locked_permission");
        }
        return class_2561.method_43471("screen.ralrovio.trainer_hub.rank_locked");
    }

}
