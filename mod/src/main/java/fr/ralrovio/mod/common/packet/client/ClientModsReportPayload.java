/*
 * Builds and transports a bounded report of the client's brand, mod list and ModFinding entries,
 * together with a state code. The compact constructor trims every string and stops adding mods or
 * findings once a count cap or a byte budget is reached. write emits the kept values using the
 * same char caps. read clamps each count before looping and builds the result through that
 * constructor again, so sent and received reports stay within the same limits.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.integrity.ModFinding;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Bounded report of the client's brand, mods and findings. */
public record ClientModsReportPayload(
        int state,
        String brand,
        List<String> mods,
        List<ModFinding> findings
) implements class_8710 {
    public static final class_8710.class_9154<ClientModsReportPayload> ID = new class_8710.class_9154<>(RalrovioCommon.getIdentifier("client_mods_report"));
    public static final class_9139<class_2540, ClientModsReportPayload> CODEC = class_9139.method_56438(
            (value, buf) -> write(value, buf), buf -> read(buf));
    /**
     * Values for state; the constructor and the codec pass state through without checking it
     * against these.
     */
    public static final int COMPLETE = 0;
    public static final int PARTIAL = 1;
    public static final int FAILED = 2;

    // Strings are limited in chars; these budgets bound the UTF-8 byte size as well.
    private static final int MOD_BYTES = 16_000;
    /**
     * Budget for all kept findings combined, counting modId, name, file, reason and each evidence
     * entry through bytes().
     */
    private static final int FINDING_BYTES = 12_000;
    private static final int MAX_MODS = 1024;
    private static final int MAX_FINDINGS = 32;
    private static final int MAX_EVIDENCE = 4;
    /**
     * Per-string char caps: SHORT for brand, modId and reason; NAME for mod names, finding names
     * and files; LONG for each evidence entry.
     */
    private static final int SHORT = 64;
    private static final int NAME = 96;
    private static final int LONG = 160;

    /**
     * Bounds are enforced on construction, so incoming packets and direct callers alike
     * cannot grow the payload past the declared limits.
     */
    public ClientModsReportPayload {
        brand = cut(brand, SHORT);
        List<String> keptMods = new ArrayList<>();
        int modBytes = 0;
        for (String mod : mods) {
            String kept = cut(mod, NAME);
            modBytes += bytes(kept);
            // The running total includes the current mod before the check, so the mod that would
            // cross MOD_BYTES is dropped along with everything after it. For example, with 15,998
            // bytes kept, a 3-char ASCII mod adds 5 and is refused.
            if (modBytes > MOD_BYTES || keptMods.size() >= MAX_MODS) {
                break;
            }
            keptMods.add(kept);
        }
        mods = List.copyOf(keptMods);

        List<ModFinding> keptFindings = new ArrayList<>();
        int findingBytes = 0;
        for (ModFinding finding : findings) {
            List<String> evidence = new ArrayList<>();
            for (String fact : finding.evidence()) {
                // Only the first MAX_EVIDENCE facts of a finding are kept, and each is cut to LONG
                // chars.
                if (evidence.size() >= MAX_EVIDENCE) {
                    break;
                }
                evidence.add(cut(fact, LONG));
            }
            ModFinding kept = new ModFinding(
                    cut(finding.modId(), SHORT), cut(finding.name(), NAME),
                    cut(finding.file(), NAME), cut(finding.reason(), SHORT), evidence);
            findingBytes += bytes(kept.modId()) + bytes(kept.name())
                    + bytes(kept.file()) + bytes(kept.reason());
            for (String fact : evidence) {
                findingBytes += bytes(fact);
            }
            // Same order as for mods: the finding's full cost is added first, so one oversized
            // finding ends the list rather than being skipped.
            if (findingBytes > FINDING_BYTES || keptFindings.size() >= MAX_FINDINGS) {
                break;
            }
            keptFindings.add(kept);
        }
        findings = List.copyOf(keptFindings);
    }

    private static void write(ClientModsReportPayload value, class_2540 buf) {
        buf.method_10804(value.state);
        buf.method_10788(value.brand, SHORT);
        buf.method_10804(value.mods.size());
        for (String mod : value.mods) {
            buf.method_10788(mod, NAME);
        }
        buf.method_10804(value.findings.size());
        for (ModFinding finding : value.findings) {
            buf.method_10788(finding.modId(), SHORT);
            buf.method_10788(finding.name(), NAME);
            buf.method_10788(finding.file(), NAME);
            buf.method_10788(finding.reason(), SHORT);
            buf.method_10804(finding.evidence().size());
            for (String fact : finding.evidence()) {
                buf.method_10788(fact, LONG);
            }
        }
    }

    private static ClientModsReportPayload read(class_2540 buf) {
        int state = buf.method_10816();
        String brand = buf.method_10800(SHORT);
        // Counts are clamped with Math.min before the loops, so an oversized count reads at most
        // MAX_MODS entries. A negative count makes the ArrayList constructor throw
        // IllegalArgumentException.
        int modCount = Math.min(buf.method_10816(), MAX_MODS);
        List<String> mods = new ArrayList<>(modCount);
        for (int i = 0; i < modCount; i++) {
            mods.add(buf.method_10800(NAME));
        }
        int findingCount = Math.min(buf.method_10816(), MAX_FINDINGS);
        List<ModFinding> findings = new ArrayList<>(findingCount);
        for (int i = 0; i < findingCount; i++) {
            String modId = buf.method_10800(SHORT);
            String name = buf.method_10800(NAME);
            String file = buf.method_10800(NAME);
            String reason = buf.method_10800(SHORT);
            int evidenceCount = Math.min(buf.method_10816(), MAX_EVIDENCE);
            List<String> evidence = new ArrayList<>(evidenceCount);
            for (int j = 0; j < evidenceCount; j++) {
                evidence.add(buf.method_10800(LONG));
            }
            findings.add(new ModFinding(modId, name, file, reason, evidence));
        }
        // Going through the canonical constructor re-applies the byte budgets, which the per-count
        // clamps alone do not enforce.
        return new ClientModsReportPayload(state, brand, mods, findings);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static String cut(String text, int length) {
        if (text == null) {
            return "";
        }
        // Truncation is by char count: a 100-char name cut to NAME keeps its first 96 chars.
        return text.length() <= length ? text : text.substring(0, length);
    }

    private static int bytes(String text) {
        // Adds 2 to the UTF-8 length as per-string overhead, so an empty string costs 2 and "é"
        // costs 4.
        return text.getBytes(StandardCharsets.UTF_8).length + 2;
    }
}
