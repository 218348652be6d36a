// Stand-in for ML Kit vision-common telemetry (event data builder), under the obfuscated name the app calls.
package f.c.a.c.i.l;

public class o4 {
    public j4 c;
}
