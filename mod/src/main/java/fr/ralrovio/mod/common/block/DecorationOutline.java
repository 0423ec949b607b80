/*
 * Simplifies a decoration's outline, given as boxes of six numbers (min x, y, z then max x, y, z),
 * into at most MAX_CELLS grid cells and returns the covered cells as boxes. around runs the steps
 * in a fixed order: the constructor builds the grid and marks covered cells, removeCheapestLine
 * erases one inner grid line per round, and boxes merges what remains. Erasing a line can only add
 * covered space, never remove it, so the result always contains the input.
 */
package fr.ralrovio.mod.common.block;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.DoubleStream;

/**
 * Approximates the outline of a decoration made of axis-aligned boxes with fewer, bigger boxes.
 * <p>
 * The space is split into a grid along every box boundary, then the grid lines whose removal adds the least volume
 * are erased until few enough cells remain, and the covered cells are merged back into boxes.
 */
final class DecorationOutline {
    /**
     * Upper bound on the grid's cell count; around keeps erasing lines until the product of the
     * three axis sizes is at most this.
     */
    private static final int MAX_CELLS = 450;

    // sorted, distinct box boundaries, one array per axis
    private final double[][] lines;
    // which grid cells are covered, flattened with x outermost and z innermost
    private boolean[] full;

    private DecorationOutline(List<double[]> boxes) {
        this.lines = new double[3][];
        for (var axis = 0; axis < 3; axis++) {
            // Copied into a local because the lambda below needs an effectively final variable and
            // axis changes on every pass.
            var min = axis;
            this.lines[axis] = boxes.stream()
                    .flatMapToDouble(box -> DoubleStream.of(box[min], box[min + 3]))
                    .sorted().distinct().toArray();
        }
        // Every box boundary is one of the lines, so cellAt finds each one exactly; cell i on an
        // axis spans lines[i] to lines[i + 1], and a box covers the half-open range of cells from
        // its min line to its max line.
        this.full = new boolean[this.cells()];
        for (var box : boxes) {
            var at = new int[3];
            for (at[0] = this.cellAt(0, box[0]); at[0] < this.cellAt(0, box[3]); at[0]++)
                for (at[1] = this.cellAt(1, box[1]); at[1] < this.cellAt(1, box[4]); at[1]++)
                    for (at[2] = this.cellAt(2, box[2]); at[2] < this.cellAt(2, box[5]); at[2]++)
                        this.full[this.index(at)] = true;
        }
    }

    static List<double[]> around(List<double[]> boxes) {
        var outline = new DecorationOutline(boxes);
        // Each removal shrinks one axis by one cell, so the count keeps dropping; an axis of size
        // one has no inner line left, and a 1×1×1 grid is already under the cap.
        while (outline.cells() > MAX_CELLS)
            outline.removeCheapestLine();
        return outline.boxes();
    }

    private int size(int axis) {
        return this.lines[axis].length - 1;
    }

    /**
     * One fewer cell than lines on each axis, because the cells lie between consecutive lines.
     */
    private int cells() {
        return this.size(0) * this.size(1) * this.size(2);
    }

    private int cellAt(int axis, double line) {
        // Returns the exact index only because the value is always a stored boundary; it is never
        // called with a value between lines.
        return Arrays.binarySearch(this.lines[axis], line);
    }

    /**
     * Same flattening as index(int, int, int); both read the current sizes, so they go stale as
     * soon as a line is removed.
     */
    private int index(int[] at) {
        return (at[0] * this.size(1) + at[1]) * this.size(2) + at[2];
    }

    private int index(int x, int y, int z) {
        return (x * this.size(1) + y) * this.size(2) + z;
    }

    private double width(int axis, int cell) {
        return this.lines[axis][cell + 1] - this.lines[axis][cell];
    }

    /**
     * Removes the inner grid line whose removal adds the least volume, weighted by the number of cells along its
     * axis.
     */
    private void removeCheapestLine() {
        var bestAxis = -1;
        var bestLine = -1;
        var bestCost = Double.POSITIVE_INFINITY;
        for (var axis = 0; axis < 3; axis++)
            for (var line = 1; line < this.size(axis); line++) {
                // Removing a line on an axis of size n removes cells()/n cells, so multiplying by
                // n ranks candidates by volume added per cell removed; the strict comparison keeps
                // the first of equal costs, lowest axis then lowest line.
                var cost = this.spaceAddedWithout(axis, line) * this.size(axis);
                if (cost < bestCost) {
                    bestCost = cost;
                    bestAxis = axis;
                    bestLine = line;
                }
            }
        this.remove(bestAxis, bestLine);
    }

