// Stand-in for the outside Wi-Fi connection helper library's connection result listener
// (obfuscated f.e.b.g.b): told once whether joining the network worked.
package f.e.b.g;

public interface b {
    /** The phone is on the requested network. */
    void a();

    /** Joining failed: 1 = the network could not be added or enabled, 2 = timeout. */
    void b(int errorCode);
}
