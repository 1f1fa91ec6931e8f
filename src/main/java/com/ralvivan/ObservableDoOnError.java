/*
 * Passes subscriptions, items and errors from the source to the downstream observer. On an error
 * it first calls onErrorConsumer. If the consumer throws a non-fatal error, downstream receives a
 * CompositeException of the original error and the consumer's error.
 */
package com.ralvivan;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.functions.Consumer;

/**
 * Calls a consumer if the source Observable fails.
 *
 * @param <T>
 *          the value type
 */
public final class ObservableDoOnError<T> extends Source<T> {
	final Subscribable<T> source;
	final Consumer<? super Throwable> onErrorConsumer;

	public ObservableDoOnError(Subscribable<T> source, Consumer<? super Throwable> onErrorConsumer) {
		this.source = source;
		this.onErrorConsumer = onErrorConsumer;
	}

	@Override
	protected void subscribeActual(Observer2<? super T> t) {
		source.subscribe(new OnErrorObserver(t));
	}

	final class OnErrorObserver implements Observer2<T> {
		private final Observer2<? super T> downstream;

		OnErrorObserver(Observer2<? super T> downstream) {
			this.downstream = downstream;
		}

		public void onSubscribe(Disposable d) {
			downstream.onSubscribe(d);
		}

		public void onNext(T value) {
			downstream.onNext(value);
		}

		public void onError(Throwable e) {
			try {
				onErrorConsumer.accept(e);
			} catch (Throwable ex) {
				// A fatal error from the consumer is rethrown here, and downstream then gets no
				// onError.
				Exceptions.throwIfFatal(ex);
				e = new CompositeException(e, ex);
			}
			downstream.onError(e);
		}

	}

}
