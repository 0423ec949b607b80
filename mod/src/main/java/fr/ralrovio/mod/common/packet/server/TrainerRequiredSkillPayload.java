/*
 * Carries a skill id and the minimum level required for it. The constructor normalizes both
 * fields, and the id uses the same 128-character limit on read and write.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.Locale;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerRequiredSkillPayload(String skillId, int requiredLevel) implements class_8710 {
    private static final int MAX_SKILL_ID_LENGTH = 128;
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_required_skill");
    public static final class_8710.class_9154<TrainerRequiredSkillPayload> ID =
            new class_8710.class_9154(PACKET_ID);
    public static final class_9139<class_9129, TrainerRequiredSkillPayload> CODEC =
            class_9139.method_56438(TrainerRequiredSkillPayload::writePayload, TrainerRequiredSkillPayload::readPayload);

    public TrainerRequiredSkillPayload {
        // Null becomes empty; otherwise the id is trimmed and lowercased with Locale.ROOT so the
        // result does not depend on the default locale, e.g. " Mining " becomes "mining".
        skillId = skillId == null ? "" : skillId.trim().toLowerCase(Locale.ROOT);
        // Levels below 1 are raised to 1, so 0 and -5 both become 1.
        requiredLevel = Math.max(1, requiredLevel);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static TrainerRequiredSkillPayload readPayload(class_9129 buf) {
        // Reads the id with the 128-character limit writePayload uses, then the level; the
        // constructor normalizes both again.
        return new TrainerRequiredSkillPayload(buf.method_10800(MAX_SKILL_ID_LENGTH), buf.method_10816());
    }

    private static void writePayload(TrainerRequiredSkillPayload payload, class_9129 buf) {
        buf.method_10788(payload.skillId(), MAX_SKILL_ID_LENGTH);
        buf.method_10804(payload.requiredLevel());
    }
}
