/*
 * Builds a grid 3 cells wide and 2 high, checks that 257 stored at (1, 0) reads back as 1, and
 * compares toString with two newline-ended rows.
 */
package app.grid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteGridTest {
    @Test
    public void j112_byteGridKeepsLowBitsAndPrintsRows() {
        ByteGrid grid = new ByteGrid(3, 2);
        grid.set(0, 0, 1);
        grid.setFlag(2, 1, true);
        grid.set(1, 0, 257);
        grid.set(1, 1, 7);
        assertEquals(1, grid.get(1, 0));
        assertEquals(" 1 1 0\n 0   1\n", grid.toString());
    }
}
