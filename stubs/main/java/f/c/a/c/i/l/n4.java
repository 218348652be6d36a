// Stand-in for ML Kit vision-common telemetry (event names), under the obfuscated name the app calls.
package f.c.a.c.i.l;

public enum n4 {
    INPUT_IMAGE_CONSTRUCTION
}
