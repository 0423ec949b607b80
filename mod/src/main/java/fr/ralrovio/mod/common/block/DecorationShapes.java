/*
 * Holds the outline shapes of decorations, built once in static fields from boxes measured in
 * sixteenths of a block. The centre sits at 8 and mirroring is 16 minus a coordinate, and values
 * outside 0 to 16 reach into neighbouring blocks, so a street lamp rises to 96. Java runs static
 * initializers in textual order: STREET_LAMP_SECTIONS comes first, then the static block sets
 * STREET_LAMP and STREET_LAMP_DIAGONAL, then FLAG_STREET_LAMP and FLAG_STREET_LAMP_DIAGONAL build
 * on those. Moving a declaration above what it reads would make it use a field that is not yet
 * set.
 */
package fr.ralrovio.mod.common.block;

import java.util.List;

import net.minecraft.class_2248;
import net.minecraft.class_259;
import net.minecraft.class_265;

public final class DecorationShapes {
    private DecorationShapes() {
    }

    /**
     * Unions the shapes by splitting the list in halves, so the merges form a balanced tree.
     */
    static class_265 union(List<class_265> shapes) {
        if (shapes.isEmpty())
            return class_259.method_1073();
        if (shapes.size() == 1)
            return shapes.get(0);
        // Five shapes split into two and three, then into one and one, and one and two, and so on;
        // the subList calls are views, so nothing is copied before merging.
        var halves = shapes.size() / 2;
        return class_259.method_1084(union(shapes.subList(0, halves)), union(shapes.subList(halves, shapes.size())));
    }

