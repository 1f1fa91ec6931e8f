/*
 * Turns a stateful generator function into an Observable that emits synchronously on the
 * subscribing thread. Each subscription asks stateSupplier for a fresh state, wraps it in a
 * GenerateEmitter, gives that emitter to the observer as its Disposable and then runs its loop.
 * Every turn calls generator with the current state and the emitter as callback, and the returned
 * state feeds the next turn. When the loop stops because of dispose, a non-fatal generator
 * exception or a terminal callback, run hands the last state to disposer.
 */
package com.ralvivan;

import java.util.concurrent.Callable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.BiFunction;

public final class GenerateObservable<T, S> extends Observable<T>
{
    final Callable<S>                       stateSupplier;
    final BiFunction<S, ResultCallback<T>, S> generator;
    final Consumer<? super S>               disposer;

    public GenerateObservable(Callable<S> stateSupplier,
                              BiFunction<S, ResultCallback<T>, S> generator, Consumer<? super S> disposer)
    {
        this.stateSupplier = stateSupplier;
        this.generator = generator;
        this.disposer = disposer;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer)
    {
        S state;

        try
        {
            // A supplier failure ends the subscription before any emitter exists, so neither
            // generator nor disposer is called for it.
            state = stateSupplier.call();
        }
        catch (Throwable ex)
        {
            Exceptions.throwIfFatal(ex);
            EmptyDisposable.errorSubscriber(ex, observer);
            return;
        }

        GenerateEmitter<T, S> gen = new GenerateEmitter<T, S>(observer,
                generator, disposer, state);
        // onSubscribe runs before the loop so the observer can dispose at once; run then sees
        // cancelled set and disposes the state without a single generator call.
        observer.onSubscribe(gen);
        gen.run();
    }

    static final class GenerateEmitter<T, S> implements ResultCallback<T>, Disposable
    {
        final Observer<? super T>                    observer;
        final BiFunction<S, ? super ResultCallback<T>, S> generator;
        final Consumer<? super S>                    disposer;

        /**
         * Every exit path of run sets this to null before passing the state to disposer.
         */
        S state;

        /**
         * Volatile because dispose may be called from another thread while run is looping.
         */
        volatile boolean cancelled;

        /**
         * Set once the callback delivered onError or onComplete; later values and completions are
         * dropped, later errors go to RxJavaPlugins, and run stops after the current turn.
         */
        boolean terminated;

        /**
         * Limits each generator turn to one onResult: run clears it before every call, and a
         * second onResult in the same turn becomes an IllegalStateException error.
         */
        boolean inNext;

        GenerateEmitter(Observer<? super T> observer, BiFunction<S, ? super ResultCallback<T>, S> generator, Consumer<? super S> disposer, S initialState)
        {
            this.observer = observer;
            this.generator = generator;
            this.disposer = disposer;
            this.state = initialState;
        }

        /**
         * Disposer failures never reach the observer; non-fatal ones go to RxJavaPlugins.onError.
         */
        private void disposeState(S state)
        {
            try
            {
                disposer.accept(state);
            }
            catch (Throwable ex)
            {
                Exceptions.throwIfFatal(ex);
                RxJavaPlugins.onError(ex);
            }
        }

        @Override
        public boolean isDisposed()
        {
            return cancelled;
        }

        public void run()
        {
            S s = state;
            if (cancelled)
            {
                state = null;
                disposeState(s);
                return;
            }
            BiFunction<S, ? super ResultCallback<T>, S> f = generator;
            for (; ; )
            {
                if (cancelled)
                {
                    state = null;
                    disposeState(s);
                    return;
                }
                inNext = false;
                try
                {
                    // s is only replaced on success, so if apply throws, disposer receives the
                    // state that was passed into the failing turn.
                    s = f.apply(s, this);
                }
                catch (Throwable ex)
                {
                    Exceptions.throwIfFatal(ex);
                    state = null;
                    cancelled = true;
                    onError(ex);
                    disposeState(s);
                    return;
                }
                if (terminated)
                {
                    // Flipping cancelled here makes isDisposed report true after normal
                    // termination as well.
                    cancelled = true;
                    state = null;
                    disposeState(s);
                    return;
                }
            }
        }

        @Override
        public void dispose()
        {
            cancelled = true;
        }

        @Override
        public void onResult(T t)
        {
            if (!terminated)
            {
                if (inNext)
                {
                    onError(new IllegalStateException("onNext already called in this generate turn"));
                }
                else
                {
                    // A null value becomes an NPE error, which terminates the sequence, so run
                    // stops after this turn.
                    if (t == null)
                    {
                        onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
                    }
                    else
                    {
                        inNext = true;
                        observer.onNext(t);
                    }
                }
            }
        }

        @Override
        public void onError(Throwable ex)
        {
            // Errors after termination bypass the observer and go to RxJavaPlugins.onError.
            if (terminated)
            {
                RxJavaPlugins.onError(ex);
            }
            else
            {
                if (ex == null)
                {
                    ex = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
                }
                terminated = true;
                observer.onError(ex);
            }
        }

        @Override
        public void onComplete()
        {
            if (!terminated)
            {
                terminated = true;
                observer.onComplete();
            }
        }
    }
}
