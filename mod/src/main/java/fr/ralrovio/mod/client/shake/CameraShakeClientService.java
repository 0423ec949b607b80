/*
 * Keeps the active camera shakes, each paired with its elapsed progress, and applies their
 * combined jitter to a matrix stack on each tick call. Expired shakes are dropped first; the
 * survivors then add up to one random offset and two random rotations.
 */
package fr.ralrovio.mod.client.shake;

import it.unimi.dsi.fastutil.objects.ObjectObjectMutablePair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_4587;
import net.minecraft.class_7833;

public class CameraShakeClientService {
    /**
     * Each pair is a shake and the progress it has accumulated so far, starting at 0 when added.
     */
    private final List<ObjectObjectMutablePair<CameraShake, Double>> cameraShakesPair = new CopyOnWriteArrayList<>();
    public void add(CameraShake cameraShake) {
        this.cameraShakesPair.add(ObjectObjectMutablePair.of(cameraShake, 0.0d));
    }

    public void tick(double delta, class_4587 matrices) {
        // A snapshot is iterated so that removing expired pairs from the live list leaves this
        // pass unaffected.
        List<ObjectObjectMutablePair<CameraShake, Double>> screenshakes = new ArrayList<>(cameraShakesPair);
        for (ObjectObjectMutablePair<CameraShake, Double> pair : screenshakes) {
            CameraShake cameraShake = pair.first();
            double progress = pair.second();
            // A zero-duration shake fails this test on its first tick and is removed without ever
            // moving the camera.
            if (progress < cameraShake.getDuration()){
                progress+=delta;
                pair.second(progress);
            }
            else {
                cameraShakesPair.remove(pair);
            }
        }

        if (cameraShakesPair.isEmpty()) {
            return;
        }

        double x = 0;
        double y = 0;
        double rotationZ = 0.0f;
        double rotationX = 0.0f;
        for (ObjectObjectMutablePair<CameraShake, Double> pair : cameraShakesPair) {
            CameraShake cameraShake = pair.first();
            double progress = pair.second();

            // Strength fades linearly with progress: intensity 2, duration 10, progress 5 gives 2
            // × (1 − 0.5) = 1.
            double posIntensity = cameraShake.getIntensity() * (1 - (progress / cameraShake.getDuration()));
            double rotationIntensity = cameraShake.getRotationIntensity() * (1 - (progress / cameraShake.getDuration()));
            // A fresh random direction for each shake on each call is what makes the view jitter
            // instead of drift.
            double angle = Math.random() * Math.PI * 2;
            x += Math.cos(angle) * posIntensity;
            y += Math.sin(angle) * posIntensity;

            rotationZ += Math.sin(angle) * rotationIntensity;
            rotationX += Math.cos(angle) * rotationIntensity;

        }

        matrices.method_22904(x, y, 0);
        // A coin flip picks each axis's positive or negative direction, so the rotation sign also
        // varies from frame to frame.
        matrices.method_22907(Math.random() > 0.5 ? class_7833.field_40718.rotationDegrees((float) rotationZ) : class_7833.field_40717.rotationDegrees((float) rotationZ));
        matrices.method_22907(Math.random() > 0.5 ? class_7833.field_40714.rotationDegrees((float) rotationX) : class_7833.field_40713.rotationDegrees((float) rotationX));


    }
}