    private static class_265 box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return class_2248.method_9541(x1, y1, z1, x2, y2, z2);
    }

    private static class_265 diamond(double halfSideFlat, double y1, double y2) {
        // reach is the distance from centre to corner of a square with this half side turned 45
        // degrees, about 5.66 for a half side of 4.
        var reach = halfSideFlat * Math.sqrt(2);
        // Two crossed boxes stand in for the turned square: each reaches the full corner distance
        // along one horizontal axis and half of it along the other. For half side 4, that gives x
        // from about 2.34 to 13.66 and z from about 5.17 to 10.83, and the reverse.
        return class_259.method_1084(
                box(8 - reach, y1, 8 - reach / 2, 8 + reach, y2, 8 + reach / 2),
                box(8 - reach / 2, y1, 8 - reach, 8 + reach / 2, y2, 8 + reach));
    }

    /**
     * A bar running diagonally through the block center, built from square boxes stepped by {@code halfSide}.
     */
    private static class_265 northWestBar(double from, double to, double halfSide, double y1, double y2) {
        var bar = class_259.method_1073();
        // Each square is centred on the diagonal at (8 + at, 8 + at) with side 2 × halfSide, so
        // consecutive squares overlap by half. From -13.5 to 0 with step 1 gives 14 squares
        // centred at -13.5 through -0.5, and negative values lie toward smaller x and z.
        for (var at = from; at < to; at += halfSide)
            bar = class_259.method_1084(bar, box(8 + at - halfSide, y1, 8 + at - halfSide, 8 + at + halfSide, y2,
                    8 + at + halfSide));
        return bar;
    }

    /**
     * The same y range in four copies reflected across x = 8 and z = 8, so a box given for one
     * corner appears at all four.
     */
    private static class_265 mirrored(double x1, double y1, double z1, double x2, double y2, double z2) {
        return class_259.method_17786(box(x1, y1, z1, x2, y2, z2),
                box(16 - x2, y1, z1, 16 - x1, y2, z2),
                box(x1, y1, 16 - z2, x2, y2, 16 - z1),
                box(16 - x2, y1, 16 - z2, 16 - x1, y2, 16 - z1));
    }

    // half width, bottom and top of each stacked section of the lamp post
    private static final double[][] STREET_LAMP_SECTIONS = {
            { 4, 0, 8 },
            { 3, 8, 10 }, { 4, 10, 12 }, { 3, 12, 16 },
            { 3, 18.5, 24.5 },
            { 1.5, 16, 78 }, { 3.5, 78, 80 },
            { 5.5, 80, 82 }, { 4.5, 82, 92 }, { 5.5, 92, 94 },
            { 3.5, 94, 96 }
    };

    public static final class_265 STREET_LAMP;
    public static final class_265 STREET_LAMP_DIAGONAL;

    static {
        var shape = class_259.method_1073();
        var diagonal = class_259.method_1073();
        for (var section : STREET_LAMP_SECTIONS) {
            shape = class_259.method_1084(shape, box(8 - section[0], section[1], 8 - section[0], 8 + section[0], section[2], 8 + section[0]));
            // The diagonal variant stacks the same sections, each turned 45 degrees through
            // diamond.
            diagonal = class_259.method_1084(diagonal, diamond(section[0], section[1], section[2]));
        }
        STREET_LAMP = shape;
        STREET_LAMP_DIAGONAL = diagonal;
    }

    public static final class_265 FLAG_STREET_LAMP = class_259.method_17786(STREET_LAMP,
            box(-11.5, 70, 7, 7.5, 72, 9), box(-10.5, 69.5, 6.5, -8.5, 72.5, 9.5), box(-9.0, 50, 7.5, 5, 70, 8.5));

    /**
     * The arm is made of stepped squares from northWestBar instead of a straight box, because a
     * box cannot run at 45 degrees.
     */
    public static final class_265 FLAG_STREET_LAMP_DIAGONAL = class_259.method_17786(STREET_LAMP_DIAGONAL,
            northWestBar(-13.5, 0, 1, 70, 72), northWestBar(-12, -2.1, 0.75, 50, 70));

    public static final class_265 SQUIRTLE_FOUNTAIN = class_259.method_17786(
            box(0, 0, 0, 16, 8.25, 16),
            box(0, 8.25, 3.75, 5, 16.5, 10), box(11, 8.25, 3.25, 16, 16.5, 13.5),
            box(6.5, 13.25, 12.5, 9.5, 18.5, 16),
            box(0.75, 12.25, 2.75, 15.25, 28.75, 12.25), box(0, 15.5, 1.75, 16, 24.5, 14.25), box(1.75, 27.75, 0.75, 14.25, 40, 13.25));

    public static final class_265 ASH_FOUNTAIN = class_259.method_17786(
            box(-16, 0, -3, -8.75, 4.75, 18.75),
            box(24.75, 0, -3, 32, 4.75, 18.75), box(-3, 0, -16, 18.75, 4.75, -8.75),
            box(-4, 0, 24.75, 20, 9.5, 32),
            mirrored(-14.75, 0, -7.25, -7.5, 7.25, 0), mirrored(-11, 0, -11, -3.75, 7.25, -3.75),
            mirrored(-7.25, 0, -14.75, 0, 7.25, -7.5), mirrored(-12.5, 0, -13, -5.25, 9.25, -7),
            box(3.25, 0, 2, 12.75, 42, 11.5),
            box(-4, 42, -4, 20, 54, 20),
            box(20, 42, 0.75, 27.25, 49.25, 15.25), box(-11.25, 42, 0.75, -4, 49.25, 15.25),
            box(-0.5, 42, -7.5, 11.5, 49.25, -4), box(3.25, 42, 20, 15.25, 49.25, 23.5),
            box(3, 54, -0.75, 8.5, 62, 5.5), box(3, 62, 2, 8.5, 70, 10),
            box(8, 54, 9, 13.25, 62, 14.75), box(8, 62, 4, 13.25, 70, 11),
            box(3, 68, 4.5, 13.25, 83, 10), box(2.75, 82, 1.75, 13.5, 92.75, 12.5),
            box(-6, 68.25, 4.5, 0, 76, 10), box(-2, 76, 4.5, 4.75, 84, 10),
            box(11.5, 77, 2, 17, 82.5, 9.5), box(14, 77, -6.25, 22.25, 82.5, 2),
            box(-3.25, 80.5, 2.5, 4, 91, 11.5), box(-5, 91, 4.5, 5, 96, 6.5),
            box(-0.5, 86, 11.5, 1.5, 93, 20));
}
