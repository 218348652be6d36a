// Stand-in for ML Kit vision-common telemetry (image sources), under the obfuscated name the app calls.
package f.c.a.c.i.l;

public enum i4 {
    BYTEARRAY
}
