/*
 * Relays items while the predicate accepts them and ends the sequence at the first rejected item
 * by disposing upstream and completing downstream. Example: with x < 3 and a source 1, 2, 5, 1,
 * downstream gets 1, 2 and then onComplete. A predicate exception disposes upstream and reaches
 * downstream as onError.
 */
package com.ralvivan;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.functions.Predicate;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

public final class ObservableFilter<T> extends FilterOperatorBase<T, T> {
	final Predicate<? super T> predicate;

	public ObservableFilter(ObservableSource<T> source, Predicate<? super T> predicate) {
		super(source);
		this.predicate = predicate;
	}

	@Override
	public void subscribeActual(Observer<? super T> o) {
		source.subscribe(new FilterSubscriber<T>(o, predicate));
	}

	static final class FilterSubscriber<T> implements Observer<T>, Disposable {
		final Observer<? super T> downstream;

		final Predicate<? super T> predicate;

		Disposable upstream;

		/**
		 * Set on the first terminal signal; later items, completions and errors are then ignored
		 * or rerouted.
		 */
		boolean done;

		FilterSubscriber(Observer<? super T> actual, Predicate<? super T> predicate) {
			this.downstream = actual;
			this.predicate = predicate;
		}

		@Override
		public void onSubscribe(Disposable s) {
			// A second onSubscribe is rejected, and the new disposable is disposed.
			if (DisposableHelper.validate(this.upstream, s)) {
				this.upstream = s;

				// Passes itself so that a downstream dispose reaches upstream.
				downstream.onSubscribe(this);
			}
		}

		@Override
		public boolean isDisposed() {
			return upstream.isDisposed();
		}

		@Override
		public void dispose() {
			upstream.dispose();
		}

		@Override
		public void onNext(T t) {
			if (done) {
				return;
			}

			boolean b;

			try {
				b = predicate.test(t);
			} catch (Throwable e) {
				Exceptions.throwIfFatal(e);
				// Upstream is disposed before the error is sent, so it stops emitting; onError
				// then sets done.
				upstream.dispose();
				onError(e);
				return;
			}
			// the first rejected value ends the sequence
			if (!b) {
				done = true;
				upstream.dispose();
				downstream.onComplete();
				return;
			}
			downstream.onNext(t);
		}

		@Override
		public void onError(Throwable t) {
			if (done) {
				// An error after termination goes to the global RxJava handler instead of
				// downstream.
				RxJavaPlugins.onError(t);
				return;
			}

			done = true;

			downstream.onError(t);
		}

		@Override
		public void onComplete() {
			if (done) {
				return;
			}

			done = true;

			downstream.onComplete();
		}

	}
}
