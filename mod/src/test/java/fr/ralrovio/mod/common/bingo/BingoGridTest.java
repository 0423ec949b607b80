package fr.ralrovio.mod.common.bingo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The 5x5 bingo card's lines: rows, columns, both diagonals and completion. */
class BingoGridTest {
	@Test
	void linesAndCompletion() {
		assertArrayEquals(new int[] {5, 6, 7, 8, 9}, BingoGrid.cells(1));
		assertArrayEquals(new int[] {1, 6, 11, 16, 21}, BingoGrid.cells(6));
		assertArrayEquals(new int[] {0, 6, 12, 18, 24}, BingoGrid.cells(BingoGrid.DIAGONAL_DOWN));
		assertArrayEquals(new int[] {4, 8, 12, 16, 20}, BingoGrid.cells(BingoGrid.DIAGONAL_UP));
		assertEquals(2, BingoGrid.displayNumber(6));
		assertEquals(0, BingoGrid.displayNumber(BingoGrid.DIAGONAL_UP));

		boolean[] marked = new boolean[BingoGrid.CELLS];
		// The up diagonal plus cell 0 leaves row 0 with cells 0 and 4 marked, giving it a count of
		// 2, and the down diagonal with cells 0 and 12.
		for (int cell : new int[] {4, 8, 12, 16, 20, 0}) marked[cell] = true;
		assertTrue(BingoGrid.isComplete(BingoGrid.DIAGONAL_UP, marked));
		assertFalse(BingoGrid.isComplete(BingoGrid.DIAGONAL_DOWN, marked));
		int[] counts = BingoGrid.lineCounts(marked);
		assertEquals(2, counts[0]);
		assertEquals(2, counts[BingoGrid.DIAGONAL_DOWN]);
		// A short array counts the missing cells as unmarked.
		assertEquals(1, BingoGrid.lineCounts(new boolean[] {true})[5]);
	}
}
