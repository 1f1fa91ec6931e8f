/*
 * Reduces all rails of a ParallelFlowable into one value. Each rail gets a ReduceInnerSubscriber
 * that requests everything and folds its values locally. On completion it hands its result to
 * ReduceMainSubscriber.drainReduced, which pairs results from different rails through a shared
 * ReduceSlot, reduces each full pair and feeds the result back in. The remaining counter tracks
 * unfinished rails; the last to finish completes downstream with the value left in the slot, or
 * with no value when every rail was empty. The first error cancels every rail and goes downstream.
 */
package com.ralvivan;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.Flowable;
import io.reactivex.parallel.ParallelFlowable;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import io.reactivex.internal.subscriptions.DeferredScalarSubscription;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.functions.BiFunction;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

/**
 * Reduces the upstream sequence via a function into a single value or no value
 * if the upstream is empty, signalling the result at most once.
 *
 * @param <T> the value type
 */
public final class ReduceOperator<T> extends Flowable<T> {
    
    final ParallelFlowable<? extends T> source;
    
    final BiFunction<T, T, T> reducer;
    
    public ReduceOperator(ParallelFlowable<? extends T> source, BiFunction<T, T, T> reducer) {
        this.source = source;
        this.reducer = reducer;
    }
    
    @Override
    protected void subscribeActual(Subscriber<? super T> observer) {
        ReduceMainSubscriber<T> parent = new ReduceMainSubscriber<T>(observer,
                                                                     source.parallelism(),
                                                                     reducer);
        // onSubscribe comes before any rail is subscribed so downstream can request or cancel
        // before a rail finishes.
        observer.onSubscribe(parent);
        source.subscribe(parent.inners);
    }
    
    /**
     * Holds the upstream value and makes sure the reducing happens sequentially.
     *
     * @param <T> the value type
     */
    static final class ReduceSlot<T> extends AtomicInteger
    {
        
        private static final long serialVersionUID = 473971317683868662L;
        
        /**
         * Written by whoever reserved index 0 or 1, and read by the caller whose arrival completed
         * the pair.
         */
        T first;
        
        T second;
        
        /**
         * Counts finished writes, apart from the reservation count kept in the inherited int, so a
         * pair is handed out only after both values are stored.
         */
        final AtomicInteger arrivals = new AtomicInteger();
        
        boolean arriveAndCheckBoth()
        {
            // True only for the second write, so exactly one caller receives the pair to reduce.
            return arrivals.incrementAndGet() == 2;
        }
        
        int reserveIndex()
        {
            // Claims index 0 or 1 by compare-and-set on the inherited int; -1 means both are taken
            // and the caller must move to a new slot.
            for (; ; )
            {
                int index = get();
                if (index >= 2)
                {
                    return -1;
                }
                if (compareAndSet(index, index + 1))
                {
                    return index;
                }
            }
        }
    }
    
