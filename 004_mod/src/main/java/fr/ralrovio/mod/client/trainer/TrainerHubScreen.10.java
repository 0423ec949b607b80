package fr.ralrovio.mod.client.trainer;

import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import fr.ralrovio.mod.common.packet.client.TrainerShowcasePokemonPayload;
import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class TrainerHubScreen extends class_437 implements TrainerSoundScreen {
    private static final int POKEMON_CHOICE_WIDTH = 186;
    private static final int POKEMON_CHOICE_HEIGHT = 64;
    private static final int MODAL_WIDTH = 614;
    private static final int MODAL_HEIGHT = 363;
    private static final int CONTROL_HEIGHT = 20;
    private static final int SHOWCASE_SEARCH_WIDTH = 218;
    private static final int SHOWCASE_FILTER_BUTTON_WIDTH = 48;
    private static final int SHOWCASE_FILTER_GAP = 4;
    private static final int SHOWCASE_SORT_BUTTON_WIDTH = 56;
    private static final int SHOWCASE_SORT_GAP = 4;

    private static final int TAG_PAGE_SIZE = 18;
    private static final int QUEST_BACK_WIDTH = 99;
    private static final int QUEST_BACK_SOURCE_HEIGHT = 52;
    private static final class_2960 QUEST_BACK = texture("global/back/menu_button_back_icon.png");
    private static final class_2960 QUEST_BACK_HOVER = texture("global/back/menu_button_back_icon_hover.png");
    private static final class_2960 REWARDS_PAGE_PANEL = texture("rewards/rewards_panel.png");

    private static int rememberedTagPage;

    private final TrainerHubPayload payload;

    private int tagPage;
    private Integer showcasePokemonModalSlot;
    private int showcasePokemonPage;
    private String showcaseSearchQuery = "";
    private boolean showcaseSearchFocused;
    private ShowcaseSourceFilter showcaseSourceFilter = ShowcaseSourceFilter.ALL;
    private ShowcaseSort showcaseSort = ShowcaseSort.NAME;

    private enum ShowcaseSourceFilter {
        ALL("Tous"),
        PARTY("Equipe"),
        PC("PC");

        private final String label;

        ShowcaseSourceFilter(String label) {
            this.label = label;
        }
    }

    private enum ShowcaseSort {
        NAME("Nom"),
        LEVEL_DESC("Nv +"),
        LEVEL_ASC("Nv -");

        private final String label;

        ShowcaseSort(String label) {
            this.label = label;
        }
    }

    private void renderShowcasePokemonModal(
            class_332 context,
            int mouseX,
            int mouseY,
            float delta
    ) {

        if (showcasePokemonModalSlot == null) {
            return;
        }

        int modalWidth = showcaseModalWidth();
        int modalHeight = showcaseModalHeight();
        int modalX = showcaseModalX();
        int modalY = showcaseModalY();

        List<TrainerHubPayload.PokemonChoiceEntry> choices = filteredShowcasePokemonChoices();
        int totalPages = showcasePokemonTotalPages(choices.size());

        // The page index is clamped on every frame because the filters, the search and the payload
        // can shrink the list after the page was chosen. totalPages is never below 1, so the upper
        // bound is never negative.
        showcasePokemonPage = Math.max(
                0,
                Math.min(showcasePokemonPage, totalPages - 1)
        );

        // Everything in the modal is drawn inside one pushed matrix, raised to z=520 so it covers
        // the hub underneath. The matching pop at the end of this method must stay paired with
        // this push.
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 520.0F);

        context.method_25294(
                modalX - 4,
                modalY - 6,
                modalX + modalWidth + 4,
                modalY + modalHeight + 5,
                0xEE303030
        );

        context.method_25294(
                modalX,
                modalY,
                modalX + modalWidth,
                modalY + 29,
                0xFF383838
        );

        // The last two arguments look like the source texture size, which is scaled down to fit
        // the modal area below the 29 pixel header strip.
        drawTexture(
                context,
                REWARDS_PAGE_PANEL,
                modalX,
                modalY + 29,
                modalWidth,
                modalHeight - 29,
                1228,
                668
        );

        boolean backHovered = isInside(
                mouseX,
                mouseY,
                modalX,
                modalY + 1,
                QUEST_BACK_WIDTH,
                26
        );

        drawTexture(
                context,
                backHovered
                        ? QUEST_BACK_HOVER
                        : QUEST_BACK,
                modalX,
                modalY + 1,
                QUEST_BACK_WIDTH,
                26,
                198,
                QUEST_BACK_SOURCE_HEIGHT
        );

        drawText(
                context,
                class_2561.method_43471(
                        "screen.ralrovio.trainer_hub.quest_back"
                ),
                modalX + 38,
                modalY + 9,
                0xFFFFFFFF,
                false
        );

        class_2561 modalTitle =
                class_2561.method_43470("Choisir un Pokémon");

        int titleX = modalX + QUEST_BACK_WIDTH + 10;

        drawText(
                context,
                modalTitle,
                titleX,
                modalY + 7,
                0xFFFFFFFF,
                false,
                1.38F
        );

        drawText(
                context,
                class_2561.method_43470("Équipe et PC"),
                titleX + scaledTextWidth(modalTitle, 1.38F) + 10,
                modalY + 10,
                0xFFCBCBCB,
                false
        );

        renderShowcaseSearchControls(
                context,
                modalX,
                modalY,
                mouseX,
                mouseY
        );

        // An empty payload and an empty filtered result are told apart here. The "no results"
        // message only appears when filters or search hid every entry.
        if (payload.pokemonChoices().isEmpty()) {

            drawCenteredFlat(
                    context,
                    class_2561.method_43470(
                            "Aucun Pokémon disponible"
                    ),
                    modalX + modalWidth / 2,
                    modalY + 150,
                    0xFFD6D6D6,
                    1.18F
            );

        } else if (choices.isEmpty()) {

            drawCenteredFlat(
                    context,
                    class_2561.method_43470("Aucun résultat"),
                    modalX + modalWidth / 2,
                    modalY + 190,
                    0xFFD6D6D6,
                    1.18F
            );

        } else {

            // At most 9 cards are drawn per page. This bound and showcasePokemonTotalPages must
            // use the same page size.
            int first =
                    showcasePokemonFirstIndex(choices.size());

            int end = Math.min(
                    choices.size(),
                    first + 9
            );

            String currentUuid =
                    currentShowcasePokemonUuid();

            for (int index = first; index < end; index++) {

                int localIndex = index - first;

                TrainerHubPayload.PokemonChoiceEntry choice =
                        choices.get(index);

                int buttonX =
                        showcaseChoiceX(modalX, localIndex);

                int buttonY =
                        showcaseChoiceY(modalY, localIndex);

                // A blank uuid means the slot is empty, so no card is marked as selected.
                boolean selected =
                        !currentUuid.isBlank()
                                && currentUuid.equals(
                                choice.pokemon().uuid()
                        );

                boolean hovered = isInside(
                        mouseX,
                        mouseY,
                        buttonX,
                        buttonY,
                        POKEMON_CHOICE_WIDTH,
                        POKEMON_CHOICE_HEIGHT
                );

                drawShowcaseChoice(
                        context,
                        choice,
                        buttonX,
                        buttonY,
                        selected,
                        hovered,
                        mouseX,
                        mouseY,
                        delta
                );
            }

            if (totalPages > 1) {

                drawCenteredFlat(
                        context,
                        class_2561.method_43470(
                                (showcasePokemonPage + 1)
                                        + "/"
                                        + totalPages
                        ),
                        modalX + modalWidth / 2,
                        modalY + modalHeight - 23,
                        0xFFD6D6D6
                );
            }
        }

        // The button row positions are repeated in handleShowcasePokemonModalClick and must match
        // it exactly.
        int buttonY =
                modalY + modalHeight - 31;

        int previousX =
                modalX + 18;

        int nextX =
                previousX + 58 + 8;

        int clearX =
                modalX + modalWidth - 80 - 18;

        drawShowcaseActionButton(
                context,
                previousX,
                buttonY,
                58,
                CONTROL_HEIGHT,
                class_2561.method_43471(
                        "screen.ralrovio.trainer_hub.previous"
                ),
                showcasePokemonPage > 0,
                isInside(
                        mouseX,
                        mouseY,
                        previousX,
                        buttonY,
                        58,
                        CONTROL_HEIGHT
                ),
                false
        );

        drawShowcaseActionButton(
                context,
                nextX,
                buttonY,
                58,
                CONTROL_HEIGHT,
                class_2561.method_43471(
                        "screen.ralrovio.trainer_hub.next"
                ),
                showcasePokemonPage < totalPages - 1,
                isInside(
                        mouseX,
                        mouseY,
                        nextX,
                        buttonY,
                        58,
                        CONTROL_HEIGHT
                ),
                false
        );

        drawShowcaseActionButton(
                context,
                clearX,
                buttonY,
                80,
                CONTROL_HEIGHT,
                class_2561.method_43470("Retirer"),
                !currentShowcasePokemonUuid().isBlank(),
                isInside(
                        mouseX,
                        mouseY,
                        clearX,
                        buttonY,
                        80,
                        CONTROL_HEIGHT
                ),
                true
        );

        context.method_51448().method_22909();
    }

    private void renderShowcaseSearchControls(
            class_332 context,
            int modalX,
            int modalY,
            int mouseX,
            int mouseY
    ) {
        int searchX = showcaseSearchX(modalX);
        int controlsY = showcaseControlsY(modalY);
        boolean searchHovered = isInside(mouseX, mouseY, searchX, controlsY, SHOWCASE_SEARCH_WIDTH, CONTROL_HEIGHT);

        drawInset(
                context,
                searchX,
                controlsY,
                SHOWCASE_SEARCH_WIDTH,
                CONTROL_HEIGHT,
                showcaseSearchFocused ? 0xFF686868 : (searchHovered ? 0xFF595959 : 0xFF494949)
        );
        String visibleSearch = showcaseSearchQuery.isBlank() ? "Rechercher..." : showcaseSearchQuery;
        int searchColor = showcaseSearchQuery.isBlank() ? 0xFF8E8E8E : 0xFFFFFFFF;
        // The text width is converted from visual pixels, allowing 18 for padding at scale 1.12,
        // so long queries are cut to fit the field.
        int maxSearchWidth = visualToTextWidth(SHOWCASE_SEARCH_WIDTH - 18, 1.12f);
        String trimmedSearch = field_22793.method_27523(visibleSearch, maxSearchWidth);

        drawText(context, class_2561.method_43470(trimmedSearch), searchX + 8, controlsY + 6, searchColor, false);

        if (showcaseSearchFocused) {
            // The caret goes after the trimmed text. With an empty query it sits at the start and
            // ignores the placeholder width.
            int cursorX = searchX + 8 + (showcaseSearchQuery.isBlank() ? 0 : scaledTextWidth(trimmedSearch));
            context.method_25294(
                    cursorX,
                    controlsY + 5,
                    cursorX + 1,
                    controlsY + CONTROL_HEIGHT - 5,
                    0xFFFFFFFF
            );
        }

        int filterX = showcaseFilterX(modalX);
        for (ShowcaseSourceFilter filter : ShowcaseSourceFilter.values()) {
            // Each button's x comes from its enum ordinal. Reordering the constants moves the
            // buttons, and the click handler uses the same formula, so both sides move together.
            int x = filterX + filter.ordinal() * (SHOWCASE_FILTER_BUTTON_WIDTH + SHOWCASE_FILTER_GAP);
            drawShowcaseToggleButton(
                    context,
                    x,
                    controlsY,
                    SHOWCASE_FILTER_BUTTON_WIDTH,
                    CONTROL_HEIGHT,
                    class_2561.method_43470(filter.label),
                    showcaseSourceFilter == filter,
                    isInside(mouseX, mouseY, x, controlsY, SHOWCASE_FILTER_BUTTON_WIDTH, CONTROL_HEIGHT)
            );
        }

        int sortX = showcaseSortX(modalX);
        for (ShowcaseSort sort : ShowcaseSort.values()) {
            int x = sortX + sort.ordinal() * (SHOWCASE_SORT_BUTTON_WIDTH + SHOWCASE_SORT_GAP);
            drawShowcaseToggleButton(
                    context,
                    x,
                    controlsY,
                    SHOWCASE_SORT_BUTTON_WIDTH,
                    CONTROL_HEIGHT,
                    class_2561.method_43470(sort.label),
                    showcaseSort == sort,
                    isInside(mouseX, mouseY, x, controlsY, SHOWCASE_SORT_BUTTON_WIDTH, CONTROL_HEIGHT)
            );
        }
    }

    private void drawShowcaseToggleButton(
            class_332 context,
            int x,
            int y,
            int width,
            int height,
            class_2561 label,
            boolean selected,
            boolean hovered
    ) {
        int fill = selected ? 0xFF767676 : (hovered ? 0xFF686868 : 0xFF525252);
        drawInset(context, x, y, width, height, fill);
        int color = selected || hovered ? 0xFFFFFFFF : 0xFFB8B8B8;
        drawText(context, label, x + (width - scaledTextWidth(label)) / 2, y + 6, color, false);
    }

    private void drawShowcaseActionButton(
            class_332 context,
            int x,
            int y,
            int width,
            int height,
            class_2561 label,
            boolean active,
            boolean hovered,
            boolean destructive
    ) {
        int fill;
        if (!active) {
            fill = 0xFF414141;
        } else if (destructive && hovered) {
            fill = 0xFF704646;
        } else if (hovered) {
            fill = 0xFF707070;
        } else {
            fill = 0xFF585858;
        }
        drawInset(context, x, y, width, height, fill);
        int color = active ? 0xFFFFFFFF : 0xFF8E8E8E;
        drawText(context, label, x + (width - scaledTextWidth(label)) / 2, y + 6, color, false);
    }

    private void drawShowcaseChoice(
            class_332 context,
            TrainerHubPayload.PokemonChoiceEntry choice,
            int x,
            int y,
            boolean selected,
            boolean hovered,
            int mouseX,
            int mouseY,
            float delta
    ) {
        int width = POKEMON_CHOICE_WIDTH;
        int height = POKEMON_CHOICE_HEIGHT;
        int fill = selected ? 0xFF707070 : (hovered ? 0xFF626262 : 0xFF505050);

        context.method_25294(
                x + 3,
                y + 4,
                x + width + 2,
                y + height + 2,
                0xAA242424
        );
        drawInset(
                context,
                x,
                y,
                width,
                height,
                fill
        );
        context.method_25294(
                x + 6,
                y + 6,
                x + 66,
                y + height - 6,
                selected ? 0xFF565656 : 0xFF414141
        );
        context.method_49601(
                x + 6,
                y + 6,
                60,
                52,
                selected ? 0xFFD0D0D0 : (hovered ? 0xFFA8A8A8 : 0xFF666666)
        );

        if (selected) {
            context.method_25294(
                    x + 2,
                    y + 2,
                    x + 5,
                    y + height - 2,
                    0xFFD8D8D8
            );
        } else if (hovered) {
            context.method_25294(
                    x + 2,
                    y + 2,
                    x + 5,
                    y + height - 2,
                    0xFFA8A8A8
            );
        }

        renderShowcaseChoicePokemon(
                context,
                choice.pokemon(),
                x + 16,
                y + 11,
                mouseX,
                mouseY,
                delta
        );
        drawPokemonBallIcon(context, choice.pokemon(), x + 5, y + 3);

        class_2561 gender = genderText(choice.pokemon());
        int contentX = x + 74;
        // The name gets 98 pixels minus the width of the gender symbol, but never less than 42.
        int genderWidth = gender.getString().isBlank() ? 0 : scaledTextWidth(gender) + 2;
        int maxNameWidth = Math.max(42, 98 - genderWidth);
        class_2561 name = class_2561.method_43470(
                field_22793.method_27523(pokemonName(choice.pokemon()), maxNameWidth)
        );

        drawText(context, name, contentX, y + 10, 0xFFFFFFFF, false);
        if (!gender.getString().isBlank()) {
            drawText(
                    context,
                    gender,
                    contentX + scaledTextWidth(name) + 2,
                    y + 10,
                    genderColor(choice.pokemon()),
                    false
            );
        }
        String source = field_22793.method_27523(choice.source(), 90);
        drawText(context, class_2561.method_43470(source), contentX, y + 29, 0xFFD0D0D0, false);

        class_2561 level = class_2561.method_43469("screen.ralrovio.trainer_hub.short_level", choice.pokemon().level());
        drawText(
                context,
                level,
                x + width - scaledTextWidth(level) - 10,
                y + 43,
                0xFFFFE55E,
                false
        );
    }

    private void renderShowcaseChoicePokemon(
            class_332 context,
            TrainerHubPayload.PokemonEntry pokemon,
            int x,
            int y,
            int mouseX,
            int mouseY,
            float delta
    ) {
        // A null entry or a blank species draws no model, and the rest of the card is drawn as
        // usual.
        if (pokemon == null || pokemon.speciesId().isBlank())
            return;

        int screenModelX = screenX(x);
        int screenModelY = screenY(y);
        int screenModelSize = screenW(42);

        ModelWidget widget = pokemonWidget(pokemon, screenModelX, screenModelY, screenModelSize);

        if (widget == null)
            return;

        // A failure while rendering the model is swallowed so one bad entry cannot break the whole
        // screen. The finally block always pops the matrix pushed just above.
        try {
            context.method_51448().method_22903();

            // The model is rendered in raw screen pixels, so undo the GUI scale and offset first
            float inverseScale = (float) (1.0 / guiScale());
            context.method_51448().method_22905(inverseScale, inverseScale, 1.0f);
            context.method_51448().method_46416(-guiX(), -guiY(), 0.0f);

            // This raises the model above the modal's z=520 layer so it is drawn over the card.
            context.method_51448().method_46416(0.0f, 0.0f, 540.0f);

            widget.getRotationVector().set(12.0f, 325.0f, 0.0f);

            widget.method_25394(context, screenX(mouseX), screenY(mouseY), delta);
        } catch (RuntimeException ignored) {
        } finally {
            context.method_51448().method_22909();
        }
    }

    /**
     * While the modal is open, every click is consumed, even one that hits nothing, so clicks
     * never reach the hub below. A click outside the modal's bounds closes it.
     */
    private boolean handleShowcasePokemonModalClick(int mouseX, int mouseY) {
        if (showcasePokemonModalSlot == null) {
            return false;
        }

        int slot = showcasePokemonModalSlot;

        int modalX = showcaseModalX();
        int modalY = showcaseModalY();
        int modalWidth = showcaseModalWidth();
        int modalHeight = showcaseModalHeight();

        if (!isInside(mouseX, mouseY, modalX, modalY, modalWidth, modalHeight)) {
            TrainerGuiSounds.play("showcase.back");
            showcasePokemonModalSlot = null;
            showcaseSearchFocused = false;
            return true;
        }

        if (isInside(mouseX, mouseY, modalX, modalY + 1, QUEST_BACK_WIDTH, 26)) {
            TrainerGuiSounds.play("showcase.back");
            showcasePokemonModalSlot = null;
            showcaseSearchFocused = false;
            return true;
        }

        int controlsY = showcaseControlsY(modalY);
        int searchX = showcaseSearchX(modalX);
        if (isInside(mouseX, mouseY, searchX, controlsY, SHOWCASE_SEARCH_WIDTH, CONTROL_HEIGHT)) {
            showcaseSearchFocused = true;
            return true;
        }
        // Any click outside the search field drops keyboard focus before the remaining controls
        // are checked.
        showcaseSearchFocused = false;

        int filterX = showcaseFilterX(modalX);
        for (ShowcaseSourceFilter filter : ShowcaseSourceFilter.values()) {
            int x = filterX + filter.ordinal() * (SHOWCASE_FILTER_BUTTON_WIDTH + SHOWCASE_FILTER_GAP);
            if (isInside(mouseX, mouseY, x, controlsY, SHOWCASE_FILTER_BUTTON_WIDTH, CONTROL_HEIGHT)) {
                TrainerGuiSounds.play("showcase.filter");
                showcaseSourceFilter = filter;
                // Changing the filter or the sort resets to page 0, because the old page may no
                // longer exist.
                resetShowcasePokemonPage();
                return true;
            }
        }

        int sortX = showcaseSortX(modalX);
        for (ShowcaseSort sort : ShowcaseSort.values()) {
            int x = sortX + sort.ordinal() * (SHOWCASE_SORT_BUTTON_WIDTH + SHOWCASE_SORT_GAP);
            if (isInside(mouseX, mouseY, x, controlsY, SHOWCASE_SORT_BUTTON_WIDTH, CONTROL_HEIGHT)) {
                TrainerGuiSounds.play("showcase.sort");
                showcaseSort = sort;
                resetShowcasePokemonPage();
                return true;
            }
        }

        // The list is rebuilt with the same filter and sort that the render used, so index maps to
        // the card the player saw.
        List<TrainerHubPayload.PokemonChoiceEntry> choices =
                filteredShowcasePokemonChoices();

        int first =
                showcasePokemonFirstIndex(choices.size());

        int end = Math.min(
                choices.size(),
                first + 9
        );

        for (int index = first; index < end; index++) {
            int localIndex =
                    index - first;

            int buttonX =
                    showcaseChoiceX(modalX, localIndex);

            int buttonY =
                    showcaseChoiceY(modalY, localIndex);

            if (isInside(
                    mouseX,
                    mouseY,
                    buttonX,
                    buttonY,
                    POKEMON_CHOICE_WIDTH,
                    POKEMON_CHOICE_HEIGHT
            )) {

                TrainerGuiSounds.play("showcase.select");

                // The slot is captured before the modal state is cleared below. An empty uuid in
                // the clear branch asks the server to empty the slot.
                ClientPlayNetworking.send(
                        new TrainerShowcasePokemonPayload(
                                slot,
                                choices.get(index)
                                        .pokemon()
                                        .uuid()
                        )
                );

                showcasePokemonModalSlot = null;
                showcaseSearchFocused = false;

                return true;
            }
        }

        int buttonY =
                modalY + modalHeight - 31;

        int previousX =
                modalX + 18;

        int nextX =
                previousX + 58 + 8;

        int clearX =
                modalX + modalWidth - 80 - 18;

        int totalPages =
                showcasePokemonTotalPages(choices.size());

        // Disabled buttons ignore clicks: the page must be inside the valid range before moving.
        if (isInside(
                mouseX,
                mouseY,
                previousX,
                buttonY,
                58,
                CONTROL_HEIGHT
        )
                && showcasePokemonPage > 0) {

            TrainerGuiSounds.play(
                    "showcase.previous"
            );

            showcasePokemonPage--;
            return true;
        }

        if (isInside(
                mouseX,
                mouseY,
                nextX,
                buttonY,
                58,
                CONTROL_HEIGHT
        )
                && showcasePokemonPage < totalPages - 1) {

            TrainerGuiSounds.play(
                    "showcase.next"
            );

            showcasePokemonPage++;
            return true;
        }

        if (isInside(
                mouseX,
                mouseY,
                clearX,
                buttonY,
                80,
                CONTROL_HEIGHT
        )
                && !currentShowcasePokemonUuid().isBlank()) {

            TrainerGuiSounds.play(
                    "showcase.clear"
            );

            ClientPlayNetworking.send(
                    new TrainerShowcasePokemonPayload(
                            slot,
                            ""
                    )
            );

            showcasePokemonModalSlot = null;
            showcaseSearchFocused = false;
            return true;
        }

        return true;
    }

    private String currentShowcasePokemonUuid() {
        if (showcasePokemonModalSlot == null) {
            return "";
        }

        TrainerHubPayload.PokemonEntry pokemon =
                showcasePokemon(showcasePokemonModalSlot);

        return pokemon == null
                ? ""
                : pokemon.uuid();
    }

    private List<TrainerHubPayload.PokemonChoiceEntry> filteredShowcasePokemonChoices() {
        String query = normalizeShowcaseSearch(showcaseSearchQuery);
        List<TrainerHubPayload.PokemonChoiceEntry> result = new ArrayList<>();
        for (TrainerHubPayload.PokemonChoiceEntry choice : payload.pokemonChoices()) {
            if (!showcaseSourceMatches(choice) || !showcaseSearchMatches(choice, query)) {
                continue;
            }
            result.add(choice);
        }
        result.sort(this::compareShowcaseChoices);
        return result;
    }

    /**
     * Matching is done on the free-text source label, lowercased and trimmed. PARTY accepts labels
     * that begin with "equipe" or "team", and PC accepts any label that contains "pc".
     */
    private boolean showcaseSourceMatches(TrainerHubPayload.PokemonChoiceEntry choice) {
        String source = normalizeShowcaseSearch(choice.source());
        return switch (showcaseSourceFilter) {
            case ALL -> true;
            case PARTY -> source.startsWith("equipe") || source.startsWith("team");
            case PC -> source.contains("pc");
        };
    }

    /**
     * A blank query matches everything. Otherwise a substring of any field counts, including the
     * level as decimal digits, so a query of "5" matches levels 5, 15 and 50.
     */
    private boolean showcaseSearchMatches(TrainerHubPayload.PokemonChoiceEntry choice, String query) {
        if (query.isBlank()) {
            return true;
        }
        TrainerHubPayload.PokemonEntry pokemon = choice.pokemon();
        return normalizeShowcaseSearch(pokemonName(pokemon)).contains(query)
                || normalizeShowcaseSearch(pokemon.displayName()).contains(query)
                || normalizeShowcaseSearch(pokemon.speciesId()).contains(query)
                || normalizeShowcaseSearch(choice.source()).contains(query)
                || Integer.toString(pokemon.level()).contains(query);
    }

    /**
     * Sorting first uses the chosen key, then the normalized name, then the uuid. The order is
     * total and stays the same from frame to frame, so pages do not reshuffle between renders when
     * two entries share a name or level.
     */
    private int compareShowcaseChoices(TrainerHubPayload.PokemonChoiceEntry left, TrainerHubPayload.PokemonChoiceEntry right) {
        int compared = switch (showcaseSort) {
            case NAME -> normalizeShowcaseSearch(pokemonName(left.pokemon()))
                    .compareTo(normalizeShowcaseSearch(pokemonName(right.pokemon())));
            // The arguments are swapped here to get a descending order, so a level 50 entry comes
            // before a level 5 entry.
            case LEVEL_DESC -> Integer.compare(right.pokemon().level(), left.pokemon().level());
            case LEVEL_ASC -> Integer.compare(left.pokemon().level(), right.pokemon().level());
        };
        if (compared != 0) {
            return compared;
        }
        compared = normalizeShowcaseSearch(pokemonName(left.pokemon()))
                .compareTo(normalizeShowcaseSearch(pokemonName(right.pokemon())));
        if (compared != 0) {
            return compared;
        }
        return left.pokemon().uuid().compareTo(right.pokemon().uuid());
    }

    /**
     * A null value becomes an empty string, which the callers rely on. Locale.ROOT keeps
     * lowercasing independent of the player's locale.
     */
    private String normalizeShowcaseSearch(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    private void resetShowcasePokemonPage() {
        showcasePokemonPage = 0;
    }

    /**
     * Ceiling division by the page size of 9 with a floor of one page, so an empty list still
     * counts as page 1 of 1. For example, 0 choices gives 1 page, 9 gives 1, 10 gives 2 and 19
     * gives 3.
     */
    private int showcasePokemonTotalPages(int choiceCount) {
        return Math.max(
                1,
                (choiceCount + 9 - 1) / 9
        );
    }

    /**
     * Capped at choiceCount so a page index left over from a larger list never starts past the
     * end. With 4 choices and page 2, this returns 4 and the visible range is empty instead of out
     * of bounds.
     */
    private int showcasePokemonFirstIndex(int choiceCount) {
        return Math.min(
                choiceCount,
                showcasePokemonPage * 9
        );
    }

    private int showcaseModalWidth() {
        return MODAL_WIDTH;
    }

    private int showcaseModalHeight() {
        return MODAL_HEIGHT;
    }

    private int showcaseModalX() {
        return 88;
    }

    private int showcaseModalY() {
        return 50;
    }

    /**
     * Lays the 9 visible cards out in a 3x3 grid, filled row by row. Columns are 194 pixels apart,
     * which is the card width of 186 plus an 8 pixel gap, so localIndex 4 lands in column 1, row
     * 1.
     */
    private int showcaseChoiceX(int modalX, int index) {
        int col = index % 3;
        return modalX + 16 + col * 194;
    }

    /**
     * Rows are 72 pixels apart, which is the card height of 64 plus 8. The first row starts 90
     * below the modal top, under the search and filter controls at +40.
     */
    private int showcaseChoiceY(int modalY, int index) {
        int row = index / 3;
        return modalY + 90 + row * 72;
    }

    private int showcaseControlsY(int modalY) {
        return modalY + 40;
    }

    private int showcaseSearchX(int modalX) {
        return modalX + 16;
    }

    private int showcaseFilterX(int modalX) {
        return showcaseSearchX(modalX) + SHOWCASE_SEARCH_WIDTH + 10;
    }

    /**
     * The sort buttons start after every source filter button plus a 10 pixel gap. The offset is
     * derived from values().length, so adding a filter shifts the sort buttons instead of
     * overlapping them.
     */
    private int showcaseSortX(int modalX) {
        return showcaseFilterX(modalX)
                + ShowcaseSourceFilter.values().length * (SHOWCASE_FILTER_BUTTON_WIDTH + SHOWCASE_FILTER_GAP)
                + 10;
    }

    private int tagColumnWidth(int width) {
        // Three columns share the width left over after 16 pixels of gutter.
        return (width - 16) / 3;
    }

    private int tagTotalPages() {
        return Math.max(1, (payload.tags().size() + TAG_PAGE_SIZE - 1) / TAG_PAGE_SIZE);
    }

    /**
     * The result is stored in the static rememberedTagPage so the tag page survives when this
     * screen is reopened.
     */
    private void clampTagPage() {
        tagPage = Math.max(0, Math.min(tagPage, tagTotalPages() - 1));
        rememberedTagPage = tagPage;
    }

    private int tagFirstIndex() {
        return Math.min(payload.tags().size(), tagPage * TAG_PAGE_SIZE);
    }

    private int tagVisibleEnd() {
        return Math.min(payload.tags().size(), tagFirstIndex() + TAG_PAGE_SIZE);
    }

}
