/*
 * Emits a marker item each time the view is about to draw. The listener is registered on the
 * view's ViewTreeObserver per subscription, and after each emission the supplied Callable decides
 * whether that drawing pass goes ahead. Disposal removes the listener.
 */
package com.ralvivan;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.Callable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;
import com.jakewharton.rxbinding2.internal.Notification;
import com.jakewharton.rxbinding2.internal.Preconditions;

final class ViewPreDrawObservable extends Observable<Object> {
  private final View view;
  private final Callable<Boolean> proceedDrawingPass;

  ViewPreDrawObservable(View view, Callable<Boolean> proceedDrawingPass) {
    this.view = view;
    this.proceedDrawingPass = proceedDrawingPass;
  }

  @Override protected void subscribeActual(Observer<? super Object> observer) {
    if (!Preconditions.checkMainThread(observer)) {
      return;
    }

    PreDrawObserver listener =
        new PreDrawObserver(view, proceedDrawingPass, observer);
    // The observer receives its Disposable before the listener is registered, so it can dispose
    // before the first pre-draw callback.
    observer.onSubscribe(listener);
    view.getViewTreeObserver().addOnPreDrawListener(listener);
  }

  static final class PreDrawObserver extends MainThreadDisposable
      implements ViewTreeObserver.OnPreDrawListener {
    private final View view;
    private final Callable<Boolean> proceedDrawingPass;
    private final Observer<? super Object> observer;

    PreDrawObserver(View view, Callable<Boolean> proceedDrawingPass,
        Observer<? super Object> observer) {
      this.view = view;
      this.proceedDrawingPass = proceedDrawingPass;
      this.observer = observer;
    }

    @Override protected void onDispose() {
      // Fetches the ViewTreeObserver again at disposal rather than keeping the one it registered
      // with.
      view.getViewTreeObserver().removeOnPreDrawListener(this);
    }

    @Override public boolean onPreDraw() {
      if (!isDisposed()) {
        observer.onNext(Notification.INSTANCE);
        try {
          // Returning the Callable's answer lets the subscriber cancel the current drawing pass by
          // returning false.
          return proceedDrawingPass.call();
        } catch (Exception e) {
          // A failing Callable ends the stream and unregisters the listener; the pass then
          // proceeds because the method falls through to return true.
          observer.onError(e);
          dispose();
        }
      }
      // After disposal, drawing is never blocked.
      return true;
    }
  }
}
