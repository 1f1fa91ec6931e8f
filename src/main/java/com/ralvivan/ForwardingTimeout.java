/*
 * Wraps an okio Timeout and passes every query and setting straight to a replaceable delegate. The
 * timeout in effect can then be swapped later without replacing the object that holds this
 * wrapper.
 */
package com.ralvivan;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okio.Timeout;

/**
 * A timeout that forwards all method calls to another timeout. Subclasses can alter the behavior by
 * overriding any of the methods in this class.
 */
public class ForwardingTimeout extends Timeout {
  private Timeout delegate;

  public ForwardingTimeout(Timeout delegate) {
    if (delegate == null) throw new IllegalArgumentException("delegate == null");
    this.delegate = delegate;
  }

  /**
   * Keeps the constructor's null rule and returns this, so a swap can be chained.
   */
  public final ForwardingTimeout setDelegate(Timeout delegate) {
    if (delegate == null) throw new IllegalArgumentException("delegate == null");
    this.delegate = delegate;
    return this;
  }

  /**
   * Returns the delegate's own result, not this wrapper, so settings chained after this call act
   * on the delegate directly; the other setters below behave the same way.
   */
  @Override
  public Timeout timeout(long timeout, TimeUnit unit) {
    return delegate.timeout(timeout, unit);
  }

  @Override
  public long timeoutNanos() {
    return delegate.timeoutNanos();
  }

  @Override
  public boolean hasDeadline() {
    return delegate.hasDeadline();
  }

  @Override
  public long deadlineNanoTime() {
    return delegate.deadlineNanoTime();
  }

  /** Returns the timeout to which this instance delegates. */
  public final Timeout delegate() {
    return delegate;
  }

  @Override
  public Timeout deadlineNanoTime(long deadlineNanoTime) {
    return delegate.deadlineNanoTime(deadlineNanoTime);
  }

  @Override
  public Timeout clearTimeout() {
    return delegate.clearTimeout();
  }

  @Override
  public Timeout clearDeadline() {
    return delegate.clearDeadline();
  }

  @Override
  public void throwIfReached() throws IOException {
    delegate.throwIfReached();
  }
}
