package fr.ralrovio.mod.common.spawnzone;

import net.minecraft.class_238;
import net.minecraft.class_2338;

/**
 * Block cuboid of a zone, corners inclusive: a cuboid from 0,0,0 to 0,0,0 is one block.
 */
public class SpawnZoneCuboid {
    private int minX;
    private int minY;
    private int minZ;
    private int maxX;
    private int maxY;
    private int maxZ;

    /**
     * Any two corners, in any order (the wand's first corner and the block under the crosshair).
     */
    public SpawnZoneCuboid(class_2338 first, class_2338 second) {
        this(Math.min(first.method_10263(), second.method_10263()), Math.min(first.method_10264(), second.method_10264()),
                Math.min(first.method_10260(), second.method_10260()), Math.max(first.method_10263(), second.method_10263()),
                Math.max(first.method_10264(), second.method_10264()), Math.max(first.method_10260(), second.method_10260()));
    }

    /**
     * Corners as given; reversed corners are kept as they are.
     */
    public SpawnZoneCuboid(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public int getMinX() {
        return minX;
    }

    public int getMinY() {
        return minY;
    }

    public int getMinZ() {
        return minZ;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    public int getMaxZ() {
        return maxZ;
    }

    /**
     * True if the point lies in one of the cuboid's blocks: the max corner block reaches to max + 1.
     */
    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX + 1.0 && y >= minY && y < maxY + 1.0 && z >= minZ && z < maxZ + 1.0;
    }

    /** Box covering every block of the cuboid. */
    public class_238 toBox() {
        return new class_238(minX, minY, minZ, maxX + 1.0, maxY + 1.0, maxZ + 1.0);
    }

    /** Side lengths in blocks, e.g. "3x2x5". */
    public String dimensionsText() {
        return sizeX() + "x" + sizeY() + "x" + sizeZ();
    }

    /** Number of blocks, e.g. 30 for 3x2x5. */
    public long volume() {
        return sizeX() * sizeY() * sizeZ();
    }

    public SpawnZoneCuboid copy() {
        return new SpawnZoneCuboid(minX, minY, minZ, maxX, maxY, maxZ);
    }

    private long sizeX() {
        return (long) maxX - minX + 1L;
    }

    private long sizeY() {
        return (long) maxY - minY + 1L;
    }

    private long sizeZ() {
        return (long) maxZ - minZ + 1L;
    }
}
