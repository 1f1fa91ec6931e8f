package com.ralvivan;

import android.widget.RatingBar;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.jakewharton.rxbinding2.InitialValueObservable;
import com.jakewharton.rxbinding2.internal.Preconditions;
import com.jakewharton.rxbinding2.widget.RatingBarChangeEvent;
import com.jakewharton.rxbinding2.widget.RxRatingBar;

import io.reactivex.functions.Consumer;

/** Static factory methods for creating {@linkplain Consumer action}. */
public final class RatingBarBindings {
  private RatingBarBindings() {
    // The constructor throws, so even a reflective instantiation fails.
    throw new AssertionError("No instances.");
  }

  /**
   * An action which sets the indicator state of {@code view}.
   * <p>
   * <em>Warning:</em> The created observer keeps a strong reference to {@code view}.
   */
  @NonNull
  @CheckResult
  public static Consumer<? super Boolean> indicatorAction(final @NonNull RatingBar view) {
    Preconditions.checkNotNull(view, "view == null");
    return new Consumer<Boolean>() {
      @Override public void accept(Boolean isIndicator) {
        // The Boolean is unboxed here, so a null value throws NullPointerException.
        view.setIsIndicator(isIndicator);
      }
    };
  }

  /**
   * An action which sets the rating of {@code view}.
   * <p>
   * <em>Warning:</em> The created observer keeps a strong reference to {@code view}.
   */
  @NonNull
  @CheckResult
  public static Consumer<? super Float> ratingAction(final @NonNull RatingBar view) {
    Preconditions.checkNotNull(view, "view == null");
    return new Consumer<Float>() {
      @Override
      public void accept(Float rating) {
        // The Float is unboxed here, so a null rating throws NullPointerException.
        view.setRating(rating);
      }
    };
  }

  /**
   * Create an observable of rating change events for {@code view}.
   */
  @NonNull
  @CheckResult
  public static InitialValueObservable<RatingBarChangeEvent> ratingChangeEvents(@NonNull RatingBar view) {
    Preconditions.checkNotNull(view, "view == null");
    // The view is checked when the observable is created, not when it is subscribed.
    return RxRatingBar.ratingChangeEvents(view);
  }

  /**
   * Create an observable of rating changes for {@code view}.
   */
  @NonNull
  @CheckResult
  public static InitialValueObservable<Float> ratingChanges(@NonNull RatingBar view) {
    Preconditions.checkNotNull(view, "view == null");
    return RxRatingBar.ratingChanges(view);
  }
}
