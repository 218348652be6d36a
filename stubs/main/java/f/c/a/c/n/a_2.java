// Stand-in for the Play services Tasks API: Continuation (obfuscated f.c.a.c.n.a_2).
package f.c.a.c.n;

public interface a_2<TResult, R> {
    R a(h_2<TResult> task) throws Exception;
}
