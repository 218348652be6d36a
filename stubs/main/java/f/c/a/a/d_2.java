// Stand-in for the datatransport event Priority, under the obfuscated name the app calls.
package f.c.a.a;

public enum d_2 {
    VERY_LOW
}