    /**
     * Wraps a source inner Subscriber and keeps track of items being emitted.
     *
     * @param <T> the value type
     */
    static final class ReduceInnerSubscriber<T> extends AtomicReference<Subscription> implements
                                                                                           SubscribeObserver<T> {
        
        private static final long serialVersionUID = -7954444275102466525L;
        
        final ReduceMainSubscriber<T> parent;
        
        final BiFunction<T, T, T> reducer;
        
        boolean done;
        
        T value;

        ReduceInnerSubscriber(ReduceMainSubscriber<T> parent, BiFunction<T, T, T> reducer) {
            this.parent = parent;
            this.reducer = reducer;
        }
        
        @Override
        public void onSubscribe(Subscription s) {
            // Requests Long.MAX_VALUE because each rail is consumed whole and only its single
            // folded value matters.
            SubscriptionHelper.setOnce(this, s, Long.MAX_VALUE);
        }
        
        @Override
        public void onNext(T t) {
            if (done)
            {
                return;
            }
            
            T v = value;
            
            // The first value is kept as is and later ones are folded in; with addition, 1, 2, 3
            // gives 1, then 3, then 6.
            if (v == null)
            {
                value = t;
            }
            else
            {
                try
                {
                    v = ObjectHelper.requireNonNull(reducer.apply(v, t),
                                                     "The reducer returned a null value");
                }
                catch (Throwable ex)
                {
                    Exceptions.throwIfFatal(ex);
                    get().cancel();
                    onError(ex);
                    return;
                }
                value = v;
            }
        }
        
        @Override
        public void onError(Throwable t) {
            if (done)
            {
                // After done, a further error cannot go downstream, so it goes to the global
                // handler.
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            parent.onInnerError(t);
        }
        
        @Override
        public void onComplete() {
            if (done)
            {
                return;
            }
            done = true;
            // The value is null when the rail emitted nothing; drainReduced then only counts the
            // rail as finished.
            parent.drainReduced(value);
        }
        
        void cancelSubscription() {
            SubscriptionHelper.cancel(this);
        }
    }
    
    /**
     * The main Subscriber that respects the backpressure, manages the current
     * index and relays results to the child subscriber.
     *
     * @param <T> the value type
     */
    static final class ReduceMainSubscriber<T> extends DeferredScalarSubscription<T> {
        
        private static final long serialVersionUID = -5370107872170712765L;
        
        /**
         * The slot being filled, or null when none has been started.
         */
        final AtomicReference<ReduceSlot<T>> slots = new AtomicReference<ReduceSlot<T>>();
        
        /**
         * Rails not yet finished; set to the parallelism before any rail is subscribed.
         */
        final AtomicInteger remaining = new AtomicInteger();
        
        final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
        
        final ReduceInnerSubscriber<T>[] inners;
        
        final BiFunction<T, T, T> reducer;
        
        @SuppressWarnings("unchecked")
        ReduceMainSubscriber(Subscriber<? super T> downstream, int parallelism,
                             BiFunction<T, T, T> reducer) {
            super(downstream);
            ReduceInnerSubscriber<T>[] a = new ReduceInnerSubscriber[parallelism];
            for (int i = 0; i < parallelism; i++)
            {
                a[i] = new ReduceInnerSubscriber<T>(this, reducer);
            }
            this.inners = a;
            this.reducer = reducer;
            remaining.lazySet(parallelism);
        }
        
        void onInnerError(Throwable ex) {
            // The first error cancels every rail and goes downstream; a different later error goes
            // to RxJavaPlugins, and the same instance again is ignored.
            if (error.compareAndSet(null, ex))
            {
                cancel();
                downstream.onError(ex);
            }
            else if (ex != error.get())
            {
                RxJavaPlugins.onError(ex);
            }
        }
        
        @Override
        public void cancel() {
            for (ReduceInnerSubscriber<T> inner : inners)
            {
                inner.cancelSubscription();
            }
        }
        
        /**
         * Puts v into the current slot, creating one if needed; returns the slot when v completed
         * its pair, or null when v now waits for a partner.
         */
        ReduceSlot<T> offerValue(T v) {
            for (; ; )
            {
                ReduceSlot<T> curr = slots.get();
                
                if (curr == null)
                {
                    curr = new ReduceSlot<T>();
                    if (!slots.compareAndSet(null, curr))
                    {
                        continue;
                    }
                }
                
                int index = curr.reserveIndex();
                if (index < 0)
                {
                    // The slot is full, so it is detached if still current and the offer retries
                    // with a fresh slot.
                    slots.compareAndSet(curr, null);
                    
                    continue;
                }
                
                if (index == 0)
                {
                    curr.first = v;
                }
                else
                {
                    curr.second = v;
                }
                
                if (curr.arriveAndCheckBoth())
                {
                    // A full slot is detached so the next offer starts a new one.
                    slots.compareAndSet(curr, null);
                    
                    return curr;
                }
                return null;
            }
        }
        
        /**
         * Reduces pairs until the offered value has to wait. Example with rails holding a, b and
         * c: a waits in a slot; b completes the pair, and reduce(a, b) waits alone in a new slot;
         * c pairs with it, and reduce(ab, c) waits for the final step.
         */
        void drainReduced(T localValue) {
            if (localValue != null)
            {
                for (; ; )
                {
                    ReduceSlot<T> slot = offerValue(localValue);
                    
                    if (slot != null)
                    {
                        T a = slot.first;
                        T b = slot.second;
                        
                        try
                        {
                            localValue = ObjectHelper.requireNonNull(reducer.apply(a, b),
                                                                      "The reducer returned a null value");
                        }
                        catch (Throwable ex)
                        {
                            Exceptions.throwIfFatal(ex);
                            onInnerError(ex);
                            return;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
            }
            
            // Each rail decrements only after its offers are done, so at 0 every value has been
            // folded into what the slot holds.
            if (remaining.decrementAndGet() == 0)
            {
                ReduceSlot<T> slot = slots.get();
                slots.lazySet(null);
                
                if (slot != null)
                {
                    // The leftover slot's first field is the single unpaired value; complete
                    // delivers it once downstream has requested.
                    complete(slot.first);
                }
                else
                {
                    // No slot left means every rail was empty, so completion carries no value.
                    downstream.onComplete();
                }
            }
        }
    }
}
