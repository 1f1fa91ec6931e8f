/*
 * Runs every scheduled task synchronously on the calling thread before schedule returns, whether
 * it goes through the scheduler or its single shared worker. Only immediate execution is
 * supported; delayed and periodic requests throw UnsupportedOperationException. Both paths return
 * one static, already disposed Disposable, because the task has finished by the time the caller
 * receives it.
 */
package com.ralvivan;

import java.util.concurrent.TimeUnit;
import io.reactivex.Scheduler;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * Scheduler that executes the tasks immediately on the current thread.
 */
public final class ImmediateScheduler extends Scheduler {
    public static final Scheduler INSTANCE;

    static {
        INSTANCE = new ImmediateScheduler();
    }

    /**
     * One stateless worker is handed to every createWorker caller. It never reports disposed and
     * ignores dispose, so one caller cannot shut it down for the others.
     */
    final static Worker worker = new ImmediateWorker();

    final static Disposable disposable;

    static {
        // Disposed once here and never reset, so isDisposed on any returned handle is true and
        // calling dispose again changes nothing.
        disposable = Disposables.empty();
        disposable.dispose();
    }

    private ImmediateScheduler() {
    }

    @Override
    @NonNull
    public Disposable scheduleDirect(@NonNull Runnable run) {
        run.run();
        return disposable;
    }

    @Override
    @NonNull
    public Disposable scheduleDirect(@NonNull final Runnable run, final long delay, final TimeUnit unit) {
        throw new UnsupportedOperationException("This scheduler doesn't support delayed execution");
    }

    @Override
    @NonNull
    public Disposable schedulePeriodicallyDirect(@NonNull final Runnable run, final long delay, final long period, final TimeUnit unit) {
        throw new UnsupportedOperationException("This scheduler doesn't support periodic execution");
    }

    @Override
    @NonNull
    public Worker createWorker() {
        return worker;
    }

    static final class ImmediateWorker extends Scheduler.Worker {
        @Override
        @NonNull
        public Disposable schedule(@NonNull Runnable run) {
            run.run();
            return disposable;
        }

        @Override
        @NonNull
        public Disposable schedule(@NonNull final Runnable run, final long delay, @NonNull final TimeUnit unit) {
            throw new UnsupportedOperationException("This scheduler doesn't support delayed execution");
        }

        @Override
        @NonNull
        public Disposable schedulePeriodically(@NonNull final Runnable run, final long delay, final long period, final TimeUnit unit) {
            throw new UnsupportedOperationException("This scheduler doesn't support periodic execution");
        }

        @Override
        public boolean isDisposed() {
            return false;
        }

        @Override
        public void dispose() {
        }
    }
}
