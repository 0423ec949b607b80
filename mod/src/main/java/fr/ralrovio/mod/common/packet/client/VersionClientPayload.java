/*
 * Carries a single int version under the version_c identifier; unlike the record payloads, it is a
 * plain class whose getter and constructors come from Lombok annotations.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

@Getter
@NoArgsConstructor
@AllArgsConstructor
public class VersionClientPayload implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("version_c");
    public static final class_8710.class_9154<VersionClientPayload> ID = new class_8710.class_9154<>(PACKET_ID);

    /**
     * The encoder writes the value from the generated getter and the decoder rebuilds the object
     * through the all-args constructor, so both depend on version staying the one int field.
     */
    public static final class_9139<class_9129, VersionClientPayload> CODEC = class_9139.method_56438(
            ((value, buf) -> buf.method_53002(value.getVersion())),
            buf -> new VersionClientPayload(buf.readInt())
    );

    private int version;

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
