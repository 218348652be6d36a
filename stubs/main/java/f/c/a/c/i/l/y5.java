// Stand-in for ML Kit vision-common telemetry (a logger's options), under the obfuscated name the app calls.
package f.c.a.c.i.l;

public class y5 {
    public final String a;
    public final Boolean b;
    public final boolean c;
    public final f.c.a.a.d_2 d;
    public final Integer e;

    public y5(String library, Boolean enableClearcut, boolean enableFirelog, f.c.a.a.d_2 priority, Integer eventType) {
        this.a = library;
        this.b = enableClearcut;
        this.c = enableFirelog;
        this.d = priority;
        this.e = eventType;
    }
}
