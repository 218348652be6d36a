/*
 * Stores a width-by-height grid of bytes as row-major arrays, indexed data[y][x]. The accessors
 * take x before y, and toString renders each cell as a fixed-width text map.
 */
package app.grid;

final public class ByteGrid {

    public final byte[][] data;
    public final int width;
    public final int height;

    public ByteGrid(int width, int height) {
        this.data = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public byte get(int x, int y) {
        return data[y][x];
    }

    public void set(int x, int y, int value) {
        // The cast keeps only the low 8 bits, so values outside -128..127 wrap; for example, 200
        // is stored as -56.
        data[y][x] = (byte)value;
    }

    public void setFlag(int x, int y, boolean value) {
        data[y][x] = (byte)(value ? 1 : 0);
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder(width * 2 * height + 2);
        for (int y = 0; y < height; ++y)
        {
            byte[] row = data[y];
            for (int x = 0; x < width; ++x) {
                // Each cell prints as two characters: 1 and 0 get a leading space and any other
                // value prints as two spaces, so the columns stay aligned.
                switch (row[x]) {
                    case 1:
                        buf.append(" 1");
                        break;

                    case 0:
                        buf.append(" 0");
                        break;

                    default:
                        buf.append("  ");
                        break;

                }
            }
            buf.append('\n');
        }
        return buf.toString();
    }
}
