package com.ralvivan;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.exceptions.CompositeException;

/**
 * Helper utility class to manage exceptions.
 */
public final class ExceptionsHelper {

    private ExceptionsHelper() {
        throw new IllegalStateException("No instances!");
    }

    /** Special instance marking the terminated state. */
    public static final Throwable TERMINATED = new TerminatedException();

    /**
     * Adds a Throwable to the atomic reference, composing into CompositeException
     * as necessary.
     * @param atomicReference the target reference accepting the Throwable
     * @param newThrowable the Throwable to add
     * @return true if successful, false if the work-in-progress is marked as terminated
     */
    public static <T> boolean addThrowable(AtomicReference<Throwable> atomicReference, Throwable newThrowable) {
        // If another thread changes the reference between get and compareAndSet, the loop retries
        // with the new value, so no throwable is lost.
        for (;;) {
            Throwable currentThrowable = atomicReference.get();

            if (currentThrowable == TERMINATED) {
                return false;
            }

            Throwable nextThrowable;

            if (currentThrowable == null) {
                nextThrowable =  newThrowable;
            } else {
                // Each later add wraps the previous value again; flatten unwraps the nesting.
                nextThrowable = new CompositeException(currentThrowable, newThrowable);
            }

            if (atomicReference.compareAndSet(currentThrowable, nextThrowable)) {
                return true;
            }
        }
    }

    /**
     * Check if the Throwable can be cast to Exception.
     *
     * <p>If it can't be cast, the Throwable is rethrown as is.
     *
     * @param throwable the Throwable to cast
     * @return the Throwable as an Exception
     */
    public static <E extends Throwable> Exception asException(Throwable throwable) throws E {
        if (throwable instanceof Exception) {
            return (Exception)throwable;
        }
        // Generics are erased, so this rethrows any non-Exception Throwable unchanged without the
        // caller having to declare it.
        throw (E)throwable;
    }
    /**
     * Rethrows the Throwable if it is an Error, returns it if it is a RuntimeException,
     * otherwise wraps it into a RuntimeException.
     * @param exception the exception to wrap if necessary
     * @return the original Throwable or its wrapper as a RuntimeException
     */
    public static  RuntimeException toRuntimeException(Throwable exception) {
        if (exception instanceof Error) {
            throw (Error)exception;
        }

        if (exception instanceof RuntimeException) {
            return (RuntimeException)exception;
        }

        return new RuntimeException(exception);
    }

    /**
     * Atomically swaps in the TERMINATED instance and returns a possibly
     * non-null Throwable instance
     * @param atomicReference the target reference holding the current exception
     * @return null if no exception was present, TERMINATED or the last actual exception
     */
    public static <T> Throwable terminate(AtomicReference<Throwable> atomicReference) {
        // Reading first avoids a write when already terminated. getAndSet returns whatever was
        // stored at the moment of the swap, so a concurrent add is not lost. A second call returns
        // TERMINATED.
        Throwable current = atomicReference.get();
        if (current != TERMINATED) {
            current = atomicReference.getAndSet(TERMINATED);
        }
        return current;
    }

    /** Singleton instance indicating no further exceptions are accepted. */
    static final class TerminatedException extends Throwable {

        private static final long serialVersionUID = -4649703670690200604L;

        TerminatedException() {
            super("No further exceptions");
        }
        /**
         * Skips capturing the stack trace.
         * @return the current Throwable
         */
        @Override
        public Throwable fillInStackTrace() {
            return this;
        }
    }


    /**
     * Flattens a tree of exceptions into a list of Throwables by unwrapping CompositeException.
     * @param t the starting Throwable
     * @return the list of unwrapped Throwables
     */
    public static List<Throwable> flatten(Throwable t) {
        List<Throwable> list = new ArrayList<Throwable>();
        Deque<Throwable> deque = new ArrayDeque<Throwable>();
        // t must not be null, because ArrayDeque rejects null elements.
        deque.offer(t);

        while (!deque.isEmpty()) {
            Throwable e = deque.removeFirst();

            if (e instanceof CompositeException) {
                CompositeException ce = (CompositeException)e;
                List<Throwable> exceptions = ce.getExceptions();

                // Pushed in reverse so the first inner exception is taken next, keeping
                // getExceptions order depth first. A composite of A, a composite of B and C, then
                // D flattens to [A, B, C, D].
                for (int i = exceptions.size() - 1; i >= 0; i--) {
                    deque.offerFirst(exceptions.get(i));
                }
            } else {
                list.add(e);
            }
        }

        return list;
    }
}
