// Stand-in for the Play services Tasks API: OnCompleteListener (obfuscated f.c.a.c.n.d_2).
package f.c.a.c.n;

public interface d_2<TResult> {
    void a(h_2<TResult> task);
}
