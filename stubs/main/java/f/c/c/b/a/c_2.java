// Stand-in for ML Kit's BarcodeScannerOptions (com.google.mlkit:barcode-scanning), under the obfuscated name the app calls.
package f.c.c.b.a;

import java.util.concurrent.Executor;

public class c_2 {
    /** Barcode formats to look for, e.g. 256 = FORMAT_QR_CODE. */
    public final int a;
    /** Executor for the detection, or null for ML Kit's own background executor. */
    public final Executor b;

    public c_2(int formats, Executor executor) {
        this.a = formats;
        this.b = executor;
    }
}
