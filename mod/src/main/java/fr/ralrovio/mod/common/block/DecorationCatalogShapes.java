/*
 * Outline shapes of the catalog decorations, in sixteenths of a block like DecorationShapes, each
 * kept as a few plain boxes around the root cell. The eight-way decorations also get a _DIAGONAL
 * shape: every box turned an eighth of a turn clockwise about the cell centre (north to
 * north-east) and replaced by the square that bounds the turned box. All boxes stay within the
 * 3 x 6 x 3 blocks a DecorationBlock allows.
 */
package fr.ralrovio.mod.common.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2248;
import net.minecraft.class_265;

public final class DecorationCatalogShapes {
    private DecorationCatalogShapes() {
    }

    private static class_265 straight(double[]... boxes) {
        List<class_265> shapes = new ArrayList<>(boxes.length);
        for (double[] b : boxes)
            shapes.add(class_2248.method_9541(b[0], b[1], b[2], b[3], b[4], b[5]));
        return DecorationShapes.union(shapes);
    }

    private static class_265 diagonal(double[]... boxes) {
        List<class_265> shapes = new ArrayList<>(boxes.length);
        for (double[] b : boxes) {
            // The box centre, relative to the cell centre, turns with the box; the bounding
            // square of a box turned 45 degrees has half side (halfWidth + halfDepth) / sqrt(2).
            double dx = (b[0] + b[3]) / 2 - 8;
            double dz = (b[2] + b[5]) / 2 - 8;
            double cx = 8 + (dx - dz) / Math.sqrt(2);
            double cz = 8 + (dx + dz) / Math.sqrt(2);
            double half = ((b[3] - b[0]) / 2 + (b[5] - b[2]) / 2) / Math.sqrt(2);
            shapes.add(class_2248.method_9541(cx - half, b[1], cz - half, cx + half, b[4], cz + half));
        }
        return DecorationShapes.union(shapes);
    }

    // minX, minY, minZ, maxX, maxY, maxZ of each box
    private static final double[][] POKE_BOLLARD_BOXES = { { 5, 0, 5, 11, 16, 11 } };
    private static final double[][] GARDEN_LAMP_BOXES = { { 5, 0, 5, 11, 4, 11 }, { 6.5, 4, 6.5, 9.5, 18, 9.5 }, { 4.5, 18, 4.5, 11.5, 26, 11.5 } };
    private static final double[][] DOUBLE_STREET_LAMP_BOXES = { { 5, 0, 5, 11, 8, 11 }, { 6.5, 8, 6.5, 9.5, 80, 9.5 }, { -12, 72, 6, 28, 76, 10 }, { -12, 64, 5, -4, 72, 11 }, { 20, 64, 5, 28, 72, 11 } };
    private static final double[][] CLOCK_POST_BOXES = { { 5, 0, 5, 11, 4, 11 }, { 6.5, 4, 6.5, 9.5, 40, 9.5 }, { 3, 40, 5, 13, 54, 11 } };
    private static final double[][] SIGNPOST_BOXES = { { 6.5, 0, 6.5, 9.5, 32, 9.5 }, { 0, 20, 7, 16, 30, 9 } };
    private static final double[][] ROUTE_BOARD_BOXES = { { -6, 0, 7, -4, 12, 9 }, { 20, 0, 7, 22, 12, 9 }, { -8, 12, 6, 24, 30, 10 } };
    private static final double[][] POKE_BENCH_BOXES = { { -8, 0, 3, 24, 8, 13 }, { -8, 8, 11, 24, 18, 13 } };
    private static final double[][] POKE_BIN_BOXES = { { 3, 0, 3, 13, 16, 13 } };
    private static final double[][] MAILBOX_BOXES = { { 7, 0, 7, 9, 12, 9 }, { 4, 12, 3, 12, 22, 13 } };
    private static final double[][] VENDING_MACHINE_BOXES = { { 0, 0, 1, 16, 32, 16 } };
    private static final double[][] FLOWER_PLANTER_BOXES = { { -8, 0, 2, 24, 10, 14 }, { -7, 10, 3, 23, 16, 13 } };
    private static final double[][] TOPIARY_BOXES = { { 4, 0, 4, 12, 8, 12 }, { 2, 8, 2, 14, 28, 14 } };

