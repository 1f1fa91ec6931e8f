/*
 * Emits Notification.INSTANCE for each toolbar navigation click. Subscribing on the main thread
 * installs a ToolbarNavigationListener as the toolbar's navigation click listener, and disposing
 * it removes that listener again.
 */
package com.ralvivan;

import android.view.View;
import android.widget.Toolbar;

import androidx.annotation.RequiresApi;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;
import com.jakewharton.rxbinding2.internal.Notification;
import com.jakewharton.rxbinding2.internal.Preconditions;

@RequiresApi(21) final class ToolbarNavigationClickObservable extends Observable<Object> {
  private final Toolbar toolbar;

  ToolbarNavigationClickObservable(Toolbar toolbar) {
    this.toolbar = toolbar;
  }

  @Override protected void subscribeActual(Observer<? super Object> observer) {
    // When checkMainThread returns false, the subscription ends here without a listener being
    // installed.
    if (!Preconditions.checkMainThread(observer)) {
      return;
    }
    ToolbarNavigationListener listener = new ToolbarNavigationListener(toolbar, observer);
    // onSubscribe comes before installing the listener, so the observer holds the Disposable
    // before any click can arrive.
    observer.onSubscribe(listener);
    toolbar.setNavigationOnClickListener(listener);
  }

  static final class ToolbarNavigationListener extends MainThreadDisposable
      implements View.OnClickListener {
    private final Toolbar toolbar;
    private final Observer<? super Object> observer;

    ToolbarNavigationListener(Toolbar toolbar, Observer<? super Object> observer) {
      this.toolbar = toolbar;
      this.observer = observer;
    }

    /**
     * The toolbar holds a single navigation listener, so clearing it here also removes any
     * listener set after this one.
     */
    @Override protected void onDispose() {
      toolbar.setNavigationOnClickListener(null);
    }

    @Override public void onClick(View v) {
      if (!isDisposed()) {
        observer.onNext(Notification.INSTANCE);
      }
    }
  }
}