    private double spaceAddedWithout(int axis, int line) {
        // u and v are the two other axes, so the loops below visit each pair of cells on either
        // side of the line exactly once.
        var u = (axis + 1) % 3;
        var v = (axis + 2) % 3;
        var added = 0.0;
        var at = new int[3];
        for (at[u] = 0; at[u] < this.size(u); at[u]++)
            for (at[v] = 0; at[v] < this.size(v); at[v]++) {
                at[axis] = line - 1;
                var below = this.full[this.index(at)];
                at[axis] = line;
                var above = this.full[this.index(at)];
                // Merged cells are covered if either side was, so space is added only when exactly
                // one side is covered: the empty cell's width along axis times the cross-section.
                // With widths 2 below and 3 above and only the lower cell covered, it adds 3 ×
                // width(u) × width(v).
                if (below != above)
                    added += this.width(axis, below ? line : line - 1) * this.width(u, at[u]) * this.width(v, at[v]);
            }
        return added;
    }

    private void remove(int axis, int line) {
        var oldSize = new int[] { this.size(0), this.size(1), this.size(2) };
        var oldFull = this.full;
        var oldLines = new double[this.lines[axis].length - 1];
        System.arraycopy(this.lines[axis], 0, oldLines, 0, line);
        System.arraycopy(this.lines[axis], line + 1, oldLines, line, oldLines.length - line);
        this.lines[axis] = oldLines;
        // The new size is already in effect here, so the old flat index cannot be rebuilt with
        // index(); the running counter cell walks the old array in its own x, y, z order instead.
        this.full = new boolean[this.cells()];
        var cell = 0;
        var at = new int[3];
        for (at[0] = 0; at[0] < oldSize[0]; at[0]++)
            for (at[1] = 0; at[1] < oldSize[1]; at[1]++)
                for (at[2] = 0; at[2] < oldSize[2]; at[2]++) {
                    if (oldFull[cell++]) {
                        var moved = at.clone();
                        // Cells on the far side of the removed line move down one, so old cells
                        // line - 1 and line both land on line - 1, and that cell is covered if
                        // either one was.
                        if (moved[axis] >= line)
                            moved[axis]--;
                        this.full[this.index(moved)] = true;
                    }
                }
    }

    /**
     * Greedy meshing: every covered cell not yet taken grows a box along z, then y, then x over covered cells,
     * marks those cells as taken, and becomes a box.
     */
    private List<double[]> boxes() {
        var boxes = new ArrayList<double[]>();
        // A working copy, so taking cells never changes the grid's coverage.
        var left = this.full.clone();
        for (var x = 0; x < this.size(0); x++)
            for (var y = 0; y < this.size(1); y++)
                for (var z = 0; z < this.size(2); z++) {
                    if (!left[this.index(x, y, z)])
                        continue;
                    var endZ = z + 1;
                    while (endZ < this.size(2) && left[this.index(x, y, endZ)])
                        endZ++;
                    var endY = y + 1;
                    // Grows in y only while a whole row of z length endZ - z is still free, then
                    // grows in x only while the full y-by-z slab is free; the box is therefore
                    // always a solid block of free covered cells.
                    while (endY < this.size(1) && allLeft(left, x, x + 1, endY, endY + 1, z, endZ))
                        endY++;
                    var endX = x + 1;
                    while (endX < this.size(0) && allLeft(left, endX, endX + 1, y, endY, z, endZ))
                        endX++;
                    for (var i = x; i < endX; i++)
                        for (var j = y; j < endY; j++)
                            Arrays.fill(left, this.index(i, j, z), this.index(i, j, z) + endZ - z, false);
                    // The end indices name the line after the last cell, so the box reaches the
                    // far boundary of its last cell on each axis.
                    boxes.add(new double[] { this.lines[0][x], this.lines[1][y], this.lines[2][z],
                            this.lines[0][endX], this.lines[1][endY], this.lines[2][endZ] });
                }
        return boxes;
    }

    /**
     * All three ranges are half-open; an empty range returns true.
     */
    private boolean allLeft(boolean[] left, int x0, int x1, int y0, int y1, int z0, int z1) {
        for (var x = x0; x < x1; x++)
            for (var y = y0; y < y1; y++)
                for (var z = z0; z < z1; z++)
                    if (!left[this.index(x, y, z)])
                        return false;
        return true;
    }
}
