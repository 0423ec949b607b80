/*
 * Stores a bounding box for every armor set and slot, in model pixel units. The item renderer uses
 * these boxes to scale and center each piece. get is a nested exhaustive switch from set and slot
 * to a box. Bounds derives the box's center and largest edge, and converts both to render units by
 * dividing by 16.
 */
package fr.ralrovio.mod.client.armor;

import fr.ralrovio.mod.common.armor.RalrovioArmorSet;
import fr.ralrovio.mod.common.armor.RalrovioArmorSlot;

final class RalrovioArmorDisplayData {
    private RalrovioArmorDisplayData() {
    }

    /**
     * Both switches are switch expressions over enums with no default, so every set and every slot
     * must have a case. A null set or slot throws instead of returning a box.
     */
    static Bounds get(RalrovioArmorSet set, RalrovioArmorSlot slot) {
        return switch (set) {
            case AQUALI -> switch (slot) {
                case HELMET -> new Bounds(-11.1f, 12.0908f, -5.3f, 11.1f, 42.5f, 12.28f);
                case CHESTPLATE -> new Bounds(-8.6f, 11.4f, -4.55f, 8.6f, 24.6f, 5.5f);
                // Most sets share this leggings box. RAYQUAZA and VOLTALI extend only its max Z,
                // which moves their center and can change their scale.
                case LEGGINGS -> new Bounds(-4.4f, 2.7f, -2.5f, 4.4f, 11.7f, 2.5f);
                case BOOTS -> new Bounds(-4.51f, -0.11f, -5.33f, 4.51f, 6.11f, 3.11f);
            };
            case DIALGA -> switch (slot) {
                case HELMET -> new Bounds(-7.0602f, 20.9759f, -6.01f, 7.0602f, 38.2859f, 19.3775f);
                case CHESTPLATE -> new Bounds(-14.1811f, 11.4f, -4.6f, 14.1811f, 25.1683f, 3.62f);
                case LEGGINGS -> new Bounds(-4.4f, 2.7f, -2.5f, 4.4f, 11.7f, 2.5f);
                case BOOTS -> new Bounds(-4.51f, -0.11f, -6.11f, 4.51f, 6.1f, 3.11f);
            };
            case EEVEE -> switch (slot) {
                case HELMET -> new Bounds(-12.5667f, 20.8892f, -5.3f, 12.5667f, 41.9133f, 7.5333f);
                case CHESTPLATE -> new Bounds(-8.6f, 10.52f, -4.6f, 8.6f, 24.6f, 15.2768f);
                case LEGGINGS -> new Bounds(-4.4f, 2.7f, -2.5f, 4.4f, 11.7f, 2.5f);
                case BOOTS -> new Bounds(-4.51f, -0.11f, -5.33f, 4.51f, 6.11f, 3.11f);
            };
            case GIRATINA -> switch (slot) {
                case HELMET -> new Bounds(-13.9102f, 22.5f, -6.01f, 13.9102f, 35.9108f, 6.3f);
                case CHESTPLATE -> new Bounds(-13.1811f, 11.4f, -4.0629f, 13.1811f, 25.1683f, 3.61f);
                case LEGGINGS -> new Bounds(-4.4f, 2.7f, -2.5f, 4.4f, 11.7f, 2.5f);
                case BOOTS -> new Bounds(-4.51f, -0.11f, -5.11f, 4.51f, 6.1f, 3.11f);
            };
            case GIVRALI -> switch (slot) {
                // Helmets vary far more than other slots. This one is about 31.5 tall and 26.8
                // deep, so its largest edge, and with it the item scale, depends on Y or Z rather
                // than width.
                case HELMET -> new Bounds(-11.94f, 12.4465f, -6.9533f, 11.94f, 43.9133f, 19.8945f);
                case CHESTPLATE -> new Bounds(-8.6f, 11.4f, -3.8f, 8.6f, 24.6f, 3.5f);
                case LEGGINGS -> new Bounds(-4.4f, 2.7f, -2.5f, 4.4f, 11.7f, 2.5f);
                case BOOTS -> new Bounds(-4.51f, -0.11f, -5.33f, 4.51f, 6.11f, 3.11f);
            };
            case LUNALA -> switch (slot) {
                case HELMET -> new Bounds(-12.8523f, 22.5f, -5.5f, 12.8523f, 35.9511f, 5.5f);
                case CHESTPLATE -> new Bounds(-13.1811f, 11.4f, -4.4f, 13.1811f, 24.6f, 4.4f);
                case LEGGINGS -> new Bounds(-4.4f, 2.7f, -2.5f, 4.4f, 11.7f, 2.5f);
                case BOOTS -> new Bounds(-8.4164f, -0.11f, -3.11f, 8.4164f, 6.1f, 3.11f);
            };
            case MENTALI -> switch (slot) {
                case HELMET -> new Bounds(-8.8376f, 22.7f, -5.3f, 8.8376f, 45.5807f, 5.1f);
                case CHESTPLATE -> new Bounds(-9.8f, 10.69f, -3.8f, 9.8f, 24.6f, 19.6009f);
                case LEGGINGS -> new Bounds(-4.4f, 2.7f, -2.5f, 4.4f, 11.7f, 2.5f);
                case BOOTS -> new Bounds(-4.51f, -0.11f, -5.33f, 4.51f, 6.11f, 3.11f);
            };
            case NOCTALI -> switch (slot) {
                case HELMET -> new Bounds(-7.12f, 22.7f, -5.3f, 7.12f, 45.55f, 5.1f);
                case CHESTPLATE -> new Bounds(-9.5667f, 11.3867f, -3.8f, 9.5667f, 24.6f, 18.0267f);
                case LEGGINGS -> new Bounds(-4.4f, 2.7f, -2.5f, 4.4f, 11.7f, 2.5f);
                case BOOTS -> new Bounds(-4.51f, -0.11f, -5.33f, 4.51f, 6.11f, 3.11f);
            };
            case NYMPHALI -> switch (slot) {
                // This box is not symmetric in X (-20.35 to 24.55), so its center X is 2.1 rather
                // than 0 and the piece is shifted sideways when centered.
                case HELMET -> new Bounds(-20.35f, 11.449f, -5.3f, 24.55f, 46.8133f, 17.093f);
                case CHESTPLATE -> new Bounds(-8.6f, 11.4f, -3.8f, 8.6f, 24.6f, 3.5f);
                case LEGGINGS -> new Bounds(-4.4f, 2.7f, -2.5f, 4.4f, 11.7f, 2.5f);
                case BOOTS -> new Bounds(-4.51f, -0.11f, -5.33f, 4.51f, 6.11f, 3.11f);
            };
            case PHYLALI -> switch (slot) {
                case HELMET -> new Bounds(-11.94f, 12.4465f, -11.549f, 11.94f, 43.9133f, 19.8945f);
                case CHESTPLATE -> new Bounds(-8.6f, 11.4f, -3.8f, 8.6f, 24.6f, 3.5f);
                case LEGGINGS -> new Bounds(-4.4f, 2.7f, -2.5f, 4.4f, 11.7f, 2.5f);
                case BOOTS -> new Bounds(-4.51f, -0.11f, -5.33f, 4.51f, 6.11f, 3.11f);
            };
            case PYROLI -> switch (slot) {
                case HELMET -> new Bounds(-10.94f, 20.8892f, -6.7f, 10.94f, 42.05f, 9.5333f);
                case CHESTPLATE -> new Bounds(-8.6f, 9.6965f, -4.6f, 8.6f, 24.6f, 16.3435f);
                case LEGGINGS -> new Bounds(-4.4f, 2.7f, -2.5f, 4.4f, 11.7f, 2.5f);
                case BOOTS -> new Bounds(-4.51f, -0.11f, -5.33f, 4.51f, 6.11f, 3.11f);
            };
            case RAYQUAZA -> switch (slot) {
                case HELMET -> new Bounds(-17.4592f, 22.5f, -9.0f, 17.4592f, 33.5f, 5.5f);
                case CHESTPLATE -> new Bounds(-9.5f, 11.4f, -3.55f, 9.5f, 24.6f, 7.55f);
                case LEGGINGS -> new Bounds(-4.4f, 2.7f, -2.5f, 4.4f, 11.7f, 6.5f);
                case BOOTS -> new Bounds(-8.51f, -0.11f, -3.11f, 8.51f, 6.1f, 3.11f);
            };
            case VOLTALI -> switch (slot) {
                case HELMET -> new Bounds(-10.94f, 12.5946f, -11.549f, 10.94f, 41.9133f, 12.1f);
                case CHESTPLATE -> new Bounds(-8.6f, 11.4f, -3.8f, 8.6f, 24.6f, 3.5f);
                case LEGGINGS -> new Bounds(-4.4f, 2.7f, -2.5f, 4.4f, 11.7f, 7.4067f);
                case BOOTS -> new Bounds(-4.51f, -0.11f, -5.33f, 4.51f, 6.11f, 3.11f);
            };
        };
    }

