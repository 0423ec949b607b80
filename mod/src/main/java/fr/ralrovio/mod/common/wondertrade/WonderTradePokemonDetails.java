/*
 * Carries one creature's displayed details and encodes them to a buffer. The compact constructor
 * enforces every bound, so any instance is known to be valid. This includes one made by read,
 * which decodes without checking most values itself. It requires six values in each stat list, at
 * most four moves and at most 128 characters per string. write and read must keep the same field
 * order.
 */
package fr.ralrovio.mod.common.wondertrade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_9129;

public record WonderTradePokemonDetails(
        boolean shiny,
        String gender,
        String nature,
        String mintedNature,
        String ability,
        String form,
        String ball,
        String heldItem,
        List<Integer> ivs,
        List<Integer> effectiveIvs,
        List<Integer> evs,
        List<String> moves
) {

    public WonderTradePokemonDetails {
        // Each list must hold exactly six non-null values; IVs go from 0 to 31 and EVs from 0 to
        // 252, and any failure throws IllegalArgumentException.
        ivs = stats(ivs, 31);
        effectiveIvs = stats(effectiveIvs, 31);
        evs = stats(evs, 252);
        // List.copyOf throws NullPointerException on a null move, before the size check runs.
        moves = List.copyOf(moves);
        if (moves.size() > 4) {
            throw new IllegalArgumentException("Invalid WonderTrade moves");
        }
        // List.of throws NullPointerException if any of these strings is null, so null strings are
        // rejected as well as long ones.
        for (var value : List.of(gender, nature, mintedNature, ability, form, ball, heldItem)) {
            bounded(value);
        }
        moves.forEach(WonderTradePokemonDetails::bounded);
    }

    private static void bounded(String value) {
        // The 128-character limit matches the limit write and read pass to the buffer.
        if (value.length() > 128) throw new IllegalArgumentException("Invalid WonderTrade detail");
    }

    private static List<Integer> stats(List<Integer> values, int maximum) {
        if (values.size() != 6 || values.stream().anyMatch(
                value -> value == null || value < 0 || value > maximum
        )) {
            throw new IllegalArgumentException("Invalid WonderTrade stat values");
        }
        // The copy is immutable, so callers cannot change the stored list later.
        return List.copyOf(values);
    }

    public int ivTotal() {
        // Example: six IVs of 31 give 186; the constructor allows EV totals up to 6 × 252 = 1512,
        // since it caps each value and not the sum.
        return ivs.stream().mapToInt(Integer::intValue).sum();
    }

    public int effectiveIvTotal() {
        return effectiveIvs.stream().mapToInt(Integer::intValue).sum();
    }

    public int evTotal() {
        return evs.stream().mapToInt(Integer::intValue).sum();
    }

    public static void write(class_9129 buf, WonderTradePokemonDetails details) {
        buf.method_52964(details.shiny);
        for (var value : List.of(
                details.gender,
                details.nature,
                details.mintedNature,
                details.ability,
                details.form,
                details.ball,
                details.heldItem
        )) {
            // Strings go out in a fixed order: gender, nature, minted nature, ability, form, ball,
            // held item. read takes them back in that same order.
            buf.method_10788(value, 128);
        }
        for (var values : List.of(details.ivs, details.effectiveIvs, details.evs)) {
            // Writes eighteen values with no count prefix, six per list, because read always
            // expects exactly six.
            for (var value : values) buf.method_10804(value);
        }
        buf.method_10804(details.moves.size());
        for (var move : details.moves) buf.method_10788(move, 128);
    }

    private static List<Integer> readStats(class_9129 buf) {
        var values = new ArrayList<Integer>(6);
        // No range check happens here; out-of-range or extra values fail later in the constructor.
        for (int i = 0; i < 6; i++) values.add(buf.method_10816());
        return values;
    }

    public static WonderTradePokemonDetails read(class_9129 buf) {
        var shiny = buf.readBoolean();
        var gender = buf.method_10800(128);
        var nature = buf.method_10800(128);
        var mintedNature = buf.method_10800(128);
        var ability = buf.method_10800(128);
        var form = buf.method_10800(128);
        var ball = buf.method_10800(128);
        var heldItem = buf.method_10800(128);
        var ivs = readStats(buf);
        var effectiveIvs = readStats(buf);
        var evs = readStats(buf);
        var count = buf.method_10816();
        // Checked before allocation so a bad count fails at once instead of sizing the list.
        if (count < 0 || count > 4) {
            throw new IllegalArgumentException("Invalid WonderTrade moves");
        }
        var moves = new ArrayList<String>(count);
        for (int i = 0; i < count; i++) moves.add(buf.method_10800(128));
        return new WonderTradePokemonDetails(
                shiny,
                gender,
                nature,
                mintedNature,
                ability,
                form,
                ball,
                heldItem,
                ivs,
                effectiveIvs,
                evs,
                moves
        );
    }
}
