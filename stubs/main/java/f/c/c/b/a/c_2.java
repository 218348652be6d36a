// Stand-in for ML Kit's BarcodeScannerOptions (com.google.mlkit:barcode-scanning), under the obfuscated name the app calls.
package f.c.c.b.a;

import java.util.concurrent.Executor;

public class c_2 {
    /** Executor for the detection, or null for ML Kit's own background executor. */
    public final Executor b;

    public c_2(int formats, Executor executor) {
        this.b = executor;
    }
}
