/*
 * Records a posed model once so it can be replayed many times. capture walks the part tree on a
 * private scratch matrix stack and stores the model's tint. For each part with cuboids it also
 * stores the accumulated position and normal matrices, the normalization flag and the cuboid list.
 * draw composes each stored matrix with the caller's current entry and emits the cuboids with one
 * combined packed color. capture must therefore run before draw, and draw shows the pose as of the
 * last capture.
 */
package fr.ralrovio.mod.client.horde;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.util.MiscUtilsKt;

import fr.ralrovio.mod.mixins.client.HordeMatrixEntryAccessor;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_630;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * A posed model, kept as a table of its visible parts with cuboids, each with the transform it had
 * when captured. {@link #draw} replays the table into a vertex consumer under the current matrices.
 */
final class HordePosedParts {
    /**
     * One captured row; rows are reused across captures, so only the first count entries hold
     * current data.
     */
    private static final class Part {
        final Matrix4f position = new Matrix4f();
        final Matrix3f normal = new Matrix3f();
        boolean skipNormalization;
        List<class_630.class_628> cuboids;
    }

    /**
     * walk pushes and pops this stack in balanced pairs, so it returns to its base entry after
     * each capture and every captured matrix is relative to that base.
     */
    private final class_4587 walk = new class_4587(); // scratch stack for capture
    /**
     * Grows by doubling and never shrinks; count marks how many rows the last capture filled.
     */
    private Part[] parts = new Part[64];
    private int count;
    // The model's tint at capture time.
    private float red, green, blue, alpha;

    /** Captures {@code model}'s current posed geometry; false when its root is not a model part. */
    boolean capture(PosableModel model) {
        // count is reset first, so a failed capture leaves an empty table and a later draw emits
        // nothing.
        count = 0;
        Object root = model.getRootPart();
        if (!(root instanceof class_630 part)) return false;
        red = model.getRed();
        green = model.getGreen();
        blue = model.getBlue();
        alpha = model.getAlpha();
        walk(part);
        return true;
    }

    private void walk(class_630 part) {
        // A part failing this test is skipped together with all its children, and nothing is
        // pushed for it, which keeps pushes and pops paired.
        if (!part.field_3665 || (part.field_3663.isEmpty() && part.field_3661.isEmpty())) return;
        walk.method_22903();
        // The part's transform is applied on top of its parent's, so each row's matrix covers the
        // full path from the root.
        part.method_22703(walk);
        if (!part.field_38456 && !part.field_3663.isEmpty()) {
            // Example: once 64 rows are filled, the next recorded part grows the array to 128
            // slots, and the existing rows keep their objects.
            if (count == parts.length) parts = Arrays.copyOf(parts, count * 2);
            Part row = parts[count];
            if (row == null) row = parts[count] = new Part();
            count++;
            class_4587.class_4665 pose = walk.method_23760();
            row.position.set(pose.method_23761());
            row.normal.set(pose.method_23762());
            row.skipNormalization = ((HordeMatrixEntryAccessor) (Object) pose).ralrovio$canSkipNormalization();
            // Only the list reference is stored, so draw emits whatever that list holds at draw
            // time.
            row.cuboids = part.field_3663;
        }
        // Children are walked while this part's transform is still pushed, and the pop after them
        // restores the parent's entry.
        for (class_630 child : part.field_3661.values()) walk(child);
        walk.method_22909();
    }

    /**
     * Streams the parts into a vertex consumer, every vertex tinted component-wise by the captured
     * tint times the per-draw {@code tint}.
     */
    void draw(class_4587 matrices, class_4588 buffer, int light, int overlay, int tint) {
        Vector4f rgba = MiscUtilsKt.toRGBA(tint);
        float red = rgba.x * this.red;
        float green = rgba.y * this.green;
        float blue = rgba.z * this.blue;
        float alpha = rgba.w * this.alpha;
        // The components pack as ARGB bytes: a tint that converts to (1, 1, 1, 1) with a captured
        // tint of (1, 0.5, 0, 1) gives 0xFFFF7F00.
        int packed = (int) (alpha * 255f) << 24 | (int) (red * 255f) << 16 | (int) (green * 255f) << 8 | (int) (blue * 255f);
        class_4587.class_4665 base = matrices.method_23760();
        Matrix4f basePose = base.method_23761();
        Matrix3f baseNormal = base.method_23762();
        boolean baseSkip = ((HordeMatrixEntryAccessor) (Object) base).ralrovio$canSkipNormalization();
        // A fresh entry is pushed and overwritten for each part, so the caller's entry is never
        // modified and the pop restores the stack.
        matrices.method_22903();
        class_4587.class_4665 self = matrices.method_23760();
        HordeMatrixEntryAccessor selfFlags = (HordeMatrixEntryAccessor) (Object) self;
        Matrix4f selfPose = self.method_23761();
        Matrix3f selfNormal = self.method_23762();
        for (int i = 0; i < count; i++) {
            Part part = parts[i];
            // JOML mul with a destination writes base times captured into the pushed entry and
            // leaves basePose unchanged.
            basePose.mul(part.position, selfPose);
            baseNormal.mul(part.normal, selfNormal);
            // Normalization is skipped only when both the caller's entry and the captured row
            // allowed it.
            selfFlags.ralrovio$setCanSkipNormalization(baseSkip && part.skipNormalization);
            List<class_630.class_628> cubes = part.cuboids;
            for (int c = 0, n = cubes.size(); c < n; c++) cubes.get(c).method_32089(self, buffer, light, overlay, packed);
        }
        matrices.method_22909();
    }
}
