// Stand-in for ML Kit vision-common telemetry (image formats), under the obfuscated name the app calls.
package f.c.a.c.i.l;

public enum e4 {
    NV21
}
