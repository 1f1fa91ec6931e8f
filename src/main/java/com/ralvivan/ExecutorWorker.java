/*
 * Runs a Scheduler.Worker on its own ScheduledExecutorService from SchedulerPoolFactory. One-shot
 * tasks go through schedule and then scheduleTracked, or through scheduleUntracked, which skips
 * the disposed check. Periodic tasks go through schedulePeriodically. Each path wraps the task
 * with the RxJavaPlugins schedule hook and stores the executor Future in the returned task so
 * disposing it cancels the Future. Rejected submissions are reported to RxJavaPlugins.onError. The
 * volatile disposed flag, set by dispose or shutdown, makes schedule return EmptyDisposable.
 */
package com.ralvivan;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import io.reactivex.Scheduler;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.schedulers.SchedulerPoolFactory;
import io.reactivex.internal.schedulers.ScheduledDirectTask;
import io.reactivex.internal.schedulers.ScheduledRunnable;
import io.reactivex.internal.schedulers.ScheduledDirectPeriodicTask;
import io.reactivex.annotations.Nullable;

public class ExecutorWorker extends Scheduler.Worker implements Disposable {
    /**
     * Volatile so a disposal on one thread is seen by schedule calls on others.
     */
    volatile boolean disposed;

    private final ScheduledExecutorService executor;

    public ExecutorWorker(ThreadFactory threadFactory) {
        executor = SchedulerPoolFactory.create(threadFactory);
    }

    @NonNull
    @Override
    public Disposable schedule(@NonNull Runnable run) {

        // A null unit is harmless here because a zero delay takes the submit branch, which never
        // reads unit.
        return schedule(run, 0, null);
    }

    public Disposable scheduleUntracked(Runnable run, long delayTime, TimeUnit unit) {

        ScheduledDirectTask sr;
        Runnable decoratedRun = RxJavaPlugins.onSchedule(run);
        sr = new ScheduledDirectTask(decoratedRun);

        try {
            Future<?> f;
            // Zero or negative delays run as soon as possible; unit is read only for positive
            // delays.
            if (delayTime <= 0) {
                f = executor.submit(sr);
            } else {
                f = executor.schedule(sr, delayTime, unit);
            }
            sr.setFuture(f);
        } catch (RejectedExecutionException ex) {

            RxJavaPlugins.onError(ex);
            // Rejection, for example after shutdown, returns EmptyDisposable instead of a
            // cancellable task.
            return EmptyDisposable.INSTANCE;
        }

        return sr;
    }

    @Override
    public void dispose() {
        if (!disposed) {
            disposed = true;
            executor.shutdownNow();
        }
    }

    @NonNull
    @Override
    public Disposable schedule(@NonNull final Runnable run, final long delayTime, @NonNull TimeUnit unit) {
        if (disposed) {
            return EmptyDisposable.INSTANCE;
        }
        return scheduleTracked(run, delayTime, unit, null);
    }


    @NonNull
    public ScheduledRunnable scheduleTracked(final Runnable run, long delayTime, @NonNull TimeUnit unit, @Nullable DisposableContainer tracker) {

        Runnable decoratedRun = RxJavaPlugins.onSchedule(run);

        ScheduledRunnable pr = new ScheduledRunnable(decoratedRun, tracker);

        if (tracker != null) {
            // A false from add means the container is already disposed; the task is returned
            // without being submitted.
            if (!tracker.add(pr)) {
                return pr;
            }
        }

        try {
            Future<?> f;
            if (delayTime <= 0) {
                // The cast selects the submit(Callable) overload.
                f = executor.submit((Callable<Object>) pr);
            } else {
                f = executor.schedule((Callable<Object>) pr, delayTime, unit);
            }

            pr.setFuture(f);
        } catch (RejectedExecutionException ex) {

            // Removed so the tracker does not keep a task that will never run; pr is still
            // returned to the caller.
            if (tracker != null) {
                tracker.remove(pr);
            }

            RxJavaPlugins.onError(ex);
        }

        return pr;
    }

    public Disposable schedulePeriodically(Runnable run, long initialDelay, long period, TimeUnit unit) {
        Runnable decoratedRun = RxJavaPlugins.onSchedule(run);
        // Non-positive periods go to ExecutorPeriodicTask, which receives the executor itself
        // instead of using scheduleAtFixedRate.
        if (period <= 0L) {
            ExecutorPeriodicTask executorTask = new ExecutorPeriodicTask(decoratedRun, executor);
            try {
                Future<?> f;
                if (initialDelay <= 0) {
                    f = executor.submit(executorTask);
                } else {
                    f = executor.schedule(executorTask, initialDelay, unit);
                }
                executorTask.setFuture(f);
                return executorTask;
            } catch (RejectedExecutionException ex) {

                RxJavaPlugins.onError(ex);
                return EmptyDisposable.INSTANCE;
            }
        }

        ScheduledDirectPeriodicTask periodic = new ScheduledDirectPeriodicTask(decoratedRun);

        try {
            // Fixed rate: with initialDelay 0 and period 100 ms, runs start at 0, 100 and 200 ms.
            Future<?> f = executor.scheduleAtFixedRate(periodic, initialDelay, period, unit);
            periodic.setFuture(f);
        } catch (RejectedExecutionException ex) {

            RxJavaPlugins.onError(ex);
            return EmptyDisposable.INSTANCE;
        }

        return periodic;
    }

    /**
     * Unlike dispose, which uses shutdownNow to interrupt running tasks and drop queued ones, this
     * lets already submitted tasks finish.
     */
    public void shutdown() {
        if (!disposed) {
            disposed = true;
            executor.shutdown();
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
