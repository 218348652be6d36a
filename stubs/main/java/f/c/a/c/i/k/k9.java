// Stand-in for ML Kit's barcode telemetry logger, under the obfuscated name the app calls. It sends nothing.
package f.c.a.c.i.k;

public class k9 {
    public final String library;

    public k9(String library) {
        this.library = library;
    }
}
