// Stand-in for ML Kit's barcode telemetry logger, under the obfuscated name the app calls. It sends nothing.
package f.c.a.c.i.k;

public class k9 {
}
