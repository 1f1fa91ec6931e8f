/*
 * Emits the integers from start up to, but not including, start plus count, synchronously on the
 * subscribing thread, and then completes. RangeDisposable uses its atomic int as the stop flag, 0
 * while running and 1 once disposed or finished. It either pushes values itself in run or, after
 * synchronous fusion is granted, lets the consumer pull them through poll.
 */
package com.ralvivan;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.internal.observers.BasicIntQueueDisposable;
import io.reactivex.annotations.Nullable;

/**
 * An Observable that emits a range of integer numbers one after another.
 */
public final class RangeObservable extends Observable<Integer>
{
    private final int  start;

    private final long end;

    public RangeObservable(int start, int count)
    {
        this.start = start;
        // Computed as a long so start plus count cannot overflow int; start=5 and count=3 give
        // end=8 and emit 5, 6, 7, while count=0 emits nothing and completes.
        this.end = (long) start + count;
    }

    @Override
    protected void subscribeActual(Observer<? super Integer> observer)
    {
        RangeDisposable disposable = new RangeDisposable(observer, start, end);
        observer.onSubscribe(disposable);
        disposable.run();
    }

    static final class RangeDisposable extends BasicIntQueueDisposable<Integer>
    {

        private static final long           serialVersionUID = 396518478098735504L;
        final        Observer<? super Integer> observer;
        final        long                   end;
        long  index;
        boolean fused;

        RangeDisposable(Observer<? super Integer> observer, long start, long end)
        {
            this.observer = observer;
            this.index = start;
            this.end = end;
        }

        @Override
        public boolean isDisposed()
        {
            return get() != 0;
        }

        @Override
        public void clear()
        {
            index = end;
            lazySet(1);
        }

        @Override
        public void dispose()
        {
            set(1);
        }

        @Override
        public boolean isEmpty()
        {
            return index == end;
        }

        void run()
        {
            // In fused mode the consumer drains through poll, so pushing here as well would
            // deliver each value twice.
            if (fused)
            {
                return;
            }

            Observer<? super Integer> a = observer;
            long e = end;

            // The flag is read before each onNext, so a dispose from inside onNext stops the loop
            // before the next value.
            for (long i = index; i != e && get() == 0; i++)
            {
                a.onNext((int) i);
            }
            // Completion is skipped if the range was disposed; otherwise the flag is set first, so
            // isDisposed is already true during onComplete.
            if (get() == 0)
            {
                lazySet(1);
                a.onComplete();
            }
        }

        @Override
        public int requestFusion(int mode)
        {
            // only synchronous fusion (mode bit 1) is supported
            if ((mode & 1) != 0)
            {
                fused = true;
                return 1;
            }
            return 0;
        }

        @Nullable
        @Override
        public Integer poll() throws Exception
        {
            long i = index;
            if (i != end)
            {
                index = i + 1;
                return (int) i;
            }
            // Returning null tells the fused consumer the range is exhausted, and setting the flag
            // makes isDisposed true.
            lazySet(1);
            return null;
        }
    }
}
