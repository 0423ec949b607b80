/*
 * Rasterises faces given in 0–1 coordinates onto a 32×32 grid of texture cells and reports the
 * share of cells painted. A caller makes an array with grid(), passes it to cover once per face so
 * every face paints the same array, then reads fraction. cover splits each quad into triangles
 * 0‑1‑2 and 0‑2‑3. Each triangle tests the centres of the cells in its bounding box with
 * barycentric coordinates, interpolates the u,v texture coordinate at that centre, and paints the
 * cell only when Texels reports a solid texel there. A painted cell is never cleared.
 */
package fr.ralrovio.mod.client.integrity;

/** Rasterises model faces into a coarse grid of texture cells and measures how much of a texture they paint. */
final class FaceCoverage {

    /**
     * 32 gives 1024 cells; cell (i, j) lives at index j * GRID + i.
     */
    static final int GRID = 32;
    /**
     * Lets a centre lying exactly on an edge count as inside, so the shared diagonal 0‑2 of a quad
     * is not left unpainted between its two triangles.
     */
    private static final float EPSILON = 1.0E-5f;

    private FaceCoverage() {
    }

    static boolean[] grid() {
        return new boolean[GRID * GRID];
    }

    /** Marks the cells of a quad with corners 0-1-2-3 whose centres fall inside it on a solid texel. */
    static void cover(boolean[] cells, float[] x, float[] y, float[] u, float[] v, Texels texels) {
        triangle(cells, x, y, u, v, 0, 1, 2, texels);
        triangle(cells, x, y, u, v, 0, 2, 3, texels);
    }

    /** Share of the grid painted. */
    static double fraction(boolean[] cells) {
        int covered = 0;
        for (boolean cell : cells) {
            if (cell) {
                covered++;
            }
        }
        // With a grid() array the divisor is 1024, so 256 painted cells give 0.25.
        return (double) covered / cells.length;
    }

    private static void triangle(boolean[] cells, float[] x, float[] y, float[] u, float[] v, int a, int b, int c, Texels texels) {
        // Cell centres sit at (i + 0.5) / 32; each is tested with barycentric coordinates.
        final float det = (y[b] - y[c]) * (x[a] - x[c]) + (x[c] - x[b]) * (y[a] - y[c]);
        // Zero-area triangles are skipped: dividing by a near-zero det below would blow the
        // barycentric weights up.
        if (Math.abs(det) < 1.0e-9f) {
            return; // degenerate triangle
        }
        final float minX = Math.min(x[a], Math.min(x[b], x[c]));
        final float maxX = Math.max(x[a], Math.max(x[b], x[c]));
        final float minY = Math.min(y[a], Math.min(y[b], y[c]));
        final float maxY = Math.max(y[a], Math.max(y[b], y[c]));
        // Range of cells whose centres may lie inside the triangle's bounding box.
        final int x0 = Math.max(0, (int) Math.floor(minX * GRID - 0.5f));
        final int x1 = Math.min(GRID - 1, (int) Math.ceil(maxX * GRID - 0.5f));
        final int y0 = Math.max(0, (int) Math.floor(minY * GRID - 0.5f));
        final int y1 = Math.min(GRID - 1, (int) Math.ceil(maxY * GRID - 0.5f));
        for (int j = y0; j <= y1; j++) {
            final float py = (j + 0.5f) / GRID;
            for (int i = x0; i <= x1; i++) {
                final int cell = j * GRID + i;
                // A cell painted by an earlier triangle or face is not tested again.
                if (cells[cell]) {
                    continue;
                }
                final float px = (i + 0.5f) / GRID;
                // la and lb are the weights of corners a and b; all three weights sum to 1 and are
                // all non-negative only inside the triangle.
                final float la = ((y[b] - y[c]) * (px - x[c]) + (x[c] - x[b]) * (py - y[c])) / det;
                final float lb = ((y[c] - y[a]) * (px - x[c]) + (x[a] - x[c]) * (py - y[c])) / det;
                final float lc = 1.0f - la - lb;
                if (la < -EPSILON || lb < -EPSILON || lc < -EPSILON) {
                    continue;
                }
                // Texture coordinate at the cell centre, blended from the corners' u,v with the
                // same weights.
                final float tu = la * u[a] + lb * u[b] + lc * u[c];
                final float tv = la * v[a] + lb * v[b] + lc * v[c];
                if (texels.solid(tu, tv)) {
                    cells[cell] = true;
                }
            }
        }
    }

    /** Whether the texture is solid at a fractional 0-1 coordinate. */
    interface Texels {

        boolean solid(float u, float v);
    }
}
