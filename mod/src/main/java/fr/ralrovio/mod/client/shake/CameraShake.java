/*
 * Holds one shake's duration and its positional and rotational strengths, read through generated
 * getters.
 */
package fr.ralrovio.mod.client.shake;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class CameraShake {
    private double duration;
    private double intensity;
    private double rotationIntensity;

}