    public static final class_265 POKE_BOLLARD = straight(POKE_BOLLARD_BOXES);
    public static final class_265 POKE_BOLLARD_DIAGONAL = diagonal(POKE_BOLLARD_BOXES);
    public static final class_265 GARDEN_LAMP = straight(GARDEN_LAMP_BOXES);
    public static final class_265 GARDEN_LAMP_DIAGONAL = diagonal(GARDEN_LAMP_BOXES);
    public static final class_265 DOUBLE_STREET_LAMP = straight(DOUBLE_STREET_LAMP_BOXES);
    public static final class_265 DOUBLE_STREET_LAMP_DIAGONAL = diagonal(DOUBLE_STREET_LAMP_BOXES);
    public static final class_265 CLOCK_POST = straight(CLOCK_POST_BOXES);
    public static final class_265 CLOCK_POST_DIAGONAL = diagonal(CLOCK_POST_BOXES);
    public static final class_265 SIGNPOST = straight(SIGNPOST_BOXES);
    public static final class_265 SIGNPOST_DIAGONAL = diagonal(SIGNPOST_BOXES);
    public static final class_265 ROUTE_BOARD = straight(ROUTE_BOARD_BOXES);
    public static final class_265 ROUTE_BOARD_DIAGONAL = diagonal(ROUTE_BOARD_BOXES);
    public static final class_265 POKE_BENCH = straight(POKE_BENCH_BOXES);
    public static final class_265 POKE_BENCH_DIAGONAL = diagonal(POKE_BENCH_BOXES);
    public static final class_265 POKE_BIN = straight(POKE_BIN_BOXES);
    public static final class_265 POKE_BIN_DIAGONAL = diagonal(POKE_BIN_BOXES);
    public static final class_265 MAILBOX = straight(MAILBOX_BOXES);
    public static final class_265 MAILBOX_DIAGONAL = diagonal(MAILBOX_BOXES);
    public static final class_265 VENDING_MACHINE = straight(VENDING_MACHINE_BOXES);
    public static final class_265 VENDING_MACHINE_DIAGONAL = diagonal(VENDING_MACHINE_BOXES);
    public static final class_265 FLOWER_PLANTER = straight(FLOWER_PLANTER_BOXES);
    public static final class_265 FLOWER_PLANTER_DIAGONAL = diagonal(FLOWER_PLANTER_BOXES);
    public static final class_265 TOPIARY = straight(TOPIARY_BOXES);
    public static final class_265 TOPIARY_DIAGONAL = diagonal(TOPIARY_BOXES);

    // The single-shape decorations: a table under a parasol, ball statues on a plinth, a fountain
    // basin with a ball on top, and a standing Pikachu.
    public static final class_265 PARASOL_TABLE = straight(
            new double[] { 0, 0, 0, 16, 12, 16 }, new double[] { 7, 12, 7, 9, 36, 9 }, new double[] { -12, 36, -12, 28, 40, 28 });
    public static final class_265 POKE_BALL_STATUE = straight(
            new double[] { 0, 0, 0, 16, 4, 16 }, new double[] { 1, 4, 1, 15, 18, 15 });
    public static final class_265 GREAT_BALL_STATUE = POKE_BALL_STATUE;
    public static final class_265 ULTRA_BALL_STATUE = POKE_BALL_STATUE;
    public static final class_265 MASTER_BALL_STATUE = POKE_BALL_STATUE;
    public static final class_265 POKE_BALL_FOUNTAIN = straight(
            new double[] { -12, 0, -12, 28, 8, 28 }, new double[] { 2, 8, 2, 14, 28, 14 });
    public static final class_265 PIKACHU_STATUE = straight(
            new double[] { 3, 0, 3, 13, 4, 13 }, new double[] { 4, 4, 5, 12, 24, 11 });
}
