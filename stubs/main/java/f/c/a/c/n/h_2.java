// Stand-in for the Play services Tasks API: com.google.android.gms.tasks.Task, under the
// obfuscated name the app calls (f.c.a.c.n.h_2). A task completes once, with a result or an
// exception; listeners run on the given executor (the main thread by default), also when added
// after completion.
package f.c.a.c.n;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.tasks.FailureListener;

public class h_2<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    /** TaskCompletionSource.setResult: completes the task successfully. */
    public void setResult(TResult value) {
        finish(value, null);
    }

    /** TaskCompletionSource.setException: completes the task with a failure. */
    public void setException(Exception e) {
        finish(null, e);
    }

    private void finish(TResult value, Exception e) {
        List<Runnable> run;
        synchronized (this) {
            if (complete)
                throw new IllegalStateException("Task is already complete");
            complete = true;
            result = value;
            exception = e;
            run = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : run)
            r.run();
    }

    private void whenComplete(final Executor executor, final Runnable action) {
        Runnable dispatch = new Runnable() {
            @Override
            public void run() {
                executor.execute(action);
            }
        };
        synchronized (this) {
            if (!complete) {
                pending.add(dispatch);
                return;
            }
        }
        dispatch.run();
    }

    /** isComplete */
    public synchronized boolean n() {
        return complete;
    }

    /** isSuccessful */
    public synchronized boolean o() {
        return complete && exception == null;
    }

    /** getException */
    public synchronized Exception j() {
        return exception;
    }

    /** getResult */
    public synchronized TResult k() {
        if (!complete)
            throw new IllegalStateException("Task is not yet complete");
        // A failure is thrown wrapped in a plain RuntimeException, where the Play services Task
        // uses RuntimeExecutionException.
        if (exception != null)
            throw new RuntimeException(exception);
        return result;
    }

    /** getResult(Class): throws the failure when it is of that type. */
    public synchronized <X extends Throwable> TResult l(Class<X> exceptionType) throws X {
        if (exception != null && exceptionType.isInstance(exception))
            throw exceptionType.cast(exception);
        return k();
    }

    /** addOnCompleteListener(Executor, OnCompleteListener) */
    public h_2<TResult> c(Executor executor, final d_2<TResult> listener) {
        whenComplete(executor, new Runnable() {
            @Override
            public void run() {
                listener.a(h_2.this);
            }
        });
        return this;
    }

    public h_2<TResult> addOnCompleteListener(d_2<TResult> listener) {
        return c(j_2.a, listener);
    }

    /**
     * The activity is ignored, so the listener still runs after the activity stops; the Play
     * services Task removes an activity-scoped listener at onStop.
     */
    public h_2<TResult> addOnCompleteListener(Activity activity, d_2<TResult> listener) {
        return c(j_2.a, listener);
    }

    /** addOnSuccessListener */
    public h_2<TResult> f(final f_2<? super TResult> listener) {
        whenComplete(j_2.a, new Runnable() {
            @Override
            public void run() {
                if (o())
                    listener.b(result);
            }
        });
        return this;
    }

    /** addOnFailureListener */
    public h_2<TResult> d(final FailureListener listener) {
        whenComplete(j_2.a, new Runnable() {
            @Override
            public void run() {
                if (!o())
                    listener.onFailure(exception);
            }
        });
        return this;
    }

    /** continueWith(Executor, Continuation) */
    public <R> h_2<R> h(Executor executor, final a_2<TResult, R> continuation) {
        final h_2<R> next = new h_2<>();
        whenComplete(executor, new Runnable() {
            @Override
            public void run() {
                try {
                    next.setResult(continuation.a(h_2.this));
                } catch (Exception e) {
                    // An exception that k() wrapped inside the continuation fails next as it is;
                    // the Play services Task fails it with the wrapped cause instead.
                    next.setException(e);
                }
            }
        });
        return next;
    }
}
