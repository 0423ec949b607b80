/*
 * Sends the fusion lab state to the client: an open flag, current and next-draw times, the shiny
 * chance, a balance, offers with their needs, an optional running incubation, a notice, and an
 * optional preview listing victims. write lays everything out in a fixed order and read mirrors it
 * exactly. Lists travel as a count followed by their elements, and the two nullable sections sit
 * behind a presence boolean. read checks every count through limit and wraps results in
 * List.copyOf, so decoded lists are unmodifiable.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Etat serveur du centre de fusion. */
public record FusionLabStatePayload(boolean open, long now, long nextDraw, double shinyChance, String balance,
                                    String balanceCurrency, List<Offer> offers,
                                    Incubation incubation, class_2561 notice, boolean noticeSuccess, Preview preview)
        implements class_8710 {
    public static final class_8710.class_9154<FusionLabStatePayload> ID =
            new class_8710.class_9154<>(RalrovioCommon.getIdentifier("fusion_lab_state"));
    public static final class_9139<class_9129, FusionLabStatePayload> CODEC =
            class_9139.method_56438(FusionLabStatePayload::write, FusionLabStatePayload::read);

    public record Need(String species, List<String> aspects, class_2561 name,
                       int have, int amount, int minLevel, int team) {}
    public record Offer(String id, class_2561 name, String species, List<String> aspects, List<String> types,
                        long incubationMillis, String price, String currency, boolean completed, List<Need> needs) {}
    public record Incubation(String offerId, class_2561 name, String species, List<String> aspects, List<String> types,
                             boolean shiny, long started, long finishes) {}
    public record Victim(UUID id, String species, List<String> aspects, class_2561 name, int level,
                         boolean shiny, int ivs, int need) {}
    public record Preview(String offerId, boolean all, List<Victim> victims, List<Integer> after,
                          boolean completes) {}

    /**
     * Applies no bounds itself: senders must keep offers and victims to 64, needs and after to 32,
     * and string lists to 64 entries, or read on the receiving side throws.
     */
    private static void write(FusionLabStatePayload value, class_9129 buf) {
        buf.method_52964(value.open);
        buf.method_52974(value.now);
        buf.method_52974(value.nextDraw);
        buf.method_52940(value.shinyChance);
        buf.method_10814(value.balance);
        buf.method_10814(value.balanceCurrency);
        buf.method_10804(value.offers.size());
        for (Offer offer : value.offers) {
            buf.method_10814(offer.id);
            class_8824.field_49668.encode(buf, offer.name);
            buf.method_10814(offer.species);
            strings(buf, offer.aspects);
            strings(buf, offer.types);
            // Uses the method_10791 writer, matched by method_10792 in read, unlike the readLong
            // pairs used for now, nextDraw and the incubation times.
            buf.method_10791(offer.incubationMillis);
            buf.method_10814(offer.price);
            buf.method_10814(offer.currency);
            buf.method_52964(offer.completed);
            buf.method_10804(offer.needs.size());
            for (Need need : offer.needs) {
                buf.method_10814(need.species);
                strings(buf, need.aspects);
                class_8824.field_49668.encode(buf, need.name);
                buf.method_10804(need.have);
                buf.method_10804(need.amount);
                buf.method_10804(need.minLevel);
                buf.method_10804(need.team);
            }
        }
        // Presence flag: read builds an Incubation only when this is true and leaves it null
        // otherwise.
        buf.method_52964(value.incubation != null);
        if (value.incubation != null) {
            Incubation active = value.incubation;
            buf.method_10814(active.offerId);
            class_8824.field_49668.encode(buf, active.name);
            buf.method_10814(active.species);
            strings(buf, active.aspects);
            strings(buf, active.types);
            buf.method_52964(active.shiny);
            buf.method_52974(active.started);
            buf.method_52974(active.finishes);
        }
        // notice is written unconditionally with no presence flag, unlike incubation and preview.
        class_8824.field_49668.encode(buf, value.notice);
        buf.method_52964(value.noticeSuccess);
        // Preview follows the same presence-flag pattern, so its victims, after list and completes
        // flag are sent only when it is non-null.
        buf.method_52964(value.preview != null);
        if (value.preview != null) {
            Preview active = value.preview;
            buf.method_10814(active.offerId);
            buf.method_52964(active.all);
            buf.method_10804(active.victims.size());
            for (Victim victim : active.victims) {
                buf.method_10797(victim.id);
                buf.method_10814(victim.species);
                strings(buf, victim.aspects);
                class_8824.field_49668.encode(buf, victim.name);
                buf.method_10804(victim.level);
                buf.method_52964(victim.shiny);
                buf.method_10804(victim.ivs);
                buf.method_10804(victim.need);
            }
            buf.method_10804(active.after.size());
            // Each entry of after is written as a bare int after its count; read caps this count
            // at 32.
            for (int count : active.after) buf.method_10804(count);
            buf.method_52964(active.completes);
        }
    }

    /**
     * Reads fields in exactly the order write produced them; a mismatch in either method shifts
     * every later read.
     */
    private static FusionLabStatePayload read(class_9129 buf) {
        boolean open = buf.readBoolean();
        long now = buf.readLong();
        long nextDraw = buf.readLong();
        double shiny = buf.readDouble();
        String balance = buf.method_19772();
        String currency = buf.method_19772();
        // Caps offers at 64, so a count of 65 throws before any list is allocated.
        int offerCount = limit(buf.method_10816(), 64);
        List<Offer> offers = new ArrayList<>(offerCount);
        for (int x = 0; x < offerCount; x++) {
            String id = buf.method_19772();
            class_2561 name = class_8824.field_49668.decode(buf);
            String species = buf.method_19772();
            List<String> aspects = strings(buf);
            List<String> types = strings(buf);
            long cooldown = buf.method_10792();
            String price = buf.method_19772();
            String priceCurrency = buf.method_19772();
            boolean completed = buf.readBoolean();
            int needCount = limit(buf.method_10816(), 32);
            List<Need> needs = new ArrayList<>(needCount);
            for (int y = 0; y < needCount; y++) {
                String needSpecies = buf.method_19772();
                List<String> needAspects = strings(buf);
                class_2561 needName = class_8824.field_49668.decode(buf);
                // Java evaluates arguments left to right, so the four reads fill have, amount,
                // minLevel and team in the order write sent them.
                needs.add(new Need(needSpecies, needAspects, needName, buf.method_10816(),
                        buf.method_10816(), buf.method_10816(), buf.method_10816()));
            }
            // needs is copied into an unmodifiable list before it is stored in the Offer.
            offers.add(new Offer(id, name, species, aspects, types, cooldown, price,
                    priceCurrency, completed, List.copyOf(needs)));
        }
        Incubation incubation = null;
        if (buf.readBoolean()) {
            String offerId = buf.method_19772();
            class_2561 name = class_8824.field_49668.decode(buf);
            String species = buf.method_19772();
            List<String> aspects = strings(buf);
            List<String> types = strings(buf);
            // The boolean and the two longs bind to shiny, started and finishes, matching write.
            incubation = new Incubation(offerId, name, species, aspects, types,
                    buf.readBoolean(), buf.readLong(), buf.readLong());
        }
        class_2561 notice = class_8824.field_49668.decode(buf);
        boolean noticeSuccess = buf.readBoolean();
        Preview preview = null;
        if (buf.readBoolean()) {
            String offerId = buf.method_19772();
            boolean all = buf.readBoolean();
            int victimCount = limit(buf.method_10816(), 64);
            List<Victim> victims = new ArrayList<>(victimCount);
            for (int x = 0; x < victimCount; x++) {
                UUID id = buf.method_10790();
                String species = buf.method_19772();
                List<String> aspects = strings(buf);
                class_2561 name = class_8824.field_49668.decode(buf);
                // These reads bind to level, shiny, ivs and need in argument order.
                victims.add(new Victim(id, species, aspects, name, buf.method_10816(), buf.readBoolean(),
                        buf.method_10816(), buf.method_10816()));
            }
            int afterCount = limit(buf.method_10816(), 32);
            List<Integer> after = new ArrayList<>(afterCount);
            for (int x = 0; x < afterCount; x++) after.add(buf.method_10816());
            // completes is read last, as the final argument, because write sends it after the
            // after list.
            preview = new Preview(offerId, all, List.copyOf(victims), List.copyOf(after), buf.readBoolean());
        }
        return new FusionLabStatePayload(open, now, nextDraw, shiny, balance, currency, List.copyOf(offers),
                incubation, notice, noticeSuccess, preview);
    }

    /**
     * Writes the list size and then each string; the strings(buf) overload on the read side
     * rejects sizes above 64.
     */
    private static void strings(class_9129 buf, List<String> values) {
        buf.method_10804(values.size());
        for (String value : values) buf.method_10814(value);
    }

    /**
     * Reads a string list written by the other overload and returns it unmodifiable; counts
     * outside 0..64 throw through limit.
     */
    private static List<String> strings(class_9129 buf) {
        int size = limit(buf.method_10816(), 64);
        List<String> values = new ArrayList<>(size);
        for (int x = 0; x < size; x++) values.add(buf.method_19772());
        return List.copyOf(values);
    }

    /**
     * Returns size unchanged when it lies in 0..max and otherwise throws, so limit(32, 32) returns
     * 32 while limit(-1, 64) and limit(65, 64) throw; this keeps a corrupt count from sizing an
     * ArrayList.
     */
    private static int limit(int size, int max) {
        if (size < 0 || size > max)
            throw new IllegalArgumentException("Fusion lab list of " + size);
        return size;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
