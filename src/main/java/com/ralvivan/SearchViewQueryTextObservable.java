/*
 * Turns a SearchView's query text into a stream of SearchViewQueryTextEvent values.
 * InitialValueObservable supplies the current query as the first event through getInitialValue.
 * After that, the listener installed in subscribeListener emits one event per text change or
 * submit, and the submit flag is set only for submits. Disposing the listener removes it from the
 * view.
 */
package com.ralvivan;

import android.widget.SearchView;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;
import com.jakewharton.rxbinding2.widget.SearchViewQueryTextEvent;
import com.jakewharton.rxbinding2.internal.Preconditions;
import com.jakewharton.rxbinding2.InitialValueObservable;

final class SearchViewQueryTextObservable extends InitialValueObservable<SearchViewQueryTextEvent> {
  private final SearchView searchView;

  SearchViewQueryTextObservable(SearchView searchView) {
    this.searchView = searchView;
  }

  @Override
  protected void subscribeListener(Observer<? super SearchViewQueryTextEvent> observer) {
    // When called off the main thread, the check returns false and no listener is attached.
    if (!Preconditions.checkMainThread(observer)) {
      return;
    }
    SearchViewQueryTextListener listener = new SearchViewQueryTextListener(searchView, observer);
    // A SearchView holds a single query listener, so a later subscription replaces this one.
    searchView.setOnQueryTextListener(listener);
    observer.onSubscribe(listener);
  }

  @Override
  protected SearchViewQueryTextEvent getInitialValue() {
    // The initial event carries the current query and is always marked as not submitted.
    return SearchViewQueryTextEvent.create(searchView, searchView.getQuery(), false);
  }

  static final class SearchViewQueryTextListener extends MainThreadDisposable
      implements SearchView.OnQueryTextListener {
    private final SearchView searchView;
    private final Observer<? super SearchViewQueryTextEvent> observer;

    SearchViewQueryTextListener(SearchView view,
        Observer<? super SearchViewQueryTextEvent> observer) {
      this.searchView = view;
      this.observer = observer;
    }

    @Override
    protected void onDispose() {
      // Clearing the listener detaches this subscription from the view and ends further events.
      searchView.setOnQueryTextListener(null);
    }

    @Override public boolean onQueryTextChange(String s) {
      if (!isDisposed()) {
        observer.onNext(SearchViewQueryTextEvent.create(searchView, s, false));
        return true;
      }
      // Once disposed, returning false tells the view the change was not handled here, so its
      // default handling applies.
      return false;
    }

    @Override public boolean onQueryTextSubmit(String s) {
      if (!isDisposed()) {
        observer.onNext(SearchViewQueryTextEvent.create(searchView, s, true));
        return true;
      }
      return false;
    }
  }
}