    /**
     * The min values are expected to be at or below the max values on each axis; the size and
     * center math does not reorder them.
     */
    record Bounds(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        float centerX() {
            // Midpoint of the box. For AQUALI's helmet, (-11.1 + 11.1) * 0.5 = 0.
            return (minX + maxX) * 0.5f;
        }

        float centerY() {
            return (minY + maxY) * 0.5f;
        }

        float centerZ() {
            return (minZ + maxZ) * 0.5f;
        }

        float maxSize() {
            // The longest edge of the box. For AQUALI's helmet the edges are 22.2, 30.4092 and
            // 17.58, so the result is 30.4092.
            return Math.max(maxX - minX, Math.max(maxY - minY, maxZ - minZ));
        }

        float centerXInRenderUnits() {
            // X is negated here and Y and Z are not. The renderer negates all three when it
            // translates, so the net X shift is +centerX/16 while Y and Z shift by -center/16.
            return -centerX() / 16.0f;
        }

        float centerYInRenderUnits() {
            return centerY() / 16.0f;
        }

        float centerZInRenderUnits() {
            return centerZ() / 16.0f;
        }

        float maxSizeInRenderUnits() {
            // Divides by 16 to convert pixels to render units. For AQUALI's helmet, 30.4092 / 16 ≈
            // 1.9006.
            return maxSize() / 16.0f;
        }
    }
}
