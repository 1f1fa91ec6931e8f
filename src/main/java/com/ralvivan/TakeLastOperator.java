/*
 * Keeps at most count items in the subscriber itself, which is an ArrayDeque, and replays them in
 * arrival order only once the source completes. Errors pass straight through, and disposing stops
 * both the source and any replay in progress.
 */
package com.ralvivan;

import java.util.ArrayDeque;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class  TakeLastOperator <T> extends FilterOperatorBase<T, T > {
    final int count;

    public TakeLastOperator(ObservableSource<T> source, int count) {
        super(source);
        this.count = count;
    }

    @Override
    public void subscribeActual(Observer<? super T> s) {
        source.subscribe(new TakeLastSubscriber<T>(s, count));
    }

    static final class TakeLastSubscriber<T> extends ArrayDeque<T> implements Observer<T>, Disposable {

        private static final long serialVersionUID = 7240042530241604978L;
        final Observer<? super T> downstream;
        final int count;

        Disposable upstream;

        volatile boolean done;

        TakeLastSubscriber(Observer<? super T> downstream, int count) {
            this.downstream = downstream;
            this.count = count;
        }

        @Override
        public void onSubscribe(Disposable s) {
            if (DisposableHelper.validate(this.upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {
            // When full, the oldest item goes first: with count 3 and items 1 to 5 the deque ends
            // holding 3, 4, 5.
            if (count == size()) {
                poll();
            }
            offer(t);
        }

        @Override
        public void dispose() {
            if (!done) {
                done = true;
                upstream.dispose();
            }
        }

        @Override
        public void onError(Throwable t) {
            downstream.onError(t);
        }

        @Override
        public boolean isDisposed() {
            return done;
        }

        @Override
        public void onComplete() {
            Observer<? super T> s = downstream;
            for (;;) {
                // done is volatile and checked before every item, so disposing from another thread
                // during the replay stops it.
                if (done) {
                    return;
                }
                T v = poll();
                // ArrayDeque holds no nulls, so poll returns null only when the deque is empty,
                // marking the end of the buffered items.
                if (v == null) {
                    if (!done) {
                        s.onComplete();
                    }
                    return;
                }
                s.onNext(v);
            }
        }
    }
}
