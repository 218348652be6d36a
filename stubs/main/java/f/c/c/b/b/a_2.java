// Stand-in for ML Kit's InputImage built from a byte buffer (InputImage.fromByteBuffer), under the obfuscated name the app calls.
package f.c.c.b.b;

import java.nio.ByteBuffer;

public class a_2 {
    public final ByteBuffer buffer;
    public final int width;
    public final int height;
    public final int rotation;
    /** android.graphics.ImageFormat, e.g. 17 = NV21. */
    public final int format;

    public a_2(ByteBuffer buffer, int width, int height, int rotation, int format) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.format = format;
    }
}
