// Stand-in for the Play services Tasks API: OnSuccessListener (obfuscated f.c.a.c.n.f_2).
package f.c.a.c.n;

public interface f_2<TResult> {
    void b(TResult result);
}
