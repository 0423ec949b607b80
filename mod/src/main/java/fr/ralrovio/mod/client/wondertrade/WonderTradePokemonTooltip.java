/*
 * Turns a wonder trade entry into tooltip lines: a heading with name and level, then, when details
 * exist, gender and shininess, nature, ability, IV and EV totals with per-stat rows, form, ball,
 * held item and moves. Labels come from "wondertrade.ralrovio." keys through t, and game values
 * use a client translation when one exists, otherwise their raw string.
 */
package fr.ralrovio.mod.client.wondertrade;

import fr.ralrovio.mod.common.packet.server.WonderTradeStatePayload;
import fr.ralrovio.mod.common.wondertrade.WonderTradePokemonDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1074;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.minecraft.class_7923;

/** Builds the detailed tooltip lines of a wonder trade Pokémon. */
final class WonderTradePokemonTooltip {
    /**
     * ivs, effectiveIvs and evs must each hold at least six values, since indices 0 to 5 are read
     * without checks.
     */
    static List<class_2561> lines(WonderTradeStatePayload.Entry entry, class_2561 name) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(name.method_27661().method_10852(class_2561.method_43470(" · "))
                .method_10852(t("level", entry.level())).method_27692(class_124.field_1065));

        WonderTradePokemonDetails d = entry.details();
        // Without details the tooltip is only the heading line.
        if (d == null) return lines;

        // Matching ignores case, so "Male" gives key "male"; any other text, empty included, shows
        // as genderless.
        String genderKey = switch (d.gender().toLowerCase(Locale.ROOT)) {
            case "male", "female" -> d.gender().toLowerCase(Locale.ROOT);
            default -> "genderless";
        };
        class_2561 gender = t("detail.gender." + genderKey);
        lines.add(t("detail.gender_shiny", gender, t(d.shiny() ? "detail.yes" : "detail.no"))
                .method_27692(class_124.field_1080));

        class_2561 nature = localized(d.nature(), "cobblemon.nature.");
        // A minted nature is shown beside the base one only when it is set and differs from it.
        if (!d.mintedNature().isEmpty() && !d.mintedNature().equals(d.nature())) {
            nature = t("detail.minted", nature, localized(d.mintedNature(), "cobblemon.nature."));
        }
        lines.add(t("detail.nature", nature).method_27692(class_124.field_1080));
        lines.add(t("detail.ability", localized(d.ability(), "cobblemon.ability."))
                .method_27692(class_124.field_1080));

        // Any differing IV means hyper training, and the line then shows both totals; otherwise it
        // shows a share of 186, six stats at 31, so a total of 93 prints "50.0".
        boolean hyperTrained = !d.ivs().equals(d.effectiveIvs());
        lines.add((hyperTrained
                ? t("detail.ivs.effective", d.ivTotal(), d.effectiveIvTotal())
                : t("detail.ivs", d.ivTotal(), String.format(Locale.ROOT, "%.1f", d.ivTotal() * 100D / 186D)))
                .method_27692(class_124.field_1075));

        // iv prints a changed stat as both values, e.g. 20 raised to 31 shows "20→31".
        lines.add(t("detail.stats.first", iv(d, 0), iv(d, 1), iv(d, 2)).method_27692(class_124.field_1080));
        lines.add(t("detail.stats.second", iv(d, 3), iv(d, 4), iv(d, 5)).method_27692(class_124.field_1080));

        lines.add(t("detail.evs", d.evTotal()).method_27692(class_124.field_1060));
        lines.add(t("detail.stats.first", d.evs().get(0), d.evs().get(1), d.evs().get(2))
                .method_27692(class_124.field_1080));
        lines.add(t("detail.stats.second", d.evs().get(3), d.evs().get(4), d.evs().get(5))
                .method_27692(class_124.field_1080));

        if (!d.form().isEmpty()) {
            lines.add(t("detail.form", form(entry.species(), d.form())).method_27692(class_124.field_1080));
        }
        lines.add(t("detail.ball", item(d.ball())).method_27692(class_124.field_1080));
        if (!d.heldItem().isEmpty()) {
            lines.add(t("detail.held_item", item(d.heldItem())).method_27692(class_124.field_1080));
        }
        if (!d.moves().isEmpty()) {
            class_5250 moves = class_2561.method_43473();
            for (String move : d.moves()) {
                // A comma goes in only once the holder already has a child, so the first move has
                // none before it.
                if (!moves.method_10855().isEmpty()) moves.method_10852(class_2561.method_43470(", "));
                moves.method_10852(localized(move, "cobblemon.move."));
            }
            lines.add(t("detail.moves", moves).method_27692(class_124.field_1080));
        }
        return List.copyOf(lines);
    }

    private static String iv(WonderTradePokemonDetails d, int index) {
        int value = d.ivs().get(index);
        int effective = d.effectiveIvs().get(index);
        return value == effective ? Integer.toString(value) : value + "→" + effective;
    }

    /**
     * Only the identifier's path is used, so "cobblemon:adamant" with prefix "cobblemon.nature."
     * looks up "cobblemon.nature.adamant"; an unparsable value is appended whole, and a missing
     * key falls back to the raw string.
     */
    private static class_2561 localized(String value, String prefix) {
        if (value.isEmpty()) return t("detail.unknown");
        class_2960 id = class_2960.method_12829(value);
        String key = prefix + (id == null ? value : id.method_12832());
        return class_1074.method_4663(key) ? class_2561.method_43471(key) : class_2561.method_43470(value);
    }

    /**
     * Lowercases the form and turns spaces into hyphens, then tries a species-qualified key such
     * as "...form.vulpix-alolan" before the plain form key.
     */
    private static class_2561 form(String species, String value) {
        String form = value.toLowerCase(Locale.ROOT).replace(' ', '-');
        class_2960 id = class_2960.method_12829(species);
        if (id != null) {
            String key = "cobblemon.ui.pokedex.info.form." + id.method_12832() + "-" + form;
            if (class_1074.method_4663(key)) return class_2561.method_43471(key);
        }
        return localized(form, "cobblemon.ui.pokedex.info.form.");
    }

    /**
     * The registry name is used only when the string parses to a registered item id; otherwise the
     * raw string is shown.
     */
    private static class_2561 item(String value) {
        class_2960 id = class_2960.method_12829(value);
        return id != null && class_7923.field_41178.method_10250(id)
                ? class_7923.field_41178.method_10223(id).method_7848()
                : class_2561.method_43470(value);
    }

    /**
     * t("level", 5) resolves "wondertrade.ralrovio.level" with 5 as its argument.
     */
    private static class_5250 t(String key, Object... args) {
        return class_2561.method_43469("wondertrade.ralrovio." + key, args);
    }
}
