// Stand-in for Play Core's Task, under its R8 name (q3.e_2): a completed task; a = addOnCompleteListener
// (the listener runs on the main thread), g = isSuccessful, e = getResult.
package q3;

import android.os.Handler;
import android.os.Looper;

public class e_2<T> {
    private final T result;
    private final Exception exception;

    public e_2(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public e_2<T> a(a_2<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(this));
        return this;
    }

    public boolean g() {
        return exception == null;
    }

    public T e() {
        // Throws IllegalStateException on failure, where Play Core's getResult throws
        // RuntimeExecutionException.
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }
}
