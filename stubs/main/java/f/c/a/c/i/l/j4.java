// Stand-in for ML Kit vision-common telemetry (image info), under the obfuscated name the app calls.
package f.c.a.c.i.l;

public class j4 {
    public j4(h4 info) {
    }
}
