/*
 * Describes the twelve lines of a 5x5 bingo card: five rows, five columns and two diagonals, with
 * cells numbered row-major as row*5+column. The cell indices for each line are precomputed once.
 * The helpers classify line indices, test membership and count marked cells per line from a
 * boolean array indexed by cell.
 */
package fr.ralrovio.mod.common.bingo;

public final class BingoGrid {

    public static final int SIZE = 5;
    public static final int CELLS = SIZE * SIZE;
    public static final int LINES = SIZE * 2 + 2;
    public static final int DIAGONAL_DOWN = LINES - 2;
    public static final int DIAGONAL_UP = LINES - 1;

    /**
     * Built once at class load. cells returns a clone so callers cannot alter this table.
     */
    private static final int[][] LINE_CELLS = buildLineCells();

    private BingoGrid() {
    }

    public static int[] cells(int line) {
        return LINE_CELLS[line].clone();
    }

    public static boolean isRow(int line) {
        return line >= 0 && line < SIZE;
    }

    public static boolean isColumn(int line) {
        return line >= SIZE && line < SIZE * 2;
    }

    public static boolean isDiagonal(int line) {
        return line == DIAGONAL_DOWN || line == DIAGONAL_UP;
    }

    public static int displayNumber(int line) {
        if (isRow(line)) {
            return line + 1;
        }
        if (isColumn(line)) {
            return line - SIZE + 1;
        }
        return 0;
    }

    public static boolean contains(int line, int cell) {
        for (int value : LINE_CELLS[line]) {
            if (value == cell) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cells beyond the end of completed count as unmarked, so a shorter array is accepted. Entries
     * past cell 24 are never read.
     */
    public static int[] lineCounts(boolean[] completed) {
        int[] counts = new int[LINES];
        for (int line = 0; line < LINES; line++) {
            for (int cell : LINE_CELLS[line]) {
                if (cell < completed.length && completed[cell]) {
                    counts[line]++;
                }
            }
        }
        return counts;
    }

    /**
     * Recounts every line on each call. A line is complete once all five of its cells are marked.
     */
    public static boolean isComplete(int line, boolean[] completed) {
        return lineCounts(completed)[line] >= SIZE;
    }

    // Lines 0-4 are rows, 5-9 are columns, then the two diagonals
    private static int[][] buildLineCells() {
        int[][] lines = new int[LINES][SIZE];
        for (int index = 0; index < SIZE; index++) {
            for (int offset = 0; offset < SIZE; offset++) {
                // For example, index 1 and offset 2 put cell 7 in row 1 and cell 2*5+1=11 in
                // column 1.
                lines[index][offset] = index * SIZE + offset;
                lines[SIZE + index][offset] = offset * SIZE + index;
            }
            lines[DIAGONAL_DOWN][index] = index * SIZE + index;
            // The rising diagonal runs from cell 4 at index 0 down to cell 20 at index 4.
            lines[DIAGONAL_UP][index] = index * SIZE + (SIZE - 1 - index);
        }
        return lines;
    }
}
