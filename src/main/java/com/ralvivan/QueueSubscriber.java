/*
 * Subscriber that turns every Reactive Streams signal into a NotificationLite value offered to a
 * shared queue, so a consumer can replay them in order. It is also its own Subscription: the
 * upstream sits in the inherited atomic reference, request forwards to it, and cancel swaps in the
 * cancelled marker and enqueues cancelToken.
 */
package com.ralvivan;

import java.util.Queue;
import java.util.concurrent.atomic.AtomicReference;
import org.reactivestreams.Subscription;
import io.reactivex.internal.util.NotificationLite;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

public final class QueueSubscriber<T> extends AtomicReference<Subscription> implements SubscribeObserver<T>, Subscription {
	private static final long serialId = -4875965440900746268L;
	final Queue<Object> queue;
	public final static Object cancelToken=new Object();
	public QueueSubscriber(Queue<Object> queue) {
		this.queue = queue;
	}

    @Override
    public void onSubscribe(Subscription s) {
        // setOnce accepts only the first subscription; the queue receives this object rather than
        // the upstream, so a consumer's cancel passes through here.
        if (SubscriptionHelper.setOnce(this, s)) {
          queue.offer(NotificationLite.subscription(this));
        }
      }

      @Override
      public void onNext(T t) {
        queue.offer(NotificationLite.next(t));
      }


      @Override
      public void cancel() {
          // Only the call that actually cancels offers cancelToken, so repeated cancels enqueue it
          // once.
          if (SubscriptionHelper.cancel(this)) {
            queue.offer(cancelToken);
          }
      }

      public boolean isCancelled(){
          return get() == SubscriptionHelper.CANCELLED;
      }

      @Override
      public void onError(Throwable t) {
        queue.offer(NotificationLite.error(t));
      }

      @Override
      public void onComplete() {
        queue.offer(NotificationLite.complete());
      }

      /**
       * Forwards straight to whatever Subscription the reference currently holds.
       */
      @Override
      public void request(long n) {
        get().request(n);
      }

}
