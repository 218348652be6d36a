// Stand-in for the Facebook SDK's FacebookCallback, under the obfuscated name the app calls.
package f.b;

public interface j_2<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(Exception error);
}
