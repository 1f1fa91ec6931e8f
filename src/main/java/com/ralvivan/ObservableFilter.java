package com.ralvivan;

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

	/**
	 * Once done is set, later onNext and onComplete calls are ignored, and a late onError goes to
	 * RxJavaPlugins instead of downstream.
	 */
	static final class FilterSubscriber<T> implements Observer<T>, Disposable {
		final Observer<? super T> downstream;

		final Predicate<? super T> predicate;

		Disposable upstream;

		boolean done;

		FilterSubscriber(Observer<? super T> actual, Predicate<? super T> predicate) {
			this.downstream = actual;
			this.predicate = predicate;
		}

		@Override
		public void onSubscribe(Disposable s) {
			// Downstream only receives this subscriber after the upstream passes validation and is
			// stored.
			if (DisposableHelper.validate(this.upstream, s)) {
				this.upstream = s;

				downstream.onSubscribe(this);
			}
		}

		@Override
		public boolean isActive() {
			return upstream.isActive();
		}

		@Override
		public void close() {
			upstream.close();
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
				upstream.close();
				onError(e);
				return;
			}
			// the first rejected value ends the sequence
			if (!b) {
				done = true;
				upstream.close();
				downstream.onComplete();
				return;
			}
			downstream.onNext(t);
		}

		@Override
		public void onError(Throwable t) {
			if (done) {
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
