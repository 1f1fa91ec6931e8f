/*
 * Runs a Runnable over and over on an executor with no pause: each call runs the task and then
 * submits itself again. The Future of the first submission and of the latest resubmission sit in
 * two atomic references that share the CANCELLED marker. Once dispose stores the marker in both,
 * any Future stored later is cancelled instead of kept, which ends the loop.
 */
package com.ralvivan;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Runs a task repeatedly without delay on an executor: after each run the task submits itself
 * again, until disposed (RxJava's package-private InstantPeriodicTask, used for a period of zero
 * or less).
 */
final class ExecutorPeriodicTask implements Callable<Void>, Disposable {

    /**
     * A marker Future that is never run; it means disposed in both first and rest.
     */
    static final FutureTask<Void> CANCELLED = new FutureTask<Void>(Functions.EMPTY_RUNNABLE, null);

    final Runnable task;

    final ExecutorService executor;

    /** The Future of the first submission. */
    final AtomicReference<Future<?>> first = new AtomicReference<Future<?>>();

    /** The Future of the latest resubmission. */
    final AtomicReference<Future<?>> rest = new AtomicReference<Future<?>>();

    /**
     * The thread running the task right now, or null between runs; it keeps a dispose or resubmit
     * on that thread from interrupting itself.
     */
    Thread runner;

    ExecutorPeriodicTask(Runnable task, ExecutorService executor) {
        this.task = task;
        this.executor = executor;
    }

    @Override
    public Void call() throws Exception {
        // Set before the task runs so a dispose called from inside the task cancels without
        // interrupting its own thread.
        runner = Thread.currentThread();
        try {
            task.run();
            // Resubmission happens only after the task returns normally; if dispose already
            // happened, setFuture cancels the new Future at once.
            setFuture(rest, executor.submit(this));
            // Cleared only after the resubmit, so cancels made during it still see the running
            // thread.
            runner = null;
        } catch (Throwable ex) {
            // A failing task is not resubmitted.
            runner = null;
            RxJavaPlugins.onError(ex);
        }
        return null;
    }

    /**
     * Stores the Future of the first submission; cancels it at once if already disposed.
     */
    void setFuture(Future<?> f) {
        setFuture(first, f);
    }

    private void setFuture(AtomicReference<Future<?>> field, Future<?> f) {
        for (;;) {
            Future<?> current = field.get();
            if (current == CANCELLED) {
                // Interrupt only when cancelling from a thread other than the runner; the runner
                // must not interrupt itself.
                f.cancel(runner != Thread.currentThread());
                return;
            }
            if (field.compareAndSet(current, f)) {
                return;
            }
        }
    }

    @Override
    public void dispose() {
        // getAndSet marks the reference disposed and takes the previous Future in one step, so a
        // racing setFuture either lands before and is cancelled here or sees CANCELLED and cancels
        // itself.
        Future<?> current = first.getAndSet(CANCELLED);
        if (current != null && current != CANCELLED) {
            current.cancel(runner != Thread.currentThread());
        }
        current = rest.getAndSet(CANCELLED);
        if (current != null && current != CANCELLED) {
            current.cancel(runner != Thread.currentThread());
        }
    }

    @Override
    public boolean isDisposed() {
        // Only first is checked; dispose sets it before rest, so it is enough.
        return first.get() == CANCELLED;
    }
}
