// Stand-in for ML Kit's BarcodeScanner interface, under the obfuscated name the app calls.
package f.c.c.b.a;

import java.util.List;

public interface b {
    /** process(InputImage): a task that completes with the barcodes found in the image. */
    f.c.a.c.n.h_2<List<a_2>> B(f.c.c.b.b.a_2 image);
}
