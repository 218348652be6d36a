// Stand-in for ML Kit vision-common telemetry (a log event), under the obfuscated name the app calls.
package f.c.a.c.i.l;

public class g6 {
    public g6(o4 data) {
    }
}
