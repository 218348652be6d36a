// Stand-in for ML Kit vision-common telemetry (image info builder), under the obfuscated name the app calls.
package f.c.a.c.i.l;

public class h4 {
    public long a;
    public i4 b;
    public e4 c;
    public int d;
    public int e;
    public int f;
    public int g;
}
