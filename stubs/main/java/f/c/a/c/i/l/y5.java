// Stand-in for ML Kit vision-common telemetry (a logger's options), under the obfuscated name the app calls.
package f.c.a.c.i.l;

public class y5 {
    /** The library whose logger these options select. */
    public final String a;

    public y5(String library, Boolean enableClearcut, boolean enableFirelog, f.c.a.a.d_2 priority, Integer eventType) {
        this.a = library;
    }
}
