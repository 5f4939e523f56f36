// Stand-in for Play Core's OnCompleteListener, under its R8 name (q3.a_2): a = onComplete.
package q3;

public interface a_2<T> {
    void a(e_2<T> task);
}
